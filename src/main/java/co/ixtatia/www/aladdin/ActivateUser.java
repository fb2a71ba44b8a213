/*
 * Lets the logged-in user activate a member ID with one of their E-PINs. onCreate reads userid and
 * mpass from the session, shows the E-PIN count from getnumbers.php and wires the dashboard
 * button. getName looks up the name for the typed ID, and onButtonClicked posts the activation.
 * Each request runs synchronously on the UI thread through HttpHandler, which the StrictMode
 * policy set in onCreate permits, and each uses the userid and mpass fields that onCreate filled.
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
 * Activates a member with one of the logged-in user's E-PINs.
 */
public class ActivateUser extends AppCompatActivity {

	SessionManager session;

	/**
	 * res is shared scratch for the latest reply of getName and getAvailable; myret holds only the
	 * activation reply.
	 */
	String userid, mpass, idno, cpin, res, myret;
	TextView available, receivername;
	EditText txtIdno, txtCpin;

	AlertDialogManager alert = new AlertDialogManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate);

		session = new SessionManager(getApplicationContext());
		// allow network calls on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		session.checkLogin();

		HashMap<String, String> user = session.getUserDetails();
		userid = user.get("userid");
		mpass = user.get("mpass");

		txtIdno = (EditText) findViewById(R.id.txt_idno);
		txtCpin = (EditText) findViewById(R.id.txtCpin);
		available = (TextView) findViewById(R.id.available);

		// This request blocks inside onCreate, so the screen appears only after the count has come
		// back or the request has failed.
		available.setText(getAvailable(userid, mpass));

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent dashboardIntent = new Intent(getApplicationContext(), DashboardActivity.class);
				startActivity(dashboardIntent);
			}
		});
	}

	public void onButtonClicked(View view) {

		cpin = txtCpin.getText().toString();
		idno = txtIdno.getText().toString();

		myret = new HttpHandler().postForm("https://www.shop-backend.example/android/activate.php",
				"userid", userid, "mpass", mpass, "idno", idno, "cpin", cpin);

		// A null reply means HttpHandler could not connect or read the reply; a reply of exactly
		// "0" means success; any other text is the server's reason and is shown as it is.
		if (myret == null) {
			alert.showAlertDialog(ActivateUser.this, "Activation failed..",
					"Cant Connect to Server", false);
		} else if (myret.compareTo("0") == 0) {
			alert.showAlertDialog(ActivateUser.this, "Success !",
					"Activation Done", false);
			Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
			startActivity(i);
		} else {
			alert.showAlertDialog(ActivateUser.this, "Failure !",
					myret, false);
		}
	}

	public void getName(View view) {

		idno = txtIdno.getText().toString();
		// The view is looked up on each call instead of once in onCreate.
		receivername = (TextView) findViewById(R.id.receivername);

		res = new HttpHandler().makeServiceCall("https://www.shop-backend.example/android/getname.php", idno);
		if (res == null) {
			res = "Cant Connect to Server";
		}

		receivername.setText(res);
	}

	public String getAvailable(String userid, String mpass) {

		res = new HttpHandler().makeServiceCall1("https://www.shop-backend.example/android/getnumbers.php", userid, mpass);
		// A failed request is shown as zero rather than as an error, so a timeout yields "E-Pins
		// Available 0".
		if (res == null) {
			res = "0";
		}

		return "E-Pins Available " + res;
	}
}
