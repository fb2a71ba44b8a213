/*
 * Shows the signed-in user's E-PIN transfer history from a remote endpoint. onCreate sets a thread
 * policy that allows network work on the UI thread, reads userid and mpass from the session and
 * sets the heading. It then passes the list view, the endpoint and the user id to GetTrHistory and
 * starts it. The button returns to DashboardActivity.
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

public class PinHistory extends Activity {
    AlertDialogManager alert = new AlertDialogManager();
    SessionManager session;

    ListView lv;
    GetTrHistory gh;

    String numbers,res,userid,mpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_accounts);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        // With permitAll, the thread policy no longer rejects network access from the UI thread.
        StrictMode.setThreadPolicy(policy);
        // Session class instance
        session = new SessionManager(getApplicationContext());


        // Check login
        session.checkLogin();



        HashMap<String, String> user = session.getUserDetails();

        userid = user.get("userid");
        // mpass is read here, but only userid is passed on below.
        mpass = user.get("mpass");

        lv = (ListView) findViewById(R.id.list);

        TextView hd = (TextView) findViewById(R.id.heading);

        hd.setText("E-PIN TRANSFER HISTORY");
        // GetTrHistory gets this activity, the list view, the endpoint and userid alone, so any
        // request it makes is keyed only by the user id.
        gh = new GetTrHistory(this,lv,"https://www.pointpay.example/android/trhistory.php",userid);
        gh.execute();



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
