package base;

import android.app.Application;

/** The app's base Application; Pasa_N_Ac extends it. */
public class BaseApplication extends Application {
}
