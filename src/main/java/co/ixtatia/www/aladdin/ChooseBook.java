/*
 * Shows a list of books. onCreate fetches books.php for the userid synchronously and fills names
 * and links side by side from the reply's "books" array. It shows the names in a simple list and
 * opens the matching link on tap. A failed request shows an alert and leaves the list empty. A
 * malformed reply ends parsing at the first bad entry and keeps the entries already added.
 */
package co.ixtatia.www.aladdin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the books from books.php; choosing one opens its link.
 */
public class ChooseBook extends Activity {

    AlertDialogManager alert = new AlertDialogManager();
    SessionManager session;

    ListView lv;

    String userid, mystr;
    List<String> names = new ArrayList<String>();
    /**
     * links is read by list position, so it is filled alongside names, one entry per book.
     */
    List<String> links = new ArrayList<String>();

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

        lv = (ListView) findViewById(R.id.list);

        TextView hd = (TextView) findViewById(R.id.heading);

        hd.setText("Read");

        // Only userid is posted; this screen does not read mpass.
        mystr = new HttpHandler().makeServiceCall("https://www.shop-backend.example/android/books.php", userid);

        if (mystr == null) {
            alert.showAlertDialog(ChooseBook.this, "Books", "Cant Connect to Server", false);
        } else {
            try {
                // For example, {"books":[{"name":"A","link":"L"}]} yields names ["A"] and links
                // ["L"].
                JSONArray books = new JSONObject(mystr).getJSONArray("books");
                for (int i = 0; i < books.length(); i++) {
                    JSONObject b = books.getJSONObject(i);
                    names.add(b.getString("name"));
                    links.add(b.getString("link"));
                }
            } catch (Exception e) {
            }
        }

        // The adapter is set even after a failure, so the page then shows an empty list.
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ACTION_VIEW hands the parsed uri to whichever app handles its scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position))));
            }
        });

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
