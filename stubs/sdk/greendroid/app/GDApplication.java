/*
 * Stand-in for GreenDroid's GDApplication, the superclass of org.ralrefen.library.AndroidApplication
 * (GreenDroid is not served). The app's subclass uses nothing beyond android.app.Application.
 */
package greendroid.app;

import android.app.Application;

public class GDApplication extends Application {
}
