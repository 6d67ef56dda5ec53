/*
 * Adapts a list for a spinner whose items are ReRiteHelper.ReRiteLanguage values or Strings. Both
 * the closed view and the drop-down rows show a language's title string resource or the String
 * itself. Items of any other type keep whatever text the view already held. Two lookups map a
 * preference key or a string to a position, and both fall back to 0 when nothing matches.
 */
package ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.evlatra.AppUtils;
import com.selletor.dse.ebridge.acme.common.capture.ReRiteHelper;

import java.util.List;

public class OptionSpinnerAdapter<T> extends ArrayAdapter<T> {
    List<T> items;
    LayoutInflater inflater;

    public OptionSpinnerAdapter(Context context, List<T> items) {
        super(context, android.R.layout.simple_spinner_item   , items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A non-null recycled view is reused as is. Otherwise the given layout is inflated without a
     * parent. Either way the text goes into android.R.id.text1.
     */
    private View bindItemView(int pos, View view, int layoutResourceId) {
        if( view == null ) {
            view  = inflater.inflate( layoutResourceId, null );
        }
        TextView textView = (TextView) view.findViewById( android.R.id.text1 );
        T item = items.get( pos );
        if( item instanceof ReRiteHelper.ReRiteLanguage ) {
            textView .setText(((ReRiteHelper.ReRiteLanguage)item).getStringTitleId());
        } else if( item instanceof String ) {
            textView.setText( (String)item );
        }
        return view ;
     }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindItemView(position, convertView, android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter builds the closed view from simple_spinner_item, whose root is cast here to
        // a TextView. The app text color is applied, and the parent is set to block focus on its
        // children.
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view;
        textView.setTextColor(AppUtils.getTextColor(getContext()));
        parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        T item = items.get( position );
        if( item instanceof ReRiteHelper.ReRiteLanguage ) {
            textView .setText(((ReRiteHelper.ReRiteLanguage)item).getStringTitleId());
        } else if( item instanceof String ) {
            textView.setText( (String)item );
        }

        return view;
    }

    /**
     * A key of -1, an empty list or no match all give 0, the same as the first item. Every item is
     * cast to ReRiteHelper.ReRiteLanguage, so this only works when all items are languages.
     */
    public int findPositionByKey(int key) {
        if( key == -1 ) {
            return 0;
        }
        if( items.size() < 1  ) {
            return 0;
        }
        for (int idx = 0; idx < items.size(); idx++) {
            T t = items.get(idx);
                if (((ReRiteHelper.ReRiteLanguage)t).getPreferenceKey() == key) {
                    return idx;
                }
            }
        return 0;
    }

    /**
     * Matching uses each item's equals, so with String items only exact text matches. An empty
     * string or no match gives 0, the same as the first item.
     */
    public int findPositionOf(String string) {
        if( string.length()==0 ) {
            return 0;
        }
        if( items.size() < 1  ) {
            return 0;
        }
        for (int idx = 0; idx < items.size(); idx++) {
            if (items.get(idx).equals(string)) {
                return idx;
            }
        }
        return 0;
    }
}
