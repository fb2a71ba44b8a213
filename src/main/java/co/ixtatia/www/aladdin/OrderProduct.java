/*
 * Shows one product from the intent extras next to the member's point balance, and posts an order
 * for it when the order button is tapped. onCreate reads userid and mpass from the session, fills
 * the product labels from the extras team, price and name, and fetches the balance through
 * getAvailable. onButtonClicked later posts those same userid, mpass, team and price together with
 * the typed cpin. The floating button only returns to the dashboard.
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
 * Orders the product picked in ShowProducts, paid from the point balance.
 */
public class OrderProduct extends AppCompatActivity {

	SessionManager session;

	String userid, mpass, cpin, team, price, name, res, myret;
	TextView available, productname, productprice;
	EditText txtCpin;

	AlertDialogManager alert = new AlertDialogManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		session = new SessionManager(getApplicationContext());
		// allow network calls on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		session.checkLogin();

		HashMap<String, String> user = session.getUserDetails();
		userid = user.get("userid");
		mpass = user.get("mpass");

		txtCpin = (EditText) findViewById(R.id.txtCpin);
		available = (TextView) findViewById(R.id.available);
		productname = (TextView) findViewById(R.id.productname);
		productprice = (TextView) findViewById(R.id.productprice);

		// Without extras, team, price and name stay null, the labels keep their layout text, and
		// an order posts null team and price.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			team = extras.getString("team");
			price = extras.getString("price");
			name = extras.getString("name");
			productname.setText(name);
			productprice.setText("Price " + price);
		}

		// The balance is fetched once when the screen is created, so it does not refresh after an
		// order.
		available.setText(getAvailable(userid, mpass));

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

		cpin = txtCpin.getText().toString();

		myret = new HttpHandler().postForm("https://www.shop-backend.example/android/orderproduct.php",
				"userid", userid, "mpass", mpass, "cpin", cpin, "team", team, "price", price);

		// The reply decides the outcome: null means no answer, the exact string "0" means the
		// order went through, and any other text is itself the failure message shown, so a reply
		// of "0 " with a trailing space counts as a failure.
		if (myret == null) {
			alert.showAlertDialog(OrderProduct.this, "Order failed..",
					"Cant Connect to Server", false);
		} else if (myret.compareTo("0") == 0) {
			alert.showAlertDialog(OrderProduct.this, "Success !", "Order Placed", false);
			// The dashboard is started on top without finishing this activity, so back returns to
			// the order screen.
			Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
			startActivity(i);
		} else {
			alert.showAlertDialog(OrderProduct.this, "Failure !", myret, false);
		}
	}

	public String getAvailable(String userid, String mpass) {

		res = new HttpHandler().makeServiceCall1("https://www.shop-backend.example/android/getrmbalance.php", userid, mpass);
		// A failed balance request is shown as zero rather than as an error, giving "Available
		// Point Balance 0".
		if (res == null) {
			res = "0";
		}

		return "Available Point Balance " + res;
	}
}
