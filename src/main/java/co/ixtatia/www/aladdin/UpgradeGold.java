/*
 * Lets a logged-in user upgrade a member ID to gold by submitting that ID and a cpin value.
 * onCreate reads userid and mpass from the session and shows the user's RM balance from
 * getAvailable. getName shows the name the server returns for the entered ID, and onButtonClicked
 * posts the upgrade through upgrade and turns the reply into a dialog. Each request is a blocking
 * form POST whose reply lines are joined into one string.
 */
package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

public class UpgradeGold extends AppCompatActivity {

	// Session Manager Class
	SessionManager session;


	Button btnPurchase;

	String numbers;
	String cpin;
	String idno;
	String userid;
	TextView available;
	/**
	 * Holds the full label from getAvailable, not just the number.
	 */
	String balance;
	String myret;
	String entry;
	String res;
    TextView receivername;
	EditText txtCpin;
	EditText txtEntry;
	EditText txtIdno;


	String mpass;

	AlertDialogManager alert = new AlertDialogManager();



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold);

		session = new SessionManager(getApplicationContext());
		// allow network calls on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();

		StrictMode.setThreadPolicy(policy);



		session.checkLogin();

		userid = "0";

		// get user data from session
		HashMap<String, String> user = session.getUserDetails();

		// HashMap.get gives null for an absent key; a null here makes URLEncoder.encode throw in
		// getAvailable, so the balance shows as "0".
		userid = user.get("userid");
		mpass=user.get("mpass");

		txtIdno = (EditText) findViewById(R.id.txt_idno);
		txtCpin = (EditText) findViewById(R.id.txtCpin);
		available= (TextView) findViewById(R.id.available);



		// The label is "Balance Available RM " followed by the reply, or by "0" when the request
		// fails.
		balance = getAvailable(userid, mpass);
		available.setText(balance);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent dashboardIntent = new Intent(getApplicationContext(),DashboardActivity.class);
				startActivity(dashboardIntent);
			}
		});

	}




	/**
	 * Only "0" counts as success; any other non-empty reply is shown word for word as the failure
	 * message.
	 */
	public void onButtonClicked(View view) {

		cpin = txtCpin.getText().toString();

		idno = txtIdno.getText().toString();


		myret = upgrade(userid,mpass, cpin, idno);

		// The reply is logged at error level under the tag "Returned" before it is checked.
		Log.e("Returned",myret);

		if(myret.compareTo("0")==0)
		{

			alert.showAlertDialog(UpgradeGold.this, "Success !",
					"Upgrade Gold Done", false);
			// The dashboard is started right after the success dialog is shown.
			Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
			startActivity(i);
		}
		else if (myret.length() > 0)
		{
			// "" comes back after a connection failure, whose dialog is already shown.
			alert.showAlertDialog(UpgradeGold.this, "Failure !",
					myret, false);
		}


	}

	/**
	 * Sends the typed ID under the key "userid" and writes the raw reply, or "Cant Connect to
	 * Server", into the receivername view.
	 */
	public void getName(View view) {

		String data = "";

		idno = txtIdno.getText().toString();

		receivername= (TextView) findViewById(R.id.receivername);


		StringBuilder sb = new StringBuilder();

		res="";

		try {

			// Defined URL  where to send data
			URL url = new URL("https://www.shop-backend.example/android/getname.php");

			// Send POST data request

			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			data += URLEncoder.encode("userid", "UTF-8") + "="
					+ URLEncoder.encode(idno, "UTF-8");

			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write( data );
			wr.flush();

			InputStream inputStream = new BufferedInputStream(conn.getInputStream());

			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine = "";
			while ((inputLine = reader.readLine()) != null) {
				sb.append(inputLine);
			}
			res=sb.toString();


			inputStream.close();
		} catch (Exception e) {
			res="Cant Connect to Server";
		}


		receivername.setText(res);


	}




	/**
	 * Posts userid and mpass and labels the reply; this overwrites the shared res field, which
	 * getName also writes.
	 */
	public String getAvailable(String userid,String mpass) {


		String data = "";

		StringBuilder sb = new StringBuilder();

		res="";

		try {

			// Defined URL  where to send data
			URL url = new URL("https://www.shop-backend.example/android/getrmbalance.php");

			// Send POST data request

			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			data += URLEncoder.encode("userid", "UTF-8") + "="
					+ URLEncoder.encode(userid, "UTF-8");
			data += "&" + URLEncoder.encode("mpass", "UTF-8") + "="
					+ URLEncoder.encode(mpass, "UTF-8");
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write( data );
			wr.flush();

			InputStream inputStream = new BufferedInputStream(conn.getInputStream());

			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine = "";
			while ((inputLine = reader.readLine()) != null) {
				sb.append(inputLine);
			}
			res=sb.toString();


			inputStream.close();
		} catch (Exception e) {
			res="0";
		}

		return "Balance Available RM "+res;
	}




	/**
	 * Posts userid, mpass, idno and cpin and returns the raw reply; on any exception it shows
	 * "Upgradation failed.." and returns the local res, "", which onButtonClicked then ignores.
	 */
	public String upgrade(String userid, String mpass,String cpin, String idno) {

		String data = "";
		String res = "";

		StringBuilder sb = new StringBuilder();

		try {

			// Defined URL  where to send data
			URL url = new URL("https://www.shop-backend.example/android/upgradegold.php");



			// Send POST data request

			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			data += URLEncoder.encode("userid", "UTF-8") + "="
					+ URLEncoder.encode(userid, "UTF-8");

			data += "&" + URLEncoder.encode("mpass", "UTF-8") + "="
					+ URLEncoder.encode(mpass, "UTF-8");

			data += "&" + URLEncoder.encode("idno", "UTF-8") + "="
					+ URLEncoder.encode(idno, "UTF-8");

			data += "&" + URLEncoder.encode("cpin", "UTF-8") + "="
					+ URLEncoder.encode(cpin, "UTF-8");

			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write( data );
			wr.flush();

			InputStream inputStream = new BufferedInputStream(conn.getInputStream());

			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine = "";
			while ((inputLine = reader.readLine()) != null) {
				sb.append(inputLine);
			}
			String result = sb.toString();

			inputStream.close();

			// Returning here skips the fallback return of "" below.
			return result;


		} catch (Exception e) {


			// Show Alert Message
			alert.showAlertDialog(UpgradeGold.this, "Upgradation failed..",
					"Cant Connect to Server", false);

		}
		return res;
	}



}
