/*
 * Signs the user in. The button handler rejects blank fields, then posts userid and mpass to
 * login.php on the UI thread. On a reply of exactly "0" it saves both values in the session, opens
 * the dashboard and finishes this screen. The other two links only open the register and
 * forgot-password screens.
 */
package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Login screen: posts userid and mpass to login.php and keeps them in the session on "0".
 */
public class LoginActivity extends AppCompatActivity {

    EditText txtUserid, txtMpass;
    Button btnLogin;
    String userid, mpass, myret;
    SessionManager session;
    AlertDialogManager alert = new AlertDialogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        session = new SessionManager(getApplicationContext());

        txtUserid = (EditText) findViewById(R.id.txtUserid);
        txtMpass = (EditText) findViewById(R.id.txtMpass);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                userid = txtUserid.getText().toString();
                mpass = txtMpass.getText().toString();
                // trim is used only for the blank test, and the values are posted untrimmed, so "
                // bob" is sent with its leading space.
                if (userid.trim().length() == 0 || mpass.trim().length() == 0) {
                    alert.showAlertDialog(LoginActivity.this, "Login failed..", "Please enter User ID and Password", false);
                    return;
                }
                myret = new HttpHandler().makeServiceCall1("https://www.memberportal.example/android/login.php", userid, mpass);
                // A null reply means no connection or a failed read; any reply other than "0" is
                // shown as the failure message.
                if (myret == null) {
                    alert.showAlertDialog(LoginActivity.this, "Login failed..", "Cant Connect to Server", false);
                } else if (myret.compareTo("0") == 0) {
                    // These saved values are what the other screens read back through
                    // getUserDetails and post with their requests.
                    session.createLoginSession(userid, mpass);
                    Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                    startActivity(i);
                    // Finishing removes the login screen from the back stack, so pressing Back on
                    // the dashboard does not return here.
                    finish();
                } else {
                    alert.showAlertDialog(LoginActivity.this, "Login failed..", myret, false);
                }
            }
        });

        TextView txtRegister = (TextView) findViewById(R.id.txtRegister);
        txtRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(i);
            }
        });

        TextView txtForgot = (TextView) findViewById(R.id.txtForgot);
        txtForgot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), ForgotPassword.class);
                startActivity(i);
            }
        });
    }
}
