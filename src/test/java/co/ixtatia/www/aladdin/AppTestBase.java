package co.ixtatia.www.aladdin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs each test against the stub backend, freshly seeded, with the app's screens on Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String ROOT = "aladdin", PASS = "secret1";
    static final String PORTAL = "https://www.points-portal.example/android/";

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        Backend.seed();
    }

    /** Logs in as the member the way LoginActivity and RegisterActivity leave the session. */
    void login(String userid, String mpass) {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(userid, mpass);
    }

    <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Registers a member under sponsor through the backend; its password is also its cpin. */
    String register(String userid, String sponsor) {
        return post(PORTAL + "registerlatest.php", "name", "Member " + userid, "mobile", "01" + userid.hashCode(),
                "mpass", "pw" + userid, "nric", "900101", "email", userid + "@example.com", "sponsor", sponsor,
                "idno", userid);
    }

    /** Runs s with every https request sent where nothing listens, as when the server can't be reached. */
    <T> T offline(Supplier<T> s) {
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "9"); // nothing listens there
        try {
            return s.get();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    String post(String url, String... fields) {
        return new HttpHandler().postForm(url, fields);
    }

    /** The message of the dialog shown last, or null if none shows. */
    String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** The intent the app started last that no call here took yet, or null. */
    Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the app started last that no call here took yet, or null. */
    Class<?> started() {
        Intent next = next();
        return next == null || next.getComponent() == null ? null : classOf(next);
    }

    /** The dashboard's drawer menu. */
    Menu nav(Activity dashboard) {
        return ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
    }

    /** Taps the button labelled label, so that its android:onClick handler runs. */
    void click(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
                v.performClick();
                return;
            }
        }
        fail("no button " + label);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a list task (GetContacts, GetApins, ...) to fill lv; returns the row count. */
    int rows(ListView lv) throws InterruptedException {
        for (int i = 0; i < 200 && lv.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }
}
