/*
 * Lets a logged-in user transfer e-pins to another member ID. onCreate reads userid and mpass from
 * SessionManager, shows the user's available e-pin count from getAvailable, and fills the spinner
 * with its one pin type. getName looks up and shows the receiver's name for the entered ID, and
 * onButtonClicked reads the form, calls transfer and turns the server's numeric reply code into a
 * dialog. Every request is a blocking form POST whose reply lines are joined into one string, and
 * the form values pass between methods through instance fields.
 */
package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

	public class TransferPins extends AppCompatActivity {
	
		// Session Manager Class
		SessionManager session;
	
		
		   Button btnPurchase;
		    
		    /**
		     * Last values read from the form and the last server replies; res is shared, and both
		     * getName and getAvailable overwrite it.
		     */
		    String numbers;
		    String cpin;
		    String transferto;
		    Integer pintype;
		    String userid;
		    TextView available;
		    String myret;
		    String mypins;
		    String entry;
		    String res;
            String receiver;
	    
		    TextView receivername;
		    EditText txtCpin;
		    EditText txtNumbers;
		    EditText txtTransferto;
		    Spinner spinner;
	    
		    String mpass;

		    /**
		     * One dialog helper reused for every message on this screen.
		     */
		    AlertDialogManager alert = new AlertDialogManager();


	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_transfer);

    session = new SessionManager(getApplicationContext());
	// allow network calls on the main thread
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();

	StrictMode.setThreadPolicy(policy);	
	
	
	
	// userid starts as "0" but is replaced by the session value; HashMap.get gives null for an
	// absent key, and a null id later makes URLEncoder.encode throw inside getAvailable, which
	// then reports "0".
	session.checkLogin();
	
	userid = "0";	
	
	// get user data from session
	HashMap<String, String> user = session.getUserDetails();
	
	userid = user.get("userid");
	mpass=user.get("mpass");

    txtTransferto = (EditText) findViewById(R.id.txt_transferto);
    txtCpin = (EditText) findViewById(R.id.txtCpin);
    txtNumbers = (EditText) findViewById(R.id.txt_numbers);
    available = (TextView) findViewById(R.id.available);
    // This network call runs during onCreate; the label always begins "E-Pins Available ".
    available.setText(getAvailable(userid, mpass));

	spinner = (Spinner) findViewById(R.id.spinner1);

	// Spinner Drop down elements
	String[] numarray = { "RM 28" };
	
	// Creating adapter for spinner
	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
			R.layout.my_spinner, numarray);
	
	
	// Drop down layout style - list view with radio button
	dataAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	// attaching data adapter to spinner
	spinner.setAdapter(dataAdapter);
	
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
	 * Reads all three fields and the spinner, then submits the transfer; because the spinner holds
	 * only "RM 28", pintype is always 0 when transfer is called.
	 */
	public void onButtonClicked(View view) {


		numbers = txtNumbers.getText().toString();

		cpin = txtCpin.getText().toString();

		transferto = txtTransferto.getText().toString();

		entry= spinner.getSelectedItem().toString();
		
		if(entry.compareTo("RM 28")==0)
		{
		    pintype=0;
		}

    	// transfer returns "" after showing its own connection dialog; "" matches none of the
    	// codes below, so no second dialog appears.
    	myret = transfer(userid,mpass, cpin, numbers, transferto, pintype);
    	
    	  		    

        	// Codes "0" to "6" each get a fixed message; any other reply shows nothing.
        	if(myret.compareTo("0")==0)
        	{
        		
        	 alert.showAlertDialog(TransferPins.this, "Success !",
                     "Transfer of E-Pins Done", false);    	 
        	 // The dashboard is started right after the success dialog is shown.
        	 Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
             startActivity(i);
        	  	
        	
        	}
        	else if(myret.compareTo("1")==0)
        	{
        		
       	 alert.showAlertDialog(TransferPins.this, "Failure !",
                    "Invalid E-Pins", false);
        	}
        	else if(myret.compareTo("2")==0)
        	{
        		
        	 alert.showAlertDialog(TransferPins.this, "Failure !",
                     "You are not logged in", false);
        	}
        	else if(myret.compareTo("3")==0)
        	{
        		
        	 alert.showAlertDialog(TransferPins.this, "Failure !",
                     "Transaction Password Incorrect", false);
        	}

        	else if(myret.compareTo("4")==0)
        	{
        		
        	 alert.showAlertDialog(TransferPins.this, "Failure !",
                     "Not Enough E-Pins Available with You", false);
        	}

        	else if(myret.compareTo("5")==0)
            {

                alert.showAlertDialog(TransferPins.this, "Failure !",
                        "Transferto ID Invalid", false);
            }

        	else if(myret.compareTo("6")==0)
        	{
        		
        	 alert.showAlertDialog(TransferPins.this, "Failure !",
                     "Minimum Transfer is 1 E-Pin", false);
        	}
       	 
        	
	
	}
	
	/**
	 * Looks up the receiver's name for the typed ID and writes the raw reply, or "Cant Connect to
	 * Server", into the receivername view.
	 */
	public void getName(View view) {

		   String data = "";
		   
		   transferto = txtTransferto.getText().toString();

		   // The view is found again on each call instead of once in onCreate.
		   receivername= (TextView) findViewById(R.id.receivername);
		   	    
		    	    
		    StringBuilder sb = new StringBuilder();
		    
		    res="";
		    
		    try {
		
		        // Defined URL  where to send data
		        URL url = new URL("https://www.shop-backend.example/android/getname.php");
		
		        // Send POST data request
		
		        URLConnection conn = url.openConnection(); 
		        conn.setDoOutput(true); 
		        // The entered receiver ID is sent under the key "userid", with no leading
		        // separator, giving "userid=<id>".
		        data += URLEncoder.encode("userid", "UTF-8") + "=" 
		            + URLEncoder.encode(transferto, "UTF-8");
		            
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
 * Posts userid and mpass and returns the reply behind a label; any exception, including a null
 * argument, yields a count of "0", e.g. "E-Pins Available 0".
 */
public String getAvailable(String userid,String mpass) {
		
		
	    String data = "";
	    
	    StringBuilder sb = new StringBuilder();
	    
	    // This is the shared field, so the value getName left in res is overwritten here.
	    res="";
	    
	    try {
	
	        // Defined URL  where to send data
	        URL url = new URL("https://www.shop-backend.example/android/getnumbers.php");
	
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
	 
		return "E-Pins Available "+res;
	    }
	


/**
 * Posts six form fields and returns the raw reply code; on any exception it shows "Transfer
 * failed.." and returns the local res, which is "" and hides the field of the same name.
 */
public String transfer(String userid, String mpass,String cpin, String numbers,String transferto, Integer pintype) {
	
	String data = "";
	String res = "";
	
	StringBuilder sb = new StringBuilder();
	
	try {

        // Defined URL  where to send data
        URL url = new URL("https://www.shop-backend.example/android/transferpins.php");

        // Send POST data request

        URLConnection conn = url.openConnection(); 
        conn.setDoOutput(true); 
        data += URLEncoder.encode("userid", "UTF-8") + "=" 
            + URLEncoder.encode(userid, "UTF-8");
            
        data += "&" + URLEncoder.encode("mpass", "UTF-8") + "=" 
            + URLEncoder.encode(mpass, "UTF-8");
        
		data += "&" + URLEncoder.encode("numbers", "UTF-8") + "=" 
		+ URLEncoder.encode(numbers, "UTF-8");

		data += "&" + URLEncoder.encode("transferto", "UTF-8") + "=" 
		+ URLEncoder.encode(transferto, "UTF-8");

		data += "&" + URLEncoder.encode("cpin", "UTF-8") + "=" 
		+ URLEncoder.encode(cpin, "UTF-8");
		
		// pintype.toString() needs a non-null Integer; a null would throw here and be reported as
		// a connection failure.
		data += "&" + URLEncoder.encode("pintype", "UTF-8") + "=" 
		+ URLEncoder.encode(pintype.toString(), "UTF-8");
			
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
        alert.showAlertDialog(TransferPins.this, "Transfer failed..",
                "Cant Connect to Server", false);
        
    }
	return res;
    }


	
	
	
}
