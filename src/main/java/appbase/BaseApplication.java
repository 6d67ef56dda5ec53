package appbase;

import android.app.Application;

/**
 * The application base the app's global state extends.
 */
public abstract class BaseApplication extends Application {
}
