/*
 * Shows the member's point balance and posts a withdrawal of the typed amount, authorised by the
 * typed cpin. onCreate takes userid and mpass from the session and fetches the balance once.
 * onButtonClicked posts userid, mpass, cpin and amount and acts on the reply: null means the
 * server was unreachable, the exact string "0" means success, and any other text is shown as the
 * failure message. The app makes no check of its own, so empty fields go out as empty strings.
 */
package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

/**
 * Withdraws points from the member's balance.
 */
public class Withdraw extends AppCompatActivity {

    SessionManager session;
    String userid, mpass, amount, cpin, balance, myret;
    TextView available;
    EditText txtAmount, txtCpin;
    AlertDialogManager alert = new AlertDialogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();

        HashMap<String, String> user = session.getUserDetails();
        userid = user.get(SessionManager.KEY_USERID);
        mpass = user.get(SessionManager.KEY_MPASS);

        available = (TextView) findViewById(R.id.available);
        txtAmount = (EditText) findViewById(R.id.txtAmount);
        txtCpin = (EditText) findViewById(R.id.txtCpin);

        balance = new HttpHandler().makeServiceCall1("https://www.pointpay.example/android/getrmbalance.php", userid, mpass);
        // A null balance is shown as 0, so an unreachable server looks like an empty balance
        // rather than an error.
        available.setText("Available Point Balance " + (balance == null ? "0" : balance));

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
        amount = txtAmount.getText().toString();
        cpin = txtCpin.getText().toString();
        // The amount is sent as typed text, never parsed, so "12.50" and "abc" both reach the
        // server unchanged.
        myret = new HttpHandler().postForm("https://www.pointpay.example/android/withdraw.php",
                "userid", userid, "mpass", mpass, "cpin", cpin, "amount", amount);
        if (myret == null) {
            alert.showAlertDialog(Withdraw.this, "Withdrawal failed..", "Cant Connect to Server", false);
        } else if (myret.compareTo("0") == 0) {
            alert.showAlertDialog(Withdraw.this, "Success !", "Withdrawal Done", true);
            // The dashboard opens on top without finishing this activity, and the balance label
            // keeps its old value, since it is only fetched in onCreate.
            Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(dashboard);
        } else {
            alert.showAlertDialog(Withdraw.this, "Failure !", myret, false);
        }
    }
}
