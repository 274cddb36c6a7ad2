// Stand-in for the support library's AppCompatActivity under its shrunk name (no registry serves
// these names): a plain platform Activity whose g() hands out the window's action bar.
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {

    /** The action bar of this activity's window. */
    public a g() {
        return new a(getActionBar());
    }
}
