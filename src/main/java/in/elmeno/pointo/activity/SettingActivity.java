/*
 * Shows the settings screen by placing a SettingsFragment over the activity's content view through
 * the framework fragment manager. The action bar's up arrow finishes the activity. The back key
 * and onBackPressed instead start BrowserActivity without finishing this one.
 */
package in.elmeno.pointo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

import in.elmeno.pointo.fragment.SettingsFragment;

@SuppressWarnings("deprecation")
public class SettingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SettingsFragment settingsFragment = new SettingsFragment();
        // The fragment fills android.R.id.content, so no layout file is set for this activity.
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
    }

    private boolean openBrowser() {
        Intent intent = new Intent(this, BrowserActivity.class);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && openBrowser();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, BrowserActivity.class);
        startActivity(intent);
    }
}
