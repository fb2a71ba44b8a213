package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Screen that asks for a registered mobile number and posts it to the reset service.
 */
public class ForgotPassword extends AppCompatActivity {

    EditText txtUsername;
    Button btnLogin;
    String username,myret;
    AlertDialogManager alert = new AlertDialogManager();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot);

        // Lets invoke run its blocking request from the click handler on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        txtUsername=(EditText) findViewById(R.id.txtUserid);


        btnLogin = (Button) findViewById(R.id.btnLogin);

        // Submit button Click Event
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                username = txtUsername.getText().toString();
                // Whitespace-only input is rejected without a request. The untrimmed text is what
                // gets sent.
                if(username.trim().length() > 0) {
                    myret = invoke(username);

                    // A reply of "sms" means success and "10" means the use limit was reached.
                    // Anything else is reported as an unregistered number, but not "" after a
                    // failed request, whose error dialog is already shown.
                    if (myret.compareTo("sms") == 0) {
                        alert.showAlertDialog(ForgotPassword.this, "Success", "Credentials sent to your Registered Email",false);
                        // Locks the field after success; the button stays enabled.
                        txtUsername.setEnabled(false);
                    } else if(myret.compareTo("10") == 0){
                        alert.showAlertDialog(ForgotPassword.this, "Failed..", "You have already used this facility 10 times.", false);
                    }else if (myret.length() > 0) {
                        alert.showAlertDialog(ForgotPassword.this, "Failed..", "This is not a registered mobile no.", false);
                    }
                }
                else
                {
                    alert.showAlertDialog(ForgotPassword.this, "Failed..", "Please enter Registered Mobile Number", false);
                }

            }
        });

        TextView txtLogin=(TextView) findViewById(R.id.txtLogin);

        // Back to login Click Event
        txtLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);

            }
        });

    }


    /**
     * Returns the response body with line breaks removed. After a failure it returns "", and an
     * error dialog has already been shown.
     */
    public String invoke(String mobile) {

        String mystr="";
        StringBuilder sb = new StringBuilder();

        try {

            // Defined URL  where to send data
            URL url = new URL("https://www.resetservice.example/master/forgot.php");
            URLConnection con = url.openConnection();
            con.setDoOutput(true);
            // Get the output stream of Connection
            // Write Request to output stream to server.
            String data = URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(mobile, "UTF-8");
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(data);
            wr.flush();



            // Now read data from server
            InputStream in = new BufferedInputStream(con.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line;
            // read line by line
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line);
            }
            // Append Server Response To Content String
            mystr = sb.toString();
            in.close();
        } catch (Exception e) {

            // The exception's text is what the user sees in the dialog.
            String error = e.toString();
            alert.showAlertDialog(ForgotPassword.this, "Failed..", error, false);
        }

        return mystr;
    }
}
