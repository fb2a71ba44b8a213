package co.ixtatia.www.aladdin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.net.URLEncoder;

/**
 * Shares this app's store link with a referrer whose fourth parameter is sponsor=<idno>, the form
 * RegisterActivity reads back from the install referrer.
 */
public class MyShare extends Activity {

    String idno, link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idno = getIntent().getStringExtra("idno");
        link = "https://play.google.com/store/apps/details?id=" + getPackageName();
        try {
            link += "&referrer=" + URLEncoder.encode(
                    "utm_source=share&utm_medium=app&utm_campaign=member&sponsor=" + idno, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(send, "Share via"));
        finish();
    }
}
