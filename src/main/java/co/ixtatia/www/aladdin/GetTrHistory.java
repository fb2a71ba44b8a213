package co.ixtatia.www.aladdin;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the E-PIN transfer history for mid in the background and binds it to lv using
 * list_item_3.
 */
class GetTrHistory extends AsyncTask<Void, Void, Void> {

    private Context context;
    private ListView lv;
    String url;
    String mid;
    ArrayList<HashMap<String, String>> contactList;

    JSONArray accounts=null;
    JSONObject c,jsonObj;
    String jdate,pinno,fromid,transferto,jsonStr;

    public GetTrHistory(Context context, ListView lv, String myurl,String mid) {
        this.context = context;
        this.lv = lv;
        this.url=myurl;
        this.mid=mid;

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        contactList = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... arg0) {

        // Creating service handler class instance
        HttpHandler sh = new HttpHandler();

        //Making a request to url and getting response


        jsonStr = sh.makeServiceCall(url,mid);

        if (jsonStr != null) {
            try {
                jsonObj = new JSONObject(jsonStr);
            } catch (Exception e) {
            }

            // Getting JSON Array node
            try {
                accounts = jsonObj.getJSONArray("trhistory");
            } catch (Exception e) {

            }

            // looping through all transfers
            // A reply that is not JSON, or has no "trhistory" array, leaves accounts null: no rows.
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                try {
                    c = accounts.getJSONObject(i);
                } catch (Exception e) {
                }
                try {
                    jdate = c.getString("jdate");
                    pinno = c.getString("pinno");
                    fromid = c.getString("fromid");
                    transferto = c.getString("transferto");


                } catch (Exception e) {
                }
                // adding each child node to HashMap key => value
                HashMap<String, String> contact = new HashMap<>();
                contact.put("jdate", jdate);
                contact.put("pinno", pinno);
                contact.put("fromid", fromid);
                contact.put("transferto", transferto);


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
                R.layout.list_item_3, new String[]{"jdate", "pinno", "fromid", "transferto"}, new int[]{R.id.jdate,
                R.id.pinno, R.id.fromid, R.id.transferto});

        lv.setAdapter(adapter);
    }
}
