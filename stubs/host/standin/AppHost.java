// The host's part for a local start (a phone can't be had here): Robolectric creates the manifest's launcher
// activity with the stand-in servers running, follows each activity the app starts until the main screen,
// and prints what each screen shows. On the studio picker it taps what a user taps: the first studio, Save.
// Run it with the command in README.md.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.widgets.SelectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            boolean main = screen == MainNavigationActivity.class;
            intent = runUntilNextActivity(app, main);
            System.out.println("== " + screen.getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView());
            if (intent == null && !main && activity.findViewById(R.id.studio) != null) {
                pickFirstStudio(activity);
                intent = runUntilNextActivity(app, false);
            }
        }
    }

    /** Runs the main looper while the app works (its answers come from the network); the main screen just loads. */
    private static Intent runUntilNextActivity(Application app, boolean loadOnly) throws InterruptedException {
        for (long end = System.currentTimeMillis() + (loadOnly ? 5000 : 15000); System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = loadOnly ? null : shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void pickFirstStudio(Activity picker) {
        Spinner studios = (Spinner) picker.findViewById(R.id.studio);
        for (int i = 0; i < studios.getCount(); i++) {
            SelectionItem studio = (SelectionItem) studios.getItemAtPosition(i);
            if (studio.getTag() != null) {
                System.out.println("(picks " + studio.getName() + ", then Save)");
                studios.setSelection(i);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.save_location).performClick();
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
