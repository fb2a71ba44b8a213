/*
 * Drives each E-PIN screen through its real UI, then checks what changed by posting straight to
 * the portal, so every test covers both the screen and its effect. A test sets up members with
 * register and activate, logs in, opens an activity, types into fields and presses buttons by
 * their label. It then reads back the dialog sentence, the label text or the screen that was
 * started. The private helpers at the end wrap the repeated steps: submit fills a target field and
 * the transaction password and then presses a button. pins, details and balance read counts and
 * account data without going through any screen.
 */
package co.ixtatia.www.aladdin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Spinner;


import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** E-PIN transfer and history, E-PIN lists, activation, gold upgrade, team levels. */
public class PinJobsTest extends AppTestBase {

    /**
     * The one sentence for a wrong transaction password, expected from transfer, activation and
     * upgrade alike.
     */
    static final String BAD_CPIN = "Transaction Password Incorrect";

    @Test
    public void transferPinsFromTheDrawerMovesPinsToBob() {
        // bob is registered with ROOT as sponsor; later reads log him in with "pwbob".
        register("bob", ROOT);
        Menu m = drawer(ROOT, PASS);
        // The item must be visible for ROOT before it is fired; performIdentifierAction runs the
        // drawer's item handler without a touch event.
        assertTrue(m.findItem(R.id.btn_transfer).isVisible());
        m.performIdentifierAction(R.id.btn_transfer, 0);
        assertEquals(TransferPins.class, started());
        TransferPins a = open(TransferPins.class);
        // ROOT starts with ten unused E-PINs, and this is the count shown before any transfer.
        assertEquals("E-Pins Available 10", text(a, R.id.available));
        assertEquals("Member bob", name(a, R.id.txt_transferto, "bob"));
        // The pin type spinner is expected to start on its RM 28 entry.
        assertEquals("RM 28", ((Spinner) a.findViewById(R.id.spinner1)).getSelectedItem());
        // Moving 3 of ROOT's 10 pins should leave 7 with ROOT and give bob 3, which the two reads
        // below check.
        assertEquals("Transfer of E-Pins Done", transfer(a, "3", "bob", PASS));
        assertEquals(DashboardActivity.class, started());
        assertEquals("7", pins(ROOT, PASS));
        assertEquals("3", pins("bob", "pwbob"));
    }

    @Test
    public void transferPinsShowsEachReplyItsInputsCanGet() {
        register("bob", ROOT);
        login(ROOT, PASS);
        TransferPins a = open(TransferPins.class);
        // Each refusal below is followed by no further checks until the count, so none of them may
        // move a pin.
        assertEquals(BAD_CPIN, transfer(a, "1", "bob", "bad"));
        // 11 is one more than the 10 pins ROOT holds.
        assertEquals("Not Enough E-Pins Available with You", transfer(a, "11", "bob", PASS));
        assertEquals("Transferto ID Invalid", transfer(a, "1", "nobody", PASS));
        // Zero is below the one-pin minimum even though bob and the cpin are valid.
        assertEquals("Minimum Transfer is 1 E-Pin", transfer(a, "0", "bob", PASS));
        // After four refusals in a row, ROOT's count is still the starting 10.
        assertEquals("10", pins(ROOT, PASS));
        // A wrong password leaves no valid session, so the next transfer shows the not-logged-in
        // sentence even with otherwise valid inputs.
        login(ROOT, "wrong");
        assertEquals("You are not logged in", transfer(open(TransferPins.class), "1", "bob", PASS));
        // No refusal may move on to another screen; started() is expected to give null.
        assertEquals(null, started());
    }

    @Test
    public void pinHistoryListsOneRowPerPinMoved() throws Exception {
        register("bob", ROOT);
        // Posting directly moves two pins without the transfer screen, so only the history screen
        // is under test here.
        post(PORTAL + "transferpins.php", "userid", ROOT, "mpass", PASS, "numbers", "2", "transferto", "bob",
                "cpin", PASS, "pintype", "0");
        login(ROOT, PASS);
        ListView lv = open(PinHistory.class).findViewById(R.id.list);
        // There is one row per pin moved, so two pins give two rows.
        assertEquals(2, rows(lv));
        // EP1001 is the lowest-numbered of ROOT's pins, and it is the first one moved.
        assertEquals("EP1001 aladdin bob", first(lv, "pinno") + " " + first(lv, "fromid") + " " + first(lv, "transferto"));
    }

    @Test
    public void activeAndUsedPinsListOwnPins() throws Exception {
        login(ROOT, PASS);
        // Before any activation, all ten of ROOT's pins are active and none are used.
        assertEquals(10, rows(open(ActivePins.class).findViewById(R.id.list)));
        assertEquals(0, rows(open(UsedPins.class).findViewById(R.id.list)));
        register("bob", ROOT);
        // activate posts with ROOT's credentials, so the pin spent comes from ROOT's stock.
        activate("bob");
        ListView lv = open(UsedPins.class).findViewById(R.id.list);
        assertEquals(1, rows(lv));
        // The pin used is EP1001, which leaves nine active pins.
        assertEquals("EP1001", first(lv, "pinno"));
        assertEquals(9, rows(open(ActivePins.class).findViewById(R.id.list)));
    }

    @Test
    public void listTasksShowNoRowsWhenTheReplyIsNotJson() throws Exception {
        // getname.php replies with a sentence, so every task below gets a body that is not JSON.
        String text = PORTAL + "getname.php"; // answers plain text, as an error page would
        Context c = RuntimeEnvironment.getApplication();
        // Each task gets its own ListView, so an adapter set by one task can't hide an empty
        // result in another; "nobody" is not a member.
        ListView[] lv = {new ListView(c), new ListView(c), new ListView(c), new ListView(c)};
        new GetApins(c, lv[0], text, "nobody", PASS).execute();
        new GetContacts(c, lv[1], text, "nobody", PASS).execute();
        new GetDowns(c, lv[2], text, "nobody").execute();
        new GetTrHistory(c, lv[3], text, "nobody").execute();
        // Zero rows in every list means none of the four tasks turned the non-JSON reply into
        // rows.
        for (ListView l : lv) assertEquals(0, rows(l));
    }

    @Test
    public void activateUserActivatesBobWithOneOwnPin() {
        register("bob", ROOT);
        login(ROOT, PASS);
        ActivateUser a = open(ActivateUser.class);
        assertEquals("E-Pins Available 10", text(a, R.id.available));
        assertEquals("Member bob", name(a, R.id.txt_idno, "bob"));
        // bob is a registered member and ROOT's cpin is correct, so the activation succeeds.
        assertEquals("Activation Done", submit(a, "Activate", R.id.txt_idno, "bob", PASS));
        assertEquals(DashboardActivity.class, started());
        // "entry":1 marks bob as activated; the failure test checks that he stays at 0 when
        // refused.
        assertTrue(details("bob", "pwbob").contains("\"entry\":1"));
        // The activation spends one of ROOT's ten pins.
        assertEquals("9", pins(ROOT, PASS));
        Menu m = drawer("bob", "pwbob");
        // A newly activated member is expected to see none of these three drawer items.
        for (int id : new int[] {R.id.btn_activate, R.id.btn_send, R.id.btn_withdraw})
            assertFalse(m.findItem(id).isVisible());
    }

    @Test
    public void activateUserShowsTheBackendsFailures() {
        register("bob", ROOT);
        login(ROOT, PASS);
        ActivateUser a = open(ActivateUser.class);
        assertEquals(BAD_CPIN, submit(a, "Activate", R.id.txt_idno, "bob", "bad"));
        // ROOT is already activated, so activating ROOT is refused.
        assertEquals("Member Already Activated", submit(a, "Activate", R.id.txt_idno, ROOT, PASS));
        assertEquals("Invalid ID Number", submit(a, "Activate", R.id.txt_idno, "nobody", PASS));
        // After three refusals ROOT still holds all 10 pins, and bob stays unactivated at entry 0.
        assertEquals("10", pins(ROOT, PASS));
        assertTrue(details("bob", "pwbob").contains("\"entry\":0"));
    }

    @Test
    public void upgradeGoldMakesActivatedBobGold() {
        register("bob", ROOT);
        // The upgrade test needs bob activated before his drawer is opened.
        activate("bob");
        Menu m = drawer("bob", "pwbob");
        // The upgrade item is expected in bob's own drawer once he is activated.
        assertTrue(m.findItem(R.id.btn_upgrade).isVisible());
        m.performIdentifierAction(R.id.btn_upgrade, 0);
        assertEquals(UpgradeGold.class, started());
        // The upgrade itself is submitted by ROOT, whose balance pays for it.
        login(ROOT, PASS);
        UpgradeGold a = open(UpgradeGold.class);
        assertEquals("Balance Available RM 1000", text(a, R.id.available));
        assertEquals("Member bob", name(a, R.id.txt_idno, "bob"));
        assertEquals("Upgrade Gold Done", submit(a, "Upgrade", R.id.txt_idno, "bob", PASS));
        assertEquals(DashboardActivity.class, started());
        // "entry":2 marks bob as gold.
        assertTrue(details("bob", "pwbob").contains("\"entry\":2"));
        // The upgrade costs 100, taking ROOT's 1000 down to 900.
        assertEquals("900", balance());
    }

    @Test
    public void upgradeGoldShowsTheBackendsFailures() {
        register("bob", ROOT);
        login(ROOT, PASS);
        UpgradeGold a = open(UpgradeGold.class);
        // bob is not yet activated, which gives the first refusal; ROOT, already gold, gives the
        // second.
        assertEquals("Member Not Activated", submit(a, "Upgrade", R.id.txt_idno, "bob", PASS));
        assertEquals("Member Already Gold", submit(a, "Upgrade", R.id.txt_idno, ROOT, PASS));
        // Once bob is activated, only the wrong cpin stands in the way.
        activate("bob");
        assertEquals(BAD_CPIN, submit(a, "Upgrade", R.id.txt_idno, "bob", "bad"));
        // None of the refusals charged ROOT or raised bob above entry 1.
        assertEquals("1000", balance());
        assertTrue(details("bob", "pwbob").contains("\"entry\":1"));
    }

    @Test
    public void chooseLevelListsThatLevelsMembers() throws Exception {
        // bob sits one level below ROOT and carol, his recruit, two levels below; spinner
        // positions 0 and 1 pick those two levels.
        register("bob", ROOT);
        activate("bob");
        register("carol", "bob");
        login(ROOT, PASS);
        assertEquals("Member bob", level(0));
        assertEquals("Member carol", level(1));
    }

    /**
     * Opens a fresh ChooseLevel, picks the spinner position, presses Show Members and returns the
     * name in the single row; the test fails unless that level has exactly one member.
     */
    private String level(int position) throws InterruptedException {
        ChooseLevel a = open(ChooseLevel.class);
        ((Spinner) a.findViewById(R.id.spinner1)).setSelection(position);
        click(a, "Show Members");
        ListView lv = a.findViewById(R.id.list);
        assertEquals(1, rows(lv));
        return first(lv, "name");
    }

    /**
     * Types an id, presses Get Name and returns the receiver label, for example "Member bob".
     */
    private String name(Activity a, int field, String id) {
        type(a, field, id);
        click(a, "Get Name");
        return text(a, R.id.receivername);
    }

    /**
     * Fills the target field and the transaction password, presses the named button and returns
     * the dialog's sentence.
     */
    private String submit(Activity a, String button, int field, String value, String cpin) {
        type(a, field, value);
        type(a, R.id.txtCpin, cpin);
        click(a, button);
        return dialog();
    }

    /**
     * The pin count has to be typed here, because submit fills only the recipient and the cpin.
     */
    private String transfer(TransferPins a, String numbers, String to, String cpin) {
        type(a, R.id.txt_numbers, numbers);
        return submit(a, "Transfer", R.id.txt_transferto, to, cpin);
    }

    /**
     * Logs in as the given member and returns the dashboard's navigation menu, whose visible items
     * the tests expect to differ from member to member.
     */
    private Menu drawer(String userid, String mpass) {
        login(userid, mpass);
        return nav(open(DashboardActivity.class));
    }

    /**
     * Activates idno with ROOT's pin by posting straight to the portal; the reply must be "0", so
     * a refused activation fails the setup at once.
     */
    private void activate(String idno) {
        assertEquals("0", post(PORTAL + "activate.php", "userid", ROOT, "mpass", PASS, "idno", idno, "cpin", PASS));
    }

    /**
     * Unused pin count as reply text, for example "10" for ROOT before any transfer.
     */
    private String pins(String userid, String mpass) {
        return post(PORTAL + "getnumbers.php", "userid", userid, "mpass", mpass);
    }

    /**
     * The details reply is returned unparsed, and tests match substrings such as "entry":1 in it.
     */
    private String details(String userid, String mpass) {
        return post(PORTAL + "getbalance.php", "userid", userid, "mpass", mpass);
    }

    private String balance() {
        return post(PORTAL + "getrmbalance.php", "userid", ROOT, "mpass", PASS);
    }

    /**
     * Assumes each adapter row is a Map keyed by the list's JSON fields; throws if the list has no
     * rows.
     */
    private static String first(ListView lv, String key) {
        return (String) ((Map<?, ?>) lv.getAdapter().getItem(0)).get(key);
    }
}
