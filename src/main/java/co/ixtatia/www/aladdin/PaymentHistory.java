/*
 * Shows the signed-in user's history list from a remote endpoint. onCreate sets a thread policy
 * that allows network work on the UI thread, reads userid and mpass from the session and sets the
 * heading. It then hands the list view, the endpoint and both values to GetContacts and starts it.
 * The button returns to DashboardActivity.
 */
package co.ixtatia.www.aladdin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

public class PaymentHistory extends Activity {

    AlertDialogManager alert = new AlertDialogManager();
    SessionManager session;

    ListView lv;
    GetContacts gc;

    String userid, mpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_accounts);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        // permitAll lifts the thread-policy checks on network access from the UI thread for this
        // process.
        StrictMode.setThreadPolicy(policy);
        // Session class instance
        session = new SessionManager(getApplicationContext());


        // Check login
        session.checkLogin();



        HashMap<String, String> user = session.getUserDetails();

        userid = user.get("userid");
        mpass = user.get("mpass");

        lv = (ListView) findViewById(R.id.list);

        TextView hd = (TextView) findViewById(R.id.heading);

        hd.setText("Redeem History Details");
        // GetContacts receives this activity and the list view, so filling the list rows is left
        // to it; both userid and mpass go with the request.
        gc = new GetContacts(this,lv,"https://www.pointpay.example/android/rechargehistory.php",userid,mpass);
        gc.execute();



        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intn = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(intn);
            }
        });
    }
}
