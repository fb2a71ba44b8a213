/*
 * Takes a mobile top-up for the provider chosen in PayMobile and posts it to a remote endpoint.
 * onCreate reads userid and mpass from the session, fetches and shows the point balance with a
 * blocking request, then fills the header from the company, image and team extras. onButtonClicked
 * reads the PIN, number and amount fields and passes them with the session values and team to
 * recharge. recharge makes a blocking form POST whose reply text picks the success or failure
 * dialog. The values set in onCreate must exist before the button handler runs.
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

public class PayMobile1 extends AppCompatActivity {

    EditText txtAmount,txtMobileno,txtCpin;
    TextView available,companyname;
    ImageView companyimage;
    String res,balance;
    int mycomimage;
    /**
     * name and company are filled from extras or never set; only team, userid, mpass and the three
     * typed fields reach the request.
     */
    String amount,mobileno,cpin,company,myret,name,mpass,userid,team;

    /**
     * One instance serves both the button handler and recharge, which split the failure dialogs
     * between them.
     */
    AlertDialogManager alert = new AlertDialogManager();
    Button btnPurchase;
    SessionManager session;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_mobile);
        session =new SessionManager(getApplicationContext());
        // The balance and top-up requests both run on the UI thread, and permitAll stops the
        // thread policy from rejecting them.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        session.checkLogin();
        userid="0";
        HashMap<String, String> user = session.getUserDetails();
        userid = user.get("userid");
        mpass = user.get("mpass");
        txtAmount=(EditText) findViewById(R.id.txt_amount);
        txtMobileno=(EditText) findViewById(R.id.txt_mobileno);
        txtCpin=(EditText) findViewById(R.id.txtCpin);
        available=(TextView) findViewById(R.id.available);
        companyimage  = (ImageView) findViewById(R.id.mycompanyimage);
        companyname = (TextView) findViewById(R.id.companyname);
        // Blocks onCreate until the balance reply or failure arrives, and runs before the extras
        // are checked.
        balance=getAvailable(userid,mpass);

        available.setText(balance);
        // Without extras, team stays null and recharge's URLEncoder.encode(teamid) throws
        // NullPointerException, which ends in the connect-failure dialog.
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
        // Field text is sent exactly as typed; empty fields become empty form values.
        cpin = txtCpin.getText().toString();
        mobileno = txtMobileno.getText().toString();
        amount= txtAmount.getText().toString();
        // The returned string is never null, since recharge starts from "" and only replaces it
        // with the joined reply.
        myret = recharge(userid,mpass,cpin,team,mobileno,amount);
        Log.e("Returned",myret);
        // Success needs the reply to be exactly "0"; a reply of "0" followed by any other text
        // counts as a failure message.
        if(myret.compareTo("0")==0)
        {
            alert.showAlertDialog(PayMobile1.this, "Success !", "Top Up Done", false);
            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(intent);
        }
        else if (myret.length() > 0) {
            // "" comes back after a connection failure, whose dialog is already shown.
            alert.showAlertDialog(PayMobile1.this, "Failure !", myret, false);
        }

    }

    /**
     * Returns the balance reply with a fixed label in front; for example, a reply of 7 shows
     * "Available Point Balance 7".
     */
    public String getAvailable(String id,String mpass)
    {
        // Assigns the shared field res, which keeps the last balance text after the call.
        res="";
        StringBuilder sb = new StringBuilder();
        try {

            // Defined URL  where to send data
            URL url = new URL("https://www.pointpay.example/android/getrmbalance.php");

            // Send POST data request

            URLConnection conn = url.openConnection();
            // doOutput makes the HTTP connection send a POST with the body written below.
            conn.setDoOutput(true);
            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(id, "UTF-8");
            data += "&" + URLEncoder.encode("mpass", "UTF-8") + "=" + URLEncoder.encode(mpass, "UTF-8");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            // Flushing before getInputStream makes sure the whole body is sent before the code
            // waits for the reply.
            wr.flush();

            // Get the server response

            InputStream ips  = new BufferedInputStream(conn.getInputStream());
            String line;


            BufferedReader reader = new BufferedReader(new InputStreamReader(ips));
            // readLine removes line endings, so reply lines are joined directly: "3" then "5"
            // reads as "35".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            res = sb.toString();
            ips.close();
        } catch (Exception ex) {
            // Any exception, including a null id or mpass, shows a balance of 0, just like a real
            // zero.
            res = "0";
        }
        return "Available Point Balance "+res;
    }
    /**
     * Posts userid, mpass, cpin, company, mobileno and amount as one form body and returns the
     * joined reply, or "" after any exception.
     */
    public String recharge(String id,String mpass,String cpin, String teamid,String mobileno, String amount) {
        String res = "";
        StringBuilder sb = new StringBuilder();
        try {

            // Defined URL  where to send data
            URL url = new URL("https://www.pointpay.example/android/paymobile.php");

            // Send POST data request

            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(id, "UTF-8");
            data += "&" + URLEncoder.encode("mpass", "UTF-8") + "=" + URLEncoder.encode(mpass, "UTF-8");
            data += "&" + URLEncoder.encode("cpin", "UTF-8") + "=" + URLEncoder.encode(cpin, "UTF-8");
            // The provider's team id is sent under the key company.
            data += "&" + URLEncoder.encode("company", "UTF-8") + "=" + URLEncoder.encode(teamid, "UTF-8");
            data += "&" + URLEncoder.encode("mobileno", "UTF-8") + "=" + URLEncoder.encode(mobileno, "UTF-8");
            data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(amount, "UTF-8");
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
            // Only set once the reply has been fully read; otherwise the "" set at the start is
            // returned.
            res = sb.toString();
            ips.close();
        } catch (Exception ex) {
            // The caller shows no second dialog for the empty string returned next.
            alert.showAlertDialog(PayMobile1.this, "Activation failed..", "Cant Connect to Server", false);
        }

        return res;
    }
}
