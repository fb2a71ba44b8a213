/*
 * Lists the user's active E-PINs. onCreate reads userid and mpass from the session, sets the
 * heading, and hands the ListView, url and credentials to a GetApins task that loads the rows.
 * onCreate is the only reader of heading and url, so whatever they hold when the activity is
 * created decides which page is shown.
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
 * Shows the logged-in user's active E-PINs, loaded from activepins.php through GetApins.
 */
public class ActivePins extends Activity {

    // UsedPins shows the same page for its own heading and url.
    String heading = "Active E-PINs";
    String url = "https://www.shop-backend.example/android/activepins.php";
    SessionManager session;

    ListView lv;
    GetApins ga;

    String userid, mpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_accounts);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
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

        hd.setText(heading);
        ga = new GetApins(this,lv,url,userid,mpass);
        // An AsyncTask can be executed only once, so a fresh GetApins is built each time the
        // screen is created.
        ga.execute();



        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button starts a new DashboardActivity on top of this one rather than finishing this
        // screen.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intn = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(intn);
            }
        });
    }
}
