/*
 * Reads the user id from the session after checkLogin and renders it, with no network call, into a
 * text view and a 400 by 400 pixel QR bitmap. Encoding errors are only printed, and the image view
 * then keeps whatever the layout gave it. The floating button returns to the dashboard.
 */
package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.HashMap;

/**
 * Shows the member's own id as text and as the QR code that SendPoints scans.
 */
public class ReceivePoints extends AppCompatActivity {

    SessionManager session;
    String userid;
    TextView txtUserid;
    ImageView imgQr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();

        HashMap<String, String> user = session.getUserDetails();
        // The id is read with the session's key constant, the same key the other screens read as
        // "userid".
        userid = user.get(SessionManager.KEY_USERID);

        txtUserid = (TextView) findViewById(R.id.txtUserid);
        imgQr = (ImageView) findViewById(R.id.imgQr);
        txtUserid.setText(userid);
        try {
            // The QR payload is the bare userid string with nothing added, so a scanner reads back
            // exactly the text shown above it.
            imgQr.setImageBitmap(new BarcodeEncoder().encodeBitmap(userid, BarcodeFormat.QR_CODE, 400, 400));
        } catch (Exception e) {
            e.printStackTrace();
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
