/*
 * Collects sign-up details for a new member, checks them on the device, posts them as a form to a
 * registration endpoint and, when the server returns a user id, stores it with the password in the
 * session and opens the dashboard. While the form is open, the activity also asks the install
 * referrer service for the referral string. If its fourth parameter holds a sponsor id that
 * checkSponsor accepts, that id fills and locks the sponsor field and sets hascode so the click
 * handler keeps it. register, checkSponsor and checkAvailable block the calling thread until the
 * server answers, which the thread policy set in onCreate permits.
 */
package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class RegisterActivity extends AppCompatActivity implements InstallReferrerStateListener {
    EditText txtName, txtMobile, txtMpass, txtCmpass, txtEmail, txtNric, txtSponsor, txtUserid;
    CheckBox terms_conditions;
    TextView txtAvailable;
    InstallReferrerClient mReferrerClient;
    /**
     * Filled from the form at click time, except sponsor, which the referrer callback may set
     * before any click.
     */
    String name, mobile, mpass, cmpass, email, nric, mtype,sponsor,username;


    SessionManager session;
    String res,ret;
    AlertDialogManager alert = new AlertDialogManager();
    Button button;
    /**
     * True only while a referrer sponsor has passed checkSponsor; starts false in onCreate and is
     * reset after a RemoteException.
     */
    Boolean hascode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_signup_image);
        // Permits blocking network I/O on the main thread; under the default policy the
        // synchronous requests made by this activity would throw NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        txtName = (EditText)findViewById(R.id.txtName);
        txtMobile = (EditText)findViewById(R.id.txtMobile);
        txtMpass = (EditText)findViewById(R.id.txtMpass);
        txtCmpass = (EditText)findViewById(R.id.txtCmpass);
        txtEmail = (EditText)findViewById(R.id.txtEmail);
        txtNric = (EditText)findViewById(R.id.txtNric);
        txtSponsor = (EditText)findViewById(R.id.txtSponsor);
        button = (Button)findViewById(R.id.btnRegister);
        txtUserid = (EditText)findViewById(R.id.txtUserid);
        txtAvailable = (TextView)findViewById(R.id.txt_available);
        terms_conditions = (CheckBox)findViewById(R.id.terms_conditions);

        hascode = false;
        mReferrerClient = InstallReferrerClient.newBuilder(this).build();
        // The connection is asynchronous: the outcome arrives later in
        // onInstallReferrerSetupFinished on this listener, and onDestroy releases it.
        mReferrerClient.startConnection(this);
        TextView linkLogin = (TextView)findViewById(R.id.already_user);
        linkLogin.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                name = txtName.getText().toString();
                mobile = txtMobile.getText().toString();
                mpass = txtMpass.getText().toString();
                cmpass = txtCmpass.getText().toString();
                email = txtEmail.getText().toString();
                nric =  txtNric.getText().toString();

                // a sponsor taken from the install referrer is kept
                if (!hascode) {
                    sponsor = txtSponsor.getText().toString();
                }
                username = txtUserid.getText().toString();
                mtype = "2";



                View rootView = getWindow().getDecorView().getRootView();
                // Checks run in order (empty fields, password match, terms checkbox) and only the
                // last passing case reaches the network; a referrer sponsor counts as filled
                // because sponsor was not overwritten above.
                if(name.equals("") || name.length() == 0 ||
                        mobile.equals("") || mobile.length() == 0 ||
                        mpass.equals("") || mpass.length() == 0 ||
                        nric.length() == 0 ||
                        cmpass.equals("") || cmpass.length() == 0 ||
                        sponsor.length() == 0 || email.equals("") ||
                        username.equals("") )
                {
                    CustomToast customToast = new CustomToast();
                    customToast.Show_Toast(getApplicationContext(), rootView,"All fields are required.");

                }else {

                    if(!mpass.equals(cmpass)){
                        CustomToast customToast = new CustomToast();
                        customToast.Show_Toast(getApplicationContext(), rootView,"Both password doesn't match.");

                    } else {

                        if(!terms_conditions.isChecked())
                        { CustomToast customToast = new CustomToast();
                            customToast.Show_Toast(getApplicationContext(), rootView,"Please select Terms and Conditions.");
                        }else {
                            // Blocks until the server replies; the result is a code "0" to "4", a
                            // user id, or "" after a failure whose dialog register has already
                            // shown.
                            ret = register(name, mobile, mpass,nric, email,sponsor,username);

                            // compareTo == 0 is an exact match, so a reply of "3" shows the
                            // duplicate-username dialog, while any other non-empty reply such as
                            // "12345" or "10" reaches the last branch and becomes the user id.
                            if (ret.compareTo("0") == 0) {

                                alert.showAlertDialog(RegisterActivity.this, "Error !", "Invalid Introducer ID. You need an Introducer ID to register", false);


                            } else if (ret.compareTo("1") == 0) {

                                alert.showAlertDialog(RegisterActivity.this, "Error !", "Sponsor ID not Activated, Can Not Continue", false);


                            } else if (ret.compareTo("2") == 0) {

                                alert.showAlertDialog(RegisterActivity.this, "Error !", "UserID not Generated, Do Not Use ' in any field", false);


                            } else if (ret.compareTo("3") == 0) {

                                alert.showAlertDialog(RegisterActivity.this, "Error !", "Username already exists, Can not Continue", false);


                            } else if (ret.compareTo("4") == 0) {

                                alert.showAlertDialog(RegisterActivity.this, "Error !", "Username more than 20 Characters ! Not Allowed", false);


                            }  else if (ret.length() > 0) {
                                // "" comes back after a failed request, whose dialog is already shown.
                                session = new SessionManager(getApplicationContext());
                                // Marks the session logged in with the reply as user id and the
                                // typed password, so SessionManager.checkLogin passes on later
                                // screens.
                                session.createLoginSession(ret,mpass);
                                // Starting DashboardActivity
                                Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                                startActivity(i);
                                // Removes the form from the back stack, so Back from the dashboard
                                // does not return here.
                                finish();
                            }
                        }
                    }
                }


           }

        });

    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Any other response code is ignored, leaving hascode false and the sponsor field
        // editable.
        if(responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                // The referral string is split on '&'; for "a=1&b=2&c=3&sp=ABC" the parts are four
                // and res[3] "sp=ABC" yields sponsor "ABC". This local array hides the res field.
                String res[] = mReferrerClient.getInstallReferrer().getInstallReferrer().split("&");

                // the fourth referrer parameter carries the sponsor id
                if(res.length > 3 && res[3].split("=").length > 1) {
                    hascode = true;
                    sponsor = res[3].split("=")[1];
                    // Blocking server check; unless the reply is exactly "OK" hascode returns to
                    // false and the field stays editable, and the next click replaces sponsor with
                    // the field text.
                    hascode = checkSponsor(sponsor);
                    if(hascode) {
                        txtSponsor.setText(sponsor);
                        // While hascode is true the click handler never reads this field, so
                        // disabling it keeps the referred sponsor fixed.
                        txtSponsor.setEnabled(false);
                    }


                }

            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e("Remote","Remote Exception");
                Toast.makeText(this,"Remote Exception",Toast.LENGTH_LONG).show();
                alert.showAlertDialog(this, "Referer !", "Remote Exception", false);
                // Falls back to manual sponsor entry after the error is logged, toasted and shown
                // in a dialog.
                hascode = false;
            }
        }

    }



    @Override
    public void onInstallReferrerServiceDisconnected() {
        Log.e("Referrer","Service Disconnected");
    }

    @Override
    protected void onDestroy() {
        // Releases the referrer connection opened in onCreate before the activity goes away.
        mReferrerClient.endConnection();
        super.onDestroy();
    }
    public void showTerms(){


    }



    /**
     * Posts the seven values as a URL-encoded form and returns the whole reply with line breaks
     * removed, so "3\n" becomes "3". Any exception shows a connection dialog and returns "". The
     * click handler passes the user id field as the idno parameter.
     */
    public String register(String name, String mobile, String mpass, String nric, String email,String sponsor,String idno) {
        String ret = "";
        StringBuilder output = new StringBuilder();

        try {
            URL url = new URL("https://www.points-portal.example/android/registerlatest.php");
            URLConnection conn = url.openConnection(); // Connects Url
            // Enables a request body; for an HTTP connection this makes the request a POST.
            conn.setDoOutput(true);
            // Send data to server
            String data = URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
            data += "&" + URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(mobile, "UTF-8");
            data += "&" + URLEncoder.encode("mpass", "UTF-8") + "=" + URLEncoder.encode(mpass, "UTF-8");
            data += "&" + URLEncoder.encode("nric", "UTF-8") + "=" + URLEncoder.encode(nric, "UTF-8");
            data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
            data += "&" + URLEncoder.encode("sponsor", "UTF-8") + "=" + URLEncoder.encode(sponsor, "UTF-8");
            data += "&" + URLEncoder.encode("idno", "UTF-8") + "=" + URLEncoder.encode(idno, "UTF-8");

            // The body must be written and flushed before getInputStream, which completes the
            // request and waits for the reply.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            // Get the server response
            // Read Server Response
            InputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            // Read  Server Response
            String line;
            // readLine drops line terminators, so multi-line replies are joined with no separator.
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
            alert.showAlertDialog(RegisterActivity.this, "Login failed..", "Cant Connect to Server", false);
        }



        // return result
        return ret;
    }

    /**
     * Posts the id as userid and returns true only when the joined reply is exactly "OK"; any
     * exception sets res to "0", so the result is false. Overwrites the shared res field.
     */
    public boolean checkSponsor(String sponsor)
    {
        String ret = "";
        StringBuilder output = new StringBuilder();

        res = "";
        try {
            URL url = new URL("https://www.points-portal.example/android/checksponsor.php");
            URLConnection conn = url.openConnection(); // Connects Url
            conn.setDoOutput(true);
            // Send data to server
            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(sponsor, "UTF-8");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            // Get the server response
            // Read Server Response
            InputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            // Read  Server Response
            while((ret = reader.readLine()) != null)
            {
                // Append server response in string
                output.append(ret);
            }


            res = output.toString();

            in.close();

        }
        catch(Exception ex)
        {
            res = "0";
        }

        // return result
        if(res.compareTo("OK") == 0)
        {
            return true;
        } else {

            return false;
        }
    }
    /**
     * Reads the user id field, posts it as userid and shows the server's reply text unchanged in
     * txtAvailable, or a fixed message after any exception. It overwrites username and res, but
     * the register click reads username again before using it.
     */
    public void checkAvailable(View v)
    {

        username = txtUserid.getText().toString();
        String ret = "";
        StringBuilder output = new StringBuilder();

        res = "";
        try {
            URL url = new URL("https://www.points-portal.example/android/checkavailable.php");
            URLConnection conn = url.openConnection(); // Connects Url
            conn.setDoOutput(true);
            // Send data to server
            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            // Get the server response
            // Read Server Response
            InputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            // Read  Server Response
            while((ret = reader.readLine()) != null)
            {
                // Append server response in string
                output.append(ret);
            }


            res = output.toString();

            in.close();

        }
        catch(Exception ex)
        {
            res = "Something Went Wrong";
        }

        txtAvailable.setText(res);
    }
}
