/*
 * Fetches the member's downline with HttpHandler.makeServiceCall, which takes only url and mid,
 * and lists it in a ListView. onPreExecute starts an empty list, and doInBackground turns each
 * element of the reply's "members" array into a map of name, idno, level and sponsor.
 * onPostExecute binds that list to list_item1 through a SimpleAdapter. Only the background step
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

class GetDowns extends AsyncTask<Void, Void, Void> {

    private Context context;
    private ListView lv;
    String url;
    String mid;
    String mystr;
    ArrayList<HashMap<String, String>> contactList;
    private static final String TAG = HttpHandler.class.getSimpleName();

    JSONArray accounts=null;
    JSONObject c,jsonObj;
    String name,idno,level,balance,jsonStr,sponsor;

    /**
     * No password is taken; url and mid go unchanged to makeServiceCall.
     */
    public GetDowns(Context context, ListView lv, String myurl,String mid) {
        this.context = context;
        this.lv = lv;
        this.url=myurl;
        this.mid=mid;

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


        jsonStr = sh.makeServiceCall(url,mid);

        // A null reply leaves the list empty, so the adapter shows no rows.
        if (jsonStr != null) {
            try {
                jsonObj = new JSONObject(jsonStr);
            } catch (Exception e) {
            }

            // Getting JSON Array node
            try {
                accounts = jsonObj.getJSONArray("members");
            } catch (Exception e) {

            }

            // looping through all members
            // A reply that is not JSON, or has no "members" array, leaves accounts null: no rows.
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                try {
                    c = accounts.getJSONObject(i);
                } catch (Exception e) {
                }
                // A missing key stops the reads, so that field and those after it keep the
                // previous member's values. Example: a member without "level" shows the previous
                // member's level and sponsor.
                try {
                    name = c.getString("name");
                    idno = c.getString("idno");
                    level = c.getString("level");
                    sponsor = c.getString("sponsor");


                } catch (Exception e) {
                }
                // adding each child node to HashMap key => value
                HashMap<String, String> contact = new HashMap<>();
                // These keys must match the from array in onPostExecute, or the row's view stays
                // blank.
                contact.put("name", name);
                contact.put("idno", idno);
                contact.put("level", level);
                contact.put("sponsor", sponsor);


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
                R.layout.list_item1, new String[]{"name", "idno", "level", "sponsor"}, new int[]{R.id.name,
                R.id.idno, R.id.level, R.id.sponsor});

        lv.setAdapter(adapter);
    }
}
