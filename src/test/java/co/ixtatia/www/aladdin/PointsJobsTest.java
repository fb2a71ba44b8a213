/*
 * Runs the points flows end to end: paying top-ups and bills from provider lists, sending points
 * by typed or scanned id, showing one's own id as a QR code, listing history, and withdrawing.
 * Most flows start from a dashboard drawer item and follow the intent a list row fires into its
 * form screen. The test then fills the form and confirms the debit by reading the balance straight
 * from the PAY host. Tests expect ROOT to start at 1000 points, so each success is checked as 1000
 * less the amount. The last test runs refusals through the same forms and checks that nothing
 * moved.
 */
package co.ixtatia.www.aladdin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class PointsJobsTest extends AppTestBase {

    /**
     * Balances and payment history are read from this host, while member details come from PORTAL.
     */
    static final String PAY = "https://www.pointpay.example/android/";

    /**
     * Returns the member's points as reply text, for example "970" after a 30 top-up.
     */
    String balance(String id, String pw) {
        return post(PAY + "getrmbalance.php", "userid", id, "mpass", pw);
    }

    /** Logs in as aladdin, opens the dashboard and picks the drawer item; returns the screen it starts. */
    Class<?> drawer(int item) {
        login(ROOT, PASS);
        nav(open(DashboardActivity.class)).performIdentifierAction(item, 0);
        // The caller compares this class with the screen it expects the drawer item to open.
        return started();
    }

    /** Lays out the screen's RecyclerView tall enough for every row. */
    RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // An exact 9000-pixel height lets every row be laid out at once; otherwise positions off
        // screen would have no view holder and row would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 9000);
        return rv;
    }

    View row(RecyclerView rv, int position) {
        // Throws a NullPointerException when the position has no laid-out holder, so list must run
        // first.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void payMobileListsProvidersAndTopsUp() {
        assertEquals(PayMobile.class, drawer(R.id.btn_mobile));
        RecyclerView rv = list(open(PayMobile.class));
        // The list lays out eight children; position 0 is a title that starts nothing when
        // clicked.
        assertEquals(8, rv.getChildCount());
        assertEquals("Mobile Topup", ((TextView) row(rv, 0)).getText().toString());
        row(rv, 0).performClick();
        // The title row has no click action, so next() is expected to give null.
        assertNull(next());
        View xpax = row(rv, 2);
        // Position 2 is X Pax; its intent carries the display name as company and the provider
        // code 27 as team.
        assertEquals("X Pax", ((TextView) xpax.findViewById(R.id.name)).getText().toString());
        xpax.performClick();
        Intent form = next();
        assertEquals(PayMobile1.class.getName(), form.getComponent().getClassName());
        assertEquals("X Pax", form.getStringExtra("company"));
        assertEquals("27", form.getStringExtra("team"));

        // The form is opened with the very intent the row fired, so it gets the same extras.
        PayMobile1 pay = open(PayMobile1.class, form);
        assertEquals("Available Point Balance 1000", text(pay, R.id.available));
        type(pay, R.id.txt_mobileno, "0123456789");
        type(pay, R.id.txt_amount, "30");
        type(pay, R.id.txtCpin, PASS);
        click(pay, "Top Up");
        assertEquals("Top Up Done", dialog());
        assertEquals(DashboardActivity.class, started());
        // A top-up of 30 takes the balance from 1000 to 970.
        assertEquals("970", balance(ROOT, PASS));
    }

    @Test
    public void payUtilityListsBillersAndPaysABill() throws Exception {
        assertEquals(PayUtility.class, drawer(R.id.btn_utility));
        RecyclerView rv = list(open(PayUtility.class));
        // 24 rows in all, four of them section titles and the rest billers.
        assertEquals(24, rv.getChildCount());
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Section titles are told apart from billers by their view id, title_section.
            if (row(rv, i).getId() == R.id.title_section) sections.add(((TextView) row(rv, i)).getText().toString());
        }
        assertEquals(List.of("Electricity", "Water", "Phone & Mobile", "Broadcasting"), sections);
        // Position 23 is the last row, Astro under Broadcasting, with team code 22.
        row(rv, 23).performClick();
        Intent form = next();
        assertEquals(PayBill.class.getName(), form.getComponent().getClassName());
        assertEquals("Astro", form.getStringExtra("company"));
        assertEquals("22", form.getStringExtra("team"));

        PayBill pay = open(PayBill.class, form);
        assertEquals("Available Point Balance 1000", text(pay, R.id.available));
        type(pay, R.id.txt_accountno, "AC77");
        type(pay, R.id.txt_name, "Ali");
        type(pay, R.id.txt_amount, "40");
        type(pay, R.id.txtCpin, PASS);
        click(pay, "Pay Bill");
        assertEquals("Activation Done", dialog());
        assertEquals(DashboardActivity.class, started());
        // A bill of 40 takes 1000 to 960.
        assertEquals("960", balance(ROOT, PASS));
        String history = post(PAY + "rechargehistory.php", "userid", ROOT, "mpass", PASS);
        // The history source joins the team code, the account number and the name, so "Bill 22
        // AC77 Ali" shows that the form sent all three.
        assertEquals("Bill 22 AC77 Ali", new JSONObject(history).getJSONArray("accounts").getJSONObject(0).getString("source"));
    }

    @Test
    public void sendPointsLooksUpScansAndTransfers() {
        register("bob", ROOT);
        assertEquals(SendPoints.class, drawer(R.id.btn_send));
        SendPoints send = open(SendPoints.class);
        assertEquals("Available Point Balance 1000", text(send, R.id.available));
        // Scan QR starts the scanner through its SCAN action instead of a class, so the test
        // supplies the scanner's reply itself.
        click(send, "Scan QR");
        Intent scan = next();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // receiveResult hands back an OK result with SCAN_RESULT "bob", which the activity is
        // expected to copy into the id field.
        shadowOf(send).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "bob"));
        assertEquals("bob", text(send, R.id.txt_idno));
        click(send, "Get Name");
        assertEquals("Member bob", text(send, R.id.receivername));
        type(send, R.id.txtAmount, "100");
        type(send, R.id.txtCpin, PASS);
        click(send, "Transfer");
        assertEquals("Points Transfered", dialog());
        assertEquals(DashboardActivity.class, started());
        assertEquals("900", balance(ROOT, PASS));
        // 100 points move from ROOT's 1000 to bob's 0.
        assertEquals("100", balance("bob", "pwbob"));
    }

    @Test
    public void receivePointsShowsOwnIdAsTextAndQrCode() throws Exception {
        assertEquals(ReceivePoints.class, drawer(R.id.btn_receive));
        ReceivePoints receive = open(ReceivePoints.class);
        assertEquals(ROOT, text(receive, R.id.txtUserid));
        // The QR bitmap is taken back out of the ImageView's drawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) receive.findViewById(R.id.imgQr)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        // Decoding the pixels with ZXing's QR reader checks that the image really encodes ROOT,
        // and not just that some image is shown.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
        assertEquals(ROOT, new QRCodeReader().decode(image).getText());
    }

    @Test
    public void historyListsPaymentsAndAllAccountsEveryEntry() throws Exception {
        // One top-up of 30 for provider 27 is posted directly, so the payment history has exactly
        // one row.
        post(PAY + "paymobile.php", "userid", ROOT, "mpass", PASS, "cpin", PASS, "company", "27",
                "mobileno", "0123456789", "amount", "30");
        assertEquals(PaymentHistory.class, drawer(R.id.btn_history));
        ListView lv = open(PaymentHistory.class).findViewById(R.id.list);
        assertEquals(1, rows(lv));
        // getView builds the row from the adapter without a laid-out list, so its TextViews can be
        // read.
        View top = lv.getAdapter().getView(0, null, lv);
        assertEquals("Top Up 27 0123456789", ((TextView) top.findViewById(R.id.fromid)).getText().toString());
        // Payments show a signed amount: -30 for a top-up of 30.
        assertEquals("-30", ((TextView) top.findViewById(R.id.epoints)).getText().toString());
        assertEquals(AllAccounts.class, drawer(R.id.btn_accounts));
        // All accounts also lists entries that are not payments, so it shows one more row than the
        // payment history.
        assertEquals(2, rows((ListView) open(AllAccounts.class).findViewById(R.id.list)));
    }

    @Test
    public void withdrawDebitsAndCountsTheWithdrawal() throws Exception {
        assertEquals(Withdraw.class, drawer(R.id.btn_withdraw));
        Withdraw wd = open(Withdraw.class);
        assertEquals("Available Point Balance 1000", text(wd, R.id.available));
        type(wd, R.id.txtAmount, "200");
        type(wd, R.id.txtCpin, PASS);
        click(wd, "Withdraw");
        assertEquals("Withdrawal Done", dialog());
        assertEquals(DashboardActivity.class, started());
        // A withdrawal of 200 takes 1000 down to 800.
        assertEquals("800", balance(ROOT, PASS));
        String details = post(PORTAL + "getbalance.php", "userid", ROOT, "mpass", PASS);
        // The same 200 is also added to sumwith in the member's details, which are read from
        // PORTAL.
        assertEquals(200, new JSONObject(details).getJSONArray("details").getJSONObject(0).getInt("sumwith"));
    }

    @Test
    public void refusalsShowTheServersSentenceAndKeepTheBalance() {
        login(ROOT, PASS);
        // The form is opened with hand-built extras that match what the X Pax row sends, so the
        // provider list is skipped.
        PayMobile1 pay = open(PayMobile1.class, new Intent(RuntimeEnvironment.getApplication(), PayMobile1.class)
                .putExtra("company", "X Pax").putExtra("team", "27"));
        type(pay, R.id.txt_mobileno, "0123456789");
        type(pay, R.id.txt_amount, "30");
        type(pay, R.id.txtCpin, "wrong");
        click(pay, "Top Up");
        assertEquals("Transaction Password Incorrect", dialog());
        // 5000 is above the 1000 balance, so once the cpin is right the refusal becomes
        // Insufficient Balance.
        type(pay, R.id.txt_amount, "5000");
        type(pay, R.id.txtCpin, PASS);
        click(pay, "Top Up");
        assertEquals("Insufficient Balance", dialog());

        SendPoints send = open(SendPoints.class);
        type(send, R.id.txt_idno, "nobody");
        click(send, "Get Name");
        // An unknown id shows its failure sentence in the receiver label, not in a dialog.
        assertEquals("Invalid ID Number", text(send, R.id.receivername));
        // bob exists by the time of the transfer, so the wrong cpin is the only reason for
        // refusal.
        register("bob", ROOT);
        type(send, R.id.txt_idno, "bob");
        type(send, R.id.txtAmount, "100");
        type(send, R.id.txtCpin, "wrong");
        click(send, "Transfer");
        assertEquals("Transaction Password Incorrect", dialog());

        Withdraw wd = open(Withdraw.class);
        type(wd, R.id.txtAmount, "200");
        type(wd, R.id.txtCpin, "wrong");
        click(wd, "Withdraw");
        assertEquals("Transaction Password Incorrect", dialog());
        // No refusal leaves its form.
        assertNull(started());
        // ROOT keeps 1000 and bob keeps 0, so no refused call moved any points.
        assertEquals("1000", balance(ROOT, PASS));
        assertEquals("0", balance("bob", "pwbob"));
    }
}
