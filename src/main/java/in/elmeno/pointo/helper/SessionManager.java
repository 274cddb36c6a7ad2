/*
 * Wraps a private preferences file holding one flag. isLoggedIn reads false until setLoggedIn has
 * stored true.
 */
package in.elmeno.pointo.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login state in the app's preferences.
 */
public class SessionManager {
    private static final String PREF_NAME = "PointoLogin";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean isLoggedIn) {
        // apply writes to disk in the background, but the new value can be read back at once from
        // memory.
        prefs.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }
}
