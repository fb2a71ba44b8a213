/*
 * Changes the password. onButtonClicked checks that both new-password fields match, then posts
 * userid, the typed old password as mpass, and the new password. On a reply of exactly "0" it
 * stores the new password in the session. The request runs on the UI thread, which the StrictMode
 * policy set in onCreate permits.
 */
package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

/**
 * Changes the login password; the session keeps the new one.
 */
public class ChangePassword extends AppCompatActivity {

    SessionManager session;
    String userid, oldpass, newpass, cnewpass, myret;
    EditText txtOldpass, txtNewpass, txtCnewpass;
    AlertDialogManager alert = new AlertDialogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();

        HashMap<String, String> user = session.getUserDetails();
        // Only userid comes from the session; the old password comes from the form.
        userid = user.get("userid");

        txtOldpass = (EditText) findViewById(R.id.txtOldpass);
        txtNewpass = (EditText) findViewById(R.id.txtNewpass);
        txtCnewpass = (EditText) findViewById(R.id.txtCnewpass);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(i);
            }
        });
    }

    public void onButtonClicked(View v) {
        oldpass = txtOldpass.getText().toString();
        newpass = txtNewpass.getText().toString();
        cnewpass = txtCnewpass.getText().toString();
        // The match is checked before any request is made. Two empty fields count as a match and
        // are posted.
        if (!newpass.equals(cnewpass)) {
            alert.showAlertDialog(ChangePassword.this, "Failure !", "Both new passwords don't match.", false);
            return;
        }
        myret = new HttpHandler().postForm("https://www.memberportal.example/android/changepass.php",
                "userid", userid, "mpass", oldpass, "newpass", newpass);
        // A null reply means no connection or a failed read; "0" means success; any other text is
        // the server's message.
        if (myret == null) {
            alert.showAlertDialog(ChangePassword.this, "Failure !", "Cant Connect to Server", false);
        } else if (myret.compareTo("0") == 0) {
            // Other screens, such as ActivateUser, read mpass from the session and post it, so
            // without this step they would keep sending the old password.
            session.createLoginSession(userid, newpass);
            alert.showAlertDialog(ChangePassword.this, "Success !", "Password Changed", true);
        } else {
            alert.showAlertDialog(ChangePassword.this, "Failure !", myret, false);
        }
    }
}
