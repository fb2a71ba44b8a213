/*
 * Takes a bill payment for the biller chosen on the previous screen and posts it to a remote
 * endpoint. onCreate reads userid and mpass from the session, fetches the point balance with a
 * blocking request and shows it, then fills the header from the company, image and team extras.
 * onButtonClicked reads the four input fields and passes them, with the session values and team,
 * to recharge. recharge makes a blocking form POST, and its reply text picks the success or
 * failure dialog. userid, mpass and team are set in onCreate and must be in place before the
 * button handler runs.
 */
package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

public class PayBill extends AppCompatActivity {

    EditText txtAmount,txtAccountno,txtCpin,txtName;
    TextView available,companyname;
    ImageView companyimage;
    String res,balance;
    int mycomimage;
    /**
     * team comes from the launching intent and userid and mpass from the session; cpin, accountno,
     * amount, name and myret are overwritten on every button press.
     */
    String amount,accountno,cpin,company,myret,name,mpass,userid,team;

    /**
     * Shared by onButtonClicked and recharge, so one failed request shows exactly one dialog from
     * whichever of them handles it.
     */
    AlertDialogManager alert = new AlertDialogManager();
    Button btnPurchase;
    SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bill);
        session =new SessionManager(getApplicationContext());
        // Both getAvailable and recharge open network connections on the UI thread; permitAll
        // turns off the thread-policy checks that would otherwise reject that.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        session.checkLogin();
        userid="0";
        HashMap<String, String> user = session.getUserDetails();
        userid = user.get("userid");
        mpass = user.get("mpass");
        txtName=(EditText) findViewById(R.id.txt_name);
        txtAmount=(EditText) findViewById(R.id.txt_amount);
        txtAccountno=(EditText) findViewById(R.id.txt_accountno);
        txtCpin=(EditText) findViewById(R.id.txtCpin);
        available=(TextView) findViewById(R.id.available);
        companyimage  = (ImageView) findViewById(R.id.mycompanyimage);
        companyname = (TextView) findViewById(R.id.companyname);
        // Runs before the extras are read and whether or not they exist, so the balance is fetched
        // even when no biller was passed; onCreate waits until the reply or failure arrives.
        balance=getAvailable(userid,mpass);

        available.setText(balance);
        // With no extras, company and team stay null; recharge then passes null to
        // URLEncoder.encode, which throws NullPointerException, and that is caught and reported as
        // the connect-failure dialog.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            company = extras.getString("company");
            mycomimage = extras.getInt("image");
            team = extras.getString("team");
            companyimage.setImageResource(mycomimage);
            companyname.setText(company);
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intn = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(intn);
            }
        });
    }

    public void onButtonClicked(View view){
        // The text is taken as typed, with no trimming or checks, so an empty field is posted as
        // an empty value.
        cpin = txtCpin.getText().toString();
        accountno = txtAccountno.getText().toString();
        amount= txtAmount.getText().toString();
        name= txtName.getText().toString();
        // recharge never returns null: it starts from "" and only replaces that with the joined
        // reply text.
        myret = recharge(userid,mpass,cpin,team,accountno,name,amount);
        Log.e("Returned",myret);
        // Only an exact "0" reply counts as success. Any other text is shown as the failure message;
        // the empty string returned after a connection failure, whose dialog is already shown, is not.
        if(myret.compareTo("0")==0)
        {
            alert.showAlertDialog(PayBill.this, "Success !", "Activation Done", false);
            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(intent);
        }
        else if (myret.length() > 0) {
            alert.showAlertDialog(PayBill.this, "Failure !", myret, false);
        }

    }

    /**
     * Posts userid and mpass and returns the reply with a fixed label in front, for example a
     * reply of 12.50 gives "Available Point Balance 12.50".
     */
    public String getAvailable(String id,String mpass)
    {
        // Writes the shared field res rather than a local, so the field keeps the last balance
        // reply after this returns.
        res="";
        StringBuilder sb = new StringBuilder();
        try {

            // Defined URL  where to send data
            URL url = new URL("https://www.pointpay.example/android/getrmbalance.php");

            // Send POST data request

            URLConnection conn = url.openConnection();
            // With doOutput set, the HTTP connection sends a POST carrying the body written below.
            conn.setDoOutput(true);
            // Builds an application/x-www-form-urlencoded body; the encoded text is plain ASCII,
            // so the writer's default charset does not change it.
            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(id, "UTF-8");
            data += "&" + URLEncoder.encode("mpass", "UTF-8") + "=" + URLEncoder.encode(mpass, "UTF-8");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            // The body has to be flushed before getInputStream, which sends the request and waits
            // for the reply.
            wr.flush();

            // Get the server response

            InputStream ips  = new BufferedInputStream(conn.getInputStream());
            String line;


            BufferedReader reader = new BufferedReader(new InputStreamReader(ips));
            // readLine drops line endings, so the lines are joined with nothing between them; a
            // reply of "12" then "50" becomes "1250".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            res = sb.toString();
            ips.close();
        } catch (Exception ex) {
            // Any failure, including a null id or mpass hitting URLEncoder, gives "0", so the
            // label then reads the same as a real zero balance.
            res = "0";
        }
        return "Available Point Balance "+res;
    }
    /**
     * Posts userid, mpass, cpin, company, accountno, amount and name as one form body and returns
     * the reply lines joined, or "" if anything throws.
     */
    public String recharge(String id,String mpass,String cpin, String teamid,String accountno,String name, String amount) {
        // This local res shadows the field, so a recharge reply never overwrites the stored
        // balance text.
        String res = "";
        StringBuilder sb = new StringBuilder();
        try {

            // Defined URL  where to send data
            URL url = new URL("https://www.pointpay.example/android/paybill.php");

            // Send POST data request

            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(id, "UTF-8");
            data += "&" + URLEncoder.encode("mpass", "UTF-8") + "=" + URLEncoder.encode(mpass, "UTF-8");
            data += "&" + URLEncoder.encode("cpin", "UTF-8") + "=" + URLEncoder.encode(cpin, "UTF-8");
            // The team value from the intent is sent under the key company; the display name in
            // the company field is never posted.
            data += "&" + URLEncoder.encode("company", "UTF-8") + "=" + URLEncoder.encode(teamid, "UTF-8");
            data += "&" + URLEncoder.encode("accountno", "UTF-8") + "=" + URLEncoder.encode(accountno, "UTF-8");
            data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(amount, "UTF-8");
            data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            // Get the server response

            InputStream ips  = new BufferedInputStream(conn.getInputStream());
            String line;


            BufferedReader reader = new BufferedReader(new InputStreamReader(ips));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // Only reached when the whole reply was read; the caller treats exactly "0" as success
            // and any other non-empty text as the error message.
            res = sb.toString();
            ips.close();
        } catch (Exception ex) {
            // After this dialog the caller receives "" and shows no second one.
            alert.showAlertDialog(PayBill.this, "Activation failed..", "Cant Connect to Server", false);
        }

        return res;
    }
}
