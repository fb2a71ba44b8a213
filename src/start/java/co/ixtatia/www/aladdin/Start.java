// The start: plays the host's part of Android under Robolectric and no more. It launches the activity
// the manifest names as launcher, follows the activities each screen starts and prints what each
// screen shows (a PNG of it too where Robolectric can draw here). With -Dstart.user and -Dstart.pass it
// logs in on the login screen; with -Dstart.menu=<drawer item id> it picks that item on the dashboard;
// with -Dstart.referrer it hands RegisterActivity that install referrer through stubs/playstore.
// Run it with the README's start command while the stub backend runs.
package co.ixtatia.www.aladdin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowAlertDialog;

import playstore.PlayStoreReferrer;

/**
 * Runs as a single Robolectric test, so one JVM drives the app's screens in sequence.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * This application is shared by the referrer stub, the launch intent and the tracking of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // The referrer is installed before the first screen, so RegisterActivity finds it whenever
        // the walk reaches that screen.
        if (System.getProperty("start.referrer") != null) {
            PlayStoreReferrer.install(app, System.getProperty("start.referrer"));
        }
        Deque<Intent> started = new ArrayDeque<>();
        // The walk starts from the intent the manifest's launcher entry resolves to, and later
        // intents queue up in the order the app started them.
        started.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The walk stops after 8 screens even if the screens keep starting one another, and it
        // ends sooner once no screen starts another.
        for (int screen = 1; !started.isEmpty() && screen <= 8; screen++) {
            Intent intent = started.poll();
            // An intent with no component, such as a chooser or a store link, cannot be built
            // here. It is reported instead, and it still uses up one of the 8 screen numbers.
            if (intent.getComponent() == null) {
                System.out.println("== hands over to another app: " + intent);
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so its views
            // are laid out before they are printed or drawn.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Forty rounds of 25 ms give background tasks about a second to post their results to
            // the main looper.
            for (int i = 0; i < 40; i++) { // lets list tasks (GetApins, ...) fill their lists
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== " + screen + ". " + type.getSimpleName());
            print(activity.getWindow().getDecorView(), "   ");
            // The latest dialog is tracked across the whole app, so it is printed only if it is
            // still showing.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   [dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            }
            picture(activity, screen);
            // The scripted input comes after printing, so the output shows each screen as it first
            // appeared.
            act(activity);
            // Idling runs any work the click handlers posted before the started intents are
            // collected.
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every intent the app started, including any started during setup, and queues
            // each one as a later screen.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
        }
    }

    private void act(Activity activity) {
        String user = System.getProperty("start.user"), menu = System.getProperty("start.menu");
        // Only the login screen is filled, and only when start.user is set. The password defaults
        // to empty when start.pass is absent.
        if (activity instanceof LoginActivity && user != null) {
            ((EditText) activity.findViewById(R.id.txtUserid)).setText(user);
            ((EditText) activity.findViewById(R.id.txtMpass)).setText(System.getProperty("start.pass", ""));
            System.out.println("   -> logs in as " + user);
            activity.findViewById(R.id.btnLogin).performClick();
        } else if (activity instanceof DashboardActivity && menu != null
                && activity.findViewById(R.id.nav_view) != null) {
            // Turns the id name into its resource id. An unknown name gives 0, which matches no
            // menu item, so nothing happens.
            int id = activity.getResources().getIdentifier(menu, "id", activity.getPackageName());
            System.out.println("   -> opens the drawer item " + menu);
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        }
    }

    /**
     * Walks the views depth first and keeps the same indent at every depth, so the output is a
     * flat list.
     */
    private void print(View view, String indent) {
        // Drawer items are listed before the visibility check, so they print even when the
        // navigation view itself is not visible.
        if (view instanceof NavigationView) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < ((NavigationView) view).getMenu().size(); i++) {
                MenuItem item = ((NavigationView) view).getMenu().getItem(i);
                if (item.isVisible()) {
                    items.append(item.getTitle()).append(" | ");
                }
            }
            System.out.println(indent + "[drawer] " + items);
        }
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint in parentheses, so an empty EditText with the
            // hint "User ID" prints "(User ID)". Buttons are TextViews, so their labels print too.
            if (text.getText().length() > 0) {
                System.out.println(indent + text.getText());
            } else if (text.getHint() != null) {
                System.out.println(indent + "(" + text.getHint() + ")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void picture(Activity activity, int screen) throws Exception {
        // Only the native graphics mode can draw. In any other mode no picture is made and no line
        // is printed.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must already have been
        // laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Screen 2 showing the dashboard, for example, is saved as
        // target/start/2-DashboardActivity.png.
        File file = new File("target/start/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }
}
