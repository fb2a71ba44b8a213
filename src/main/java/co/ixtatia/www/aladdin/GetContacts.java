/*
 * Fetches the member's account entries with HttpHandler.makeServiceCall1, using url, mid and
 * mpass, and lists them in a ListView. onPreExecute starts an empty list, and doInBackground turns
 * each element of the reply's "accounts" array into a map of epoints, source, jdate and balance.
 * onPostExecute binds that list to list_item through a SimpleAdapter. Only the background step
 * fills the list, and AsyncTask runs onPostExecute after it, on the UI thread.
 */
package co.ixtatia.www.aladdin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class GetContacts extends AsyncTask<Void, Void, Void> {

    private Context context;
    private ListView lv;
    String url,mpass;
    String mid;
    String mystr;
    ArrayList<HashMap<String, String>> contactList;
    private static final String TAG = HttpHandler.class.getSimpleName();

    JSONArray accounts=null;
    JSONObject c,jsonObj;
    String epoints,source,jdate,balance,jsonStr;

    /**
     * context and lv are used only in onPostExecute; url, mid and password go unchanged to
     * makeServiceCall1.
     */
    public GetContacts(Context context, ListView lv, String myurl,String mid,String password) {
        this.context = context;
        this.lv = lv;
        this.url=myurl;
        this.mid=mid;
        this.mpass=password;

    }



    ProgressDialog pDialog;



    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A fresh list per run, created before doInBackground fills it.
        contactList = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... arg0) {

        // Creating service handler class instance
        HttpHandler sh = new HttpHandler();

        //Making a request to url and getting response


        jsonStr = sh.makeServiceCall1(url,mid,mpass);

        // A null reply leaves the list empty, so the adapter shows no rows.
        if (jsonStr != null) {
            try {
                jsonObj = new JSONObject(jsonStr);
            } catch (Exception e) {
            }

            // Getting JSON Array node
            try {
                accounts = jsonObj.getJSONArray("accounts");
            } catch (Exception e) {

            }

            // looping through all account entries
            // A reply that is not JSON, or has no "accounts" array, leaves accounts null: no rows.
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                try {
                    c = accounts.getJSONObject(i);
                } catch (Exception e) {
                }
                // A missing key stops the reads, so that field and those after it keep the
                // previous entry's values. Example: an entry without "jdate" shows the previous
                // jdate and balance.
                try {
                    epoints = c.getString("epoints");
                    source = c.getString("source");
                    jdate = c.getString("jdate");
                    balance = c.getString("balance");


                } catch (Exception e) {
                }
                // adding each child node to HashMap key => value
                HashMap<String, String> contact = new HashMap<>();
                contact.put("epoints", epoints);
                contact.put("source", source);
                contact.put("jdate", jdate);
                contact.put("balance", balance);


                // adding entry to the list
                contactList.add(contact);

            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        /**
         * Updating parsed JSON data into ListView
         * */
        ListAdapter adapter = new SimpleAdapter(
                context, contactList,
                R.layout.list_item, new String[]{"epoints", "source", "jdate", "balance"}, new int[]{R.id.epoints,
                R.id.fromid, R.id.jdate, R.id.balance});

        lv.setAdapter(adapter);
    }
}
