package app.settings;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Preview page of an office document (docx, xlsx, pptx) in the scan preview: such a file cannot
 * be rendered here, so the page names the file.
 */
public class PrintFragment extends Fragment {

    public static Fragment newInstance(String path) {
        Bundle args = new Bundle();
        // The key "filepaths" must match the read in onCreateView. It holds a single path.
        args.putString("filepaths", path);
        PrintFragment fragment = new PrintFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView name = new TextView(inflater.getContext());
        name.setGravity(Gravity.CENTER);
        // requireArguments throws if the fragment was not made by newInstance, and a missing path
        // makes new File throw NullPointerException.
        name.setText(new File(requireArguments().getString("filepaths")).getName());
        return name;
    }
}
