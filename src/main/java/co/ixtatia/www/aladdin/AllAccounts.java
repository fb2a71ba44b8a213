/*
 * Shows the user's account entries. onCreate gets userid and mpass from the session, titles the
 * shared page_accounts layout, and passes the list, the accounts url and the credentials to a
 * GetContacts task that loads the rows. The floating button opens the dashboard.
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

/**
 * Shows every account entry of the logged-in user, loaded from accounts.php through GetContacts.
 */
public class AllAccounts extends Activity {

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
        StrictMode.setThreadPolicy(policy);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();

        HashMap<String, String> user = session.getUserDetails();
        userid = user.get("userid");
        mpass = user.get("mpass");

        lv = (ListView) findViewById(R.id.list);
        TextView hd = (TextView) findViewById(R.id.heading);
        hd.setText("All Account Entries");
        // The task runs once per onCreate, so reopening the screen loads the entries again.
        gc = new GetContacts(this, lv, "https://www.pointpay.example/android/accounts.php", userid, mpass);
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
