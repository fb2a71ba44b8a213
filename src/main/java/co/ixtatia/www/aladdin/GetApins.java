/*
 * Fetches the member's active pins with HttpHandler.makeServiceCall1 and shows them in a ListView.
 * onPreExecute starts an empty list, and doInBackground turns each element of the reply's
 * "activepins" array into a map keyed jdate, pinno and amount. onPostExecute then binds that list
 * to list_item_4 through a SimpleAdapter. Only the background step fills the list, and AsyncTask
 * runs onPostExecute after it, on the UI thread.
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

class GetApins extends AsyncTask<Void, Void, Void> {

    private Context context;
    private ListView lv;
    String url,mpass;
    String mid;
    String mystr;
    ArrayList<HashMap<String, String>> contactList;
    private static final String TAG = HttpHandler.class.getSimpleName();

    JSONArray accounts=null;
    JSONObject c,jsonObj;
    String jdate,pinno,amount,jsonStr,sponsor,pending,mdate;

    /**
     * context and lv are used only in onPostExecute; url, mid and password go unchanged to
     * makeServiceCall1.
     */
    public GetApins(Context context, ListView lv, String myurl,String mid,String password) {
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
                accounts = jsonObj.getJSONArray("activepins");
            } catch (Exception e) {

            }

            // looping through all active pins
            // A reply that is not JSON, or has no "activepins" array, leaves accounts null: no rows.
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                try {
                    c = accounts.getJSONObject(i);
                } catch (Exception e) {
                }
                // A missing key keeps the values from the previous element. Example: if the second
                // pin has no "amount", its row shows the first pin's amount.
                try {
                    jdate = c.getString("jdate");
                    pinno = c.getString("pinno");
                    amount = c.getString("amount");


                } catch (Exception e) {
                }
                // adding each child node to HashMap key => value
                HashMap<String, String> contact = new HashMap<>();
                // These keys must match the from array in onPostExecute, or the row's view stays
                // blank.
                contact.put("jdate", jdate);
                contact.put("pinno", pinno);
                contact.put("amount", amount);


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
                R.layout.list_item_4, new String[]{"jdate", "pinno", "amount"}, new int[]{R.id.jdate,
                R.id.pinno, R.id.amount});

        lv.setAdapter(adapter);
    }
}
