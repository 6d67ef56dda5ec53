package ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal spinner shown while the device row or discovery waits on the network; it cannot be
 * cancelled by the user, only dismissed by the code that showed it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close it, so the code that shows it must also dismiss it.
        setCancelable(false);
        setContentView(new ProgressBar(activity));
    }
}
