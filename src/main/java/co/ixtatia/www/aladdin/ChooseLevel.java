/*
 * Shows the members of a chosen team level. onCreate reads the session and fills the spinner with
 * levels 1 to 10. Each button press builds a new GetDowns for the selected level and runs it into
 * the same list. mpass is read from the session but is not passed to GetDowns.
 */
package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

/**
 * Lets the logged-in user pick a team level and lists that level's members through GetDowns.
 */
public class ChooseLevel extends AppCompatActivity {

	SessionManager session;

	ListView lv;
	Spinner spinner;
	GetDowns gd;

	String userid, mpass, level;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_level);

		session = new SessionManager(getApplicationContext());
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		session.checkLogin();

		HashMap<String, String> user = session.getUserDetails();
		userid = user.get("userid");
		mpass = user.get("mpass");

		lv = (ListView) findViewById(R.id.list);
		spinner = (Spinner) findViewById(R.id.spinner1);

		// Spinner Drop down elements
		String[] levels = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };

		// The closed spinner uses my_spinner, and the open dropdown uses the platform layout.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.my_spinner, levels);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intn = new Intent(getApplicationContext(), DashboardActivity.class);
				startActivity(intn);
			}
		});
	}

	public void onButtonClicked(View view) {

		// The spinner starts on its first entry, so pressing the button without choosing a level
		// gives "1".
		level = spinner.getSelectedItem().toString();

		// The level goes into the query string; for example, choosing "3" requests
		// members.php?level=3.
		gd = new GetDowns(this, lv, "https://www.shop-backend.example/android/members.php?level=" + level, userid);
		// An AsyncTask runs only once, so each press creates a new task.
		gd.execute();
	}
}
