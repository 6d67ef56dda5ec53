package a7;

import android.content.pm.PackageManager;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.PlatformEnvironment;

/**
 * The platform of the full (paid) Android app: not restricted, can browse files and print. Its
 * name is the installed version name, shown after a "v" in the About screen.
 */
public class AndroidPlatform extends PlatformEnvironment {
    @Override
    public String getName() {
        try {
            // Reads the version name of this installed package through the package manager.
            return BaseActivity.appContext.getPackageManager()
                    .getPackageInfo(BaseActivity.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown own package yields an empty name instead of an exception.
            return "";
        }
    }

    @Override
    public boolean isRestricted() {
        // Never restricted; file browsing and printing below are always on too.
        return false;
    }

    @Override
    public boolean canBrowseFiles() { return true; }

    @Override
    public boolean canPrint() { return true; }
}
