package in.elmeno.pointo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part: starts the launcher activity as Android does and prints the texts its
 * screen shows. Not part of the test run: mvn test -Dtest=StartPointo
 */
@RunWith(RobolectricTestRunner.class)
public class StartPointo {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + "; its screen shows:");
        print(activity.getWindow().getDecorView());
    }

    /** In a FrameLayout only the top shown child is seen; an empty field shows its hint. */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.length() > 0) System.out.println("  " + textView.getText());
            else if (textView.getHint() != null) System.out.println("  [" + textView.getHint() + "]");
        } else if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) view;
            int top = frame.getChildCount() - 1;
            while (top >= 0 && !frame.getChildAt(top).isShown()) top--;
            if (top >= 0) print(frame.getChildAt(top));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
