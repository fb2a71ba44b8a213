/*
 * Lets a logged-in member send points to another member id. onCreate reads the stored user id and
 * password from the session, then fetches and shows the balance. The recipient id is typed or
 * filled from a QR scan, getName looks up the recipient's name, and onButtonClicked posts the
 * transfer with the entered PIN and amount. Each server call is a blocking form POST on the main
 * thread, permitted by the thread policy set in onCreate; getName and getAvailable leave their
 * replies in the shared res field.
 */
package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendPoints extends AppCompatActivity {
    SessionManager session;
    /**
     * userid and mpass come from the session in onCreate; idno, amount and cpin are reread from
     * the form on each lookup or transfer.
     */
    String userid,idno,amount,cpin,mpass,balance,res,myret;
    TextView receivername,textView,available;
    EditText txtIdno,txtAmount,txtEntry,txtCpin;

    List mylist = new ArrayList();
    AlertDialogManager alert = new AlertDialogManager();
    private IntentIntegrator qrScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getApplicationContext());
        setContentView(R.layout.activity_send);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // checkLogin only starts the registration screen when no session exists; this activity
        // still continues, and with no stored session the values read next are null.
        session.checkLogin();
        HashMap<String,String> user = session.getUserDetails();

        userid = user.get(SessionManager.KEY_USERID);
        mpass = user.get(SessionManager.KEY_MPASS);
        available = (TextView)findViewById(R.id.available);

        txtIdno = (EditText)findViewById(R.id.txt_idno) ;
        txtAmount = (EditText)findViewById(R.id.txtAmount);
        txtCpin = (EditText)findViewById(R.id.txtCpin);



        // Blocks until the server answers; the label then shows "Available Point Balance "
        // followed by the reply.
        balance = getAvailable(userid,mpass);
        available.setText(balance);
        mylist.add(BarcodeFormat.QR_CODE);
        // Scans started through this integrator report back in onActivityResult.
        qrScan = new IntentIntegrator(this);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), DashboardActivity.class);

                startActivity(i);

            }
        });


    }
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for results that are not from a scan, which go on to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            //if qrcode has nothing in it
            if (result.getContents() == null) {
                // A cancelled or empty scan leaves the recipient field unchanged; otherwise the
                // scanned text replaces it without any check.
                Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                //if qr contains data
                txtIdno.setText(result.getContents());

            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    /**
     * Posts the recipient id as userid and shows the joined reply in the receivername label, or a
     * fixed connection message after any exception.
     */
    public void getName(View v)
    {
        idno = txtIdno.getText().toString();
        receivername = (TextView)findViewById(R.id.receivername);
        StringBuilder output = new StringBuilder();
        res = "";
        try {
            URL url = new URL("https://www.points-portal.example/android/getname.php");
            URLConnection conn = url.openConnection(); // Connects Url
            conn.setDoOutput(true);
            // Send data to server
            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(idno, "UTF-8");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            // Get the server response
            // Read Server Response
            InputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            // Read  Server Response
            while((res = reader.readLine()) != null)
            {
                // Append server response in string
                output.append(res);
            }


            // The read loop reuses res for each line and leaves it null, so the joined text must
            // be assigned back before display.
            res = output.toString();

            in.close();

        }
        catch(Exception ex)
        {
            res = "Cant Connect to Server";
        }

        receivername.setText(res);

    }
    public void scanQRCode(View v)
    {
        // Only opens the scanner; the recipient field is filled later in onActivityResult.
        qrScan.initiateScan();

    }

    /**
     * method to get available point balance from server
     *
     * @param userid, mpass
     * @return string showing available balance
     */
    public String getAvailable(String userid,String mpass)
    {
        StringBuilder output = new StringBuilder();
        res = "";
        try {
            URL url = new URL("https://www.points-portal.example/android/getrmbalance.php");
            URLConnection conn = url.openConnection(); // Connects Url
            conn.setDoOutput(true);
            // Send data to server
            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
            data += "&" + URLEncoder.encode("mpass", "UTF-8") + "=" + URLEncoder.encode(mpass, "UTF-8");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            // Get the server response
            // Read Server Response
            InputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            // Read  Server Response
            while((res = reader.readLine()) != null)
            {
                // Append server response in string
                output.append(res);
            }


            res = output.toString();

            in.close();

        }
        catch(Exception ex)
        {
            // On failure the label reads "Available Point Balance 0" rather than an error.
            res = "0";
        }

        return "Available Point Balance "+res;

    }

    /**
     * method to handle onPause event
     */

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * method to handle onButtonClick event
     *
     * @param v
     */

    public void onButtonClicked(View v) {


        // Read without local checks; empty values are still posted and any rejection comes back as
        // the server's reply text.
        cpin = txtCpin.getText().toString();
        idno = txtIdno.getText().toString();
        amount = txtAmount.getText().toString();
        myret = transfer(userid,cpin,idno,amount);
        // "0" means success: a dialog is shown and the dashboard opened; any other non-empty reply
        // is shown verbatim as the failure message.
        if (myret.compareTo("0") == 0) {

            alert.showAlertDialog(SendPoints.this, "Success !", "Points Transfered", false);
            Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);

            // This activity is not finished, so Back from the dashboard returns to the form.
            startActivity(dashboard);

        } else if (myret.length() > 0) {
            // "" comes back after a connection failure, whose dialog is already shown.
            alert.showAlertDialog(SendPoints.this, "Failure !", myret, false);


        }


    }

    /**
     * method to transfer points
     *
     * @param userid, cpin,transferTo, amount
     * @return string showing result of the transfer
     */

    public String transfer(String userid,String cpin,String transferTo,String amount) {
        // Stays "" if the request throws, which onButtonClicked treats as nothing more to show.
        String ret = "";
        StringBuilder output = new StringBuilder();

        try {
            URL url = new URL("https://www.points-portal.example/android/transfer.php");
            URLConnection conn = url.openConnection(); // Connects Url
            // Enables a request body, which for HTTP sends the form as a POST.
            conn.setDoOutput(true);
            // Send data to server
            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
            // The recipient goes under the key transferto, and the PIN is sent in the body,
            // URL-encoded like every other value.
            data += "&" + URLEncoder.encode("transferto", "UTF-8") + "=" + URLEncoder.encode(transferTo, "UTF-8");
            data += "&" + URLEncoder.encode("cpin", "UTF-8") + "=" + URLEncoder.encode(cpin, "UTF-8");
            data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(amount, "UTF-8");


            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            // Get the server response
            // Read Server Response
            InputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            // Read  Server Response
            String line;
            // Lines are joined without separators, so a reply of "0\n" matches "0" in
            // onButtonClicked.
            while((line = reader.readLine()) != null)
            {
                // Append server response in string
                output.append(line);
            }


            ret = output.toString();

            in.close();

        }
        catch(Exception ex)
        {
            alert.showAlertDialog(SendPoints.this, "Transfer failed..", "Cant Connect to Server", false);
        }


        return ret;
    }

}
