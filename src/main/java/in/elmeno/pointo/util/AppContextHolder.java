/*
 * Keeps one Context in a static field for code without its own; getAppContext returns null until
 * setAppContext has run.
 */
package in.elmeno.pointo.util;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
