package a7;

import com.selletor.dse.ebridge.acme.common.main.MainActivity;

/**
 * The activity target the application installs: the main screen is this app's MainActivity.
 */
public class ActivityTarget extends com.selletor.dse.ebridge.acme.common.main.ActivityTarget {
    /**
     * Overrides the base target so this app opens its own MainActivity.
     */
    @Override
    public Class getActivityClass() {
        return MainActivity.class;
    }
}
