/*
 * Exists only to receive onTaskRemoved, because it cannot be bound and does nothing when started.
 * That callback empties the static page stack, reads the flag from default shared preferences
 * (false when unset), and then stops the service.
 */
package in.elmeno.pointo.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import in.elmeno.pointo.tabs.PageStack;
import in.elmeno.pointo.util.BrowserDataCleaner;

/**
 * When the app is removed from recents, clears the pages, and the browsing data when the "clear
 * data on exit" setting is on.
 */
public class OnClearFromRecentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not recreated after the system kills it, since all of its work happens in onTaskRemoved.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        PageStack.clearAll();
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SP_CLEAR_DATA_EXIT", false))
            BrowserDataCleaner.clearBrowsingData();
        stopSelf();
    }
}
