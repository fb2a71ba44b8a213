/*
 * Loads the logged-in member's record with the session's userid and mpass and copies its fields
 * into the profile layout. The reply must be a JSON object whose "details" array holds the record
 * as its first element. A null reply shows a connection alert. A parse error or a missing key is
 * only printed, and the remaining views keep their layout text. The floating button returns to the
 * dashboard.
 */
package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Shows the logged-in member's details from getbalance.php.
 */
public class Profile extends AppCompatActivity {

    SessionManager session;
    String userid, mpass, jsonStr;
    AlertDialogManager alert = new AlertDialogManager();

    // Each key of the "details" object is shown in the view at the same position.
    static final String[] KEYS = {"name", "idno", "email", "mobile", "mtype", "status", "jdate", "adate", "pdate"};
    /**
     * Must stay the same length and order as KEYS, since index 2 puts "email" into txtEmail and
     * index 5 puts "status" into txtStatus.
     */
    static final int[] VIEWS = {R.id.txtName, R.id.txtIdno, R.id.txtEmail, R.id.txtMobile, R.id.txtMtype,
            R.id.txtStatus, R.id.txtJdate, R.id.txtAdate, R.id.txtPdate};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();

        HashMap<String, String> user = session.getUserDetails();
        userid = user.get("userid");
        mpass = user.get("mpass");

        jsonStr = new HttpHandler().makeServiceCall1("https://www.memberportal.example/android/getbalance.php", userid, mpass);
        if (jsonStr == null) {
            alert.showAlertDialog(Profile.this, "Failure !", "Cant Connect to Server", false);
        } else {
            try {
                // Only element 0 of "details" is read, and an empty array throws before any view
                // is set.
                JSONObject c = new JSONObject(jsonStr).getJSONArray("details").getJSONObject(0);
                // getString throws on the first missing key and ends the loop there, so the views
                // before it are filled and the views after it are not.
                for (int i = 0; i < KEYS.length; i++) {
                    ((TextView) findViewById(VIEWS[i])).setText(c.getString(KEYS[i]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(i);
            }
        });
    }
}
