/*
 * Drives the account screens on Robolectric against the freshly seeded stub backend and checks
 * both what the screens show and what the backend accepts afterwards. A typical test fills views
 * and clicks, then reads the outcome through the last dialog, the latest toast, the started screen
 * or the saved session. Several tests confirm server-side effects by posting straight to
 * login.php. Small helpers cover the repeated steps: a drawer pick after logging in as the seeded
 * root member, a full registration form, and the change-password form.
 */
package co.ixtatia.www.aladdin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.net.URLDecoder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import playstore.PlayStoreReferrer;

/** Register, login, forgot password, dashboard, profile, change password, share. */
public class AccountJobsTest extends AppTestBase {

    /**
     * As these tests assert, login.php answers "0" for a valid pair and "Invalid User ID or
     * Password" otherwise, which makes it a direct check of what the server stored.
     */
    static final String LOGIN = "https://www.memberportal.example/android/login.php";

    /**
     * A fresh SessionManager reads whatever the app saved, and gives null for a missing key, for
     * example after logout or a refused login.
     */
    String session(String key) {
        return new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get(key);
    }

    /** Logs in as aladdin, opens the dashboard and picks a drawer item. */
    void pick(int item) {
        login(ROOT, PASS);
        nav(open(DashboardActivity.class)).performIdentifierAction(item, 0);
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * The password is always "pwc", so a cmpass other than "pwc" produces the mismatch case. The
     * terms box is ticked on every call.
     */
    void fill(Activity a, String sponsor, String id, String cmpass) {
        int[] ids = {R.id.txtName, R.id.txtMobile, R.id.txtEmail, R.id.txtNric, R.id.txtSponsor, R.id.txtUserid,
                R.id.txtMpass, R.id.txtCmpass};
        String[] v = {"Carol", "0199", "c@example.com", "900101", sponsor, id, "pwc", cmpass};
        for (int i = 0; i < ids.length; i++) type(a, ids[i], v[i]);
        ((CheckBox) a.findViewById(R.id.terms_conditions)).setChecked(true);
    }

    void passwords(Activity a, String old, String pass, String confirm) {
        type(a, R.id.txtOldpass, old);
        type(a, R.id.txtNewpass, pass);
        type(a, R.id.txtCnewpass, confirm);
        // Fills the old password, the new password and its confirmation, then submits.
        click(a, R.id.btnChange);
    }

    @Test
    public void registerChecksIdThenOpensDashboardAsNewMember() {
        RegisterActivity a = open(RegisterActivity.class);
        fill(a, ROOT, "carol", "pwc");
        // The availability button is found by its label, because its handler comes from
        // android:onClick rather than from an id lookup.
        click(a, "Check available");
        assertEquals("User ID carol is available", text(a, R.id.txt_available));
        click(a, R.id.btnRegister);
        assertEquals("carol", session("userid"));
        assertEquals(DashboardActivity.class, started());
        // The new member can log in with the password typed on the form, which proves the backend
        // stored it.
        assertEquals("0", post(LOGIN, "userid", "carol", "mpass", "pwc"));
    }

    @Test
    public void registerTakesSponsorFromInstallReferrer() {
        // Runs once with a real sponsor and once with an empty value. A real sponsor fills the
        // field and disables it, and an empty one leaves the field editable.
        for (String sponsor : new String[] {ROOT, ""}) { // "": a fourth parameter with no value
            PlayStoreReferrer.install(RuntimeEnvironment.getApplication(),
                    "utm_source=a&utm_medium=b&utm_campaign=c&sponsor=" + sponsor);
            RegisterActivity a = open(RegisterActivity.class);
            // Idling lets the referrer result reach the main thread before the sponsor field is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(sponsor, text(a, R.id.txtSponsor));
            assertEquals(sponsor.isEmpty(), a.findViewById(R.id.txtSponsor).isEnabled());
        }
    }

    @Test
    public void registerRefusals() {
        register("bob", ROOT); // entry 0: not activated
        RegisterActivity a = open(RegisterActivity.class);
        // Each row gives a sponsor, a user id and the expected dialog. The id
        // "abcdefghijklmnopqrstu" has 21 letters, one past the 20 allowed.
        String[][] cases = {{"nobody", "dan", "Invalid Introducer ID. You need an Introducer ID to register"},
                {"bob", "dan", "Sponsor ID not Activated, Can Not Continue"},
                {ROOT, "bob", "Username already exists, Can not Continue"},
                {ROOT, "abcdefghijklmnopqrstu", "Username more than 20 Characters ! Not Allowed"}};
        for (String[] c : cases) {
            fill(a, c[0], c[1], "pwc");
            click(a, R.id.btnRegister);
            assertEquals(c[2], dialog());
        }
        // Each row gives a user id, a confirm password and the expected toast.
        String[][] toasts = {{"", "pwc", "All fields are required."},
                {"dan", "other", "Both password doesn't match."},
                {"dan", "pwc", "Please select Terms and Conditions."}};
        for (String[] t : toasts) {
            fill(a, ROOT, t[0], t[1]);
            ((CheckBox) a.findViewById(R.id.terms_conditions)).setChecked(t != toasts[2]);
            click(a, R.id.btnRegister);
            assertEquals(t[2], ShadowToast.getTextOfLatestToast());
        }
        fill(a, ROOT, "dan", "pwc");
        // The offline attempt must leave no session and no started screen.
        offline(() -> a.findViewById(R.id.btnRegister).performClick());
        assertEquals("Cant Connect to Server", dialog());
        assertNull(session("userid"));
        assertNull(started());
        // Login for dan still fails, which proves the offline attempt created no account.
        assertEquals("Invalid User ID or Password", post(LOGIN, "userid", "dan", "mpass", "pwc"));
    }

    @Test
    public void loginOpensDashboardAndLinksToRegisterAndForgot() {
        LoginActivity a = open(LoginActivity.class);
        // started() consumes each intent, so after both link checks the final assertion sees only
        // the intent from the login click.
        click(a, R.id.txtRegister);
        assertEquals(RegisterActivity.class, started());
        click(a, R.id.txtForgot);
        assertEquals(ForgotPassword.class, started());
        type(a, R.id.txtUserid, ROOT);
        type(a, R.id.txtMpass, PASS);
        click(a, R.id.btnLogin);
        assertEquals(ROOT, session("userid"));
        assertEquals(DashboardActivity.class, started());
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyField() {
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.txtUserid, ROOT);
        type(a, R.id.txtMpass, "wrong");
        click(a, R.id.btnLogin);
        assertEquals("Invalid User ID or Password", dialog());
        // A second attempt clears the password to reach the empty-field message.
        type(a, R.id.txtMpass, "");
        click(a, R.id.btnLogin);
        assertEquals("Please enter User ID and Password", dialog());
        // Neither refused attempt saves a session or opens a screen.
        assertNull(session("userid"));
        assertNull(started());
    }

    @Test
    public void forgotPasswordSendsCredentialsToSeededMobile() {
        ForgotPassword a = open(ForgotPassword.class);
        // This is the seeded root member's mobile, the same number the dashboard shows.
        type(a, R.id.txtUserid, "0123456789");
        click(a, R.id.btnLogin);
        assertEquals("Credentials sent to your Registered Email", dialog());
        // After success the input field is disabled, so the request cannot be resent from this
        // screen.
        assertFalse(a.findViewById(R.id.txtUserid).isEnabled());
    }

    @Test
    public void forgotPasswordRefusals() {
        ForgotPassword a = open(ForgotPassword.class);
        click(a, R.id.btnLogin);
        assertEquals("Please enter Registered Mobile Number", dialog());
        type(a, R.id.txtUserid, "0100000000");
        click(a, R.id.btnLogin);
        assertEquals("This is not a registered mobile no.", dialog());
        // Ten direct posts use up the allowance for the seeded mobile, so the app's next request
        // gets the limit message.
        for (int i = 0; i < 10; i++)
            assertEquals("sms", post("https://www.resetservice.example/master/forgot.php", "mobile", "0123456789"));
        type(a, R.id.txtUserid, "0123456789");
        click(a, R.id.btnLogin);
        assertEquals("You have already used this facility 10 times.", dialog());
    }

    @Test
    public void dashboardShowsMemberAndHidesDrawerItemsByEntry() {
        login(ROOT, PASS);
        DashboardActivity d = open(DashboardActivity.class);
        assertEquals("Aladdin Root", text(d, R.id.txtName));
        assertEquals("1000", text(d, R.id.txtBalance));
        assertEquals("root@aladdin.example", text(d, R.id.txtEmail));
        assertEquals("0123456789", text(d, R.id.txtMobile));
        // The drawer header shows the member's name and, in the view called email, the user id.
        View header = ((NavigationView) d.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Aladdin Root", ((TextView) header.findViewById(R.id.logname)).getText().toString());
        assertEquals(ROOT, ((TextView) header.findViewById(R.id.email)).getText().toString());
        assertNull(started()); // same version: no update prompt
        // Root sees all six items except upgrade, while the unactivated bob sees none of them.
        // Activate stays visible for both.
        int[] six = {R.id.btn_upgrade, R.id.btn_read, R.id.btn_send, R.id.btn_team, R.id.btn_share, R.id.btn_withdraw};
        Menu m = nav(d);
        for (int id : six) assertEquals(id != R.id.btn_upgrade, m.findItem(id).isVisible());
        assertTrue(m.findItem(R.id.btn_activate).isVisible());
        // With the drawer closed, back finishes the dashboard.
        d.onBackPressed(); // drawer closed: back leaves
        assertTrue(d.isFinishing());
        register("bob", ROOT);
        login("bob", "pwbob");
        m = nav(open(DashboardActivity.class));
        for (int id : six) assertFalse(m.findItem(id).isVisible());
        assertTrue(m.findItem(R.id.btn_activate).isVisible());
    }

    @Test
    public void dashboardOpensStoreListingWhenServerVersionIsNewer() {
        login(ROOT, PASS);
        // The newer version is set only while the dashboard opens, and it is cleared in finally so
        // that other tests see the same version.
        System.setProperty("stub.version", "2");
        try {
            open(DashboardActivity.class);
        } finally {
            System.clearProperty("stub.version");
        }
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // A newer server version sends the member to this package's store listing.
        assertEquals("market://details?id=co.ixtatia.www.aladdin", i.getDataString());
    }

    @Test
    public void dashboardWithoutServerSaysUnableToConnect() {
        login(ROOT, PASS);
        DashboardActivity d = offline(() -> open(DashboardActivity.class));
        assertEquals("Unable to Connect To Server", dialog());
        // The dashboard could not build its drawer offline, so back simply finishes it.
        d.onBackPressed(); // no layout, so no drawer
        assertTrue(d.isFinishing());
    }

    @Test
    public void dashboardLogoutClearsSessionAndOpensLogin() {
        // Logout must both open the login screen and empty the session.
        pick(R.id.btn_logout);
        assertEquals(LoginActivity.class, started());
        assertNull(session("userid"));
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void profileFromDrawerShowsMemberDetails() {
        pick(R.id.btn_profile);
        // Profile is opened with the exact intent the drawer started.
        Profile p = open(Profile.class, next());
        assertEquals("Aladdin Root", text(p, R.id.txtName));
        assertEquals(ROOT, text(p, R.id.txtIdno));
        assertEquals("root@aladdin.example", text(p, R.id.txtEmail));
        assertEquals("Gold", text(p, R.id.txtStatus));
    }

    @Test
    public void changePasswordFromDrawerKeepsNewPasswordInSession() {
        pick(R.id.btn_change);
        // After the change, the session holds the new password, and the backend accepts it for
        // login.
        passwords(open(ChangePassword.class, next()), PASS, "magic2", "magic2");
        assertEquals("Password Changed", dialog());
        assertEquals("magic2", session("mpass"));
        assertEquals("0", post(LOGIN, "userid", ROOT, "mpass", "magic2"));
    }

    @Test
    public void changePasswordRefusals() {
        login(ROOT, PASS);
        ChangePassword c = open(ChangePassword.class);
        // A wrong old password gets the server's refusal, and mismatched new passwords are refused
        // too. Both the session and the backend keep PASS.
        passwords(c, "wrong", "magic2", "magic2");
        assertEquals("Invalid User ID or Password", dialog());
        passwords(c, PASS, "magic2", "magic3");
        assertEquals("Both new passwords don't match.", dialog());
        assertEquals(PASS, session("mpass"));
        assertEquals("0", post(LOGIN, "userid", ROOT, "mpass", PASS));
    }

    @Test
    public void shareFromDrawerSendsStoreLinkWithOwnIdAsSponsor() throws Exception {
        pick(R.id.btn_share);
        // The share item passes the member's own id as the idno extra, and MyShare wraps the link
        // in a chooser.
        Intent share = next();
        assertEquals(ROOT, share.getStringExtra("idno"));
        open(MyShare.class, share);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Splitting on "&referrer=" separates the store URL from the encoded referrer. Once
        // decoded, the referrer's fourth &-separated part must be sponsor=aladdin.
        String[] link = send.getStringExtra(Intent.EXTRA_TEXT).split("&referrer=");
        assertEquals("https://play.google.com/store/apps/details?id=co.ixtatia.www.aladdin", link[0]);
        assertEquals("sponsor=aladdin", URLDecoder.decode(link[1], "UTF-8").split("&")[3]);
    }
}
