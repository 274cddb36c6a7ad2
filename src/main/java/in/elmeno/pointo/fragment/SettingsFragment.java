/*
 * Builds the settings screen from res/xml/preferences.xml. The preference framework writes each
 * change to default shared preferences, where OnClearFromRecentService reads SP_CLEAR_DATA_EXIT.
 */
package in.elmeno.pointo.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import in.elmeno.pointo.R;

@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
