/*
 * Fetches a product list from a server when the screen is created and shows it as a two-column
 * grid of cards. onCreate posts a form body, reads the whole reply into mystr, parses its
 * "allproducts" array into ShopProduct objects held in productList, and only then calls
 * initComponent to bind that list to the RecyclerView. The toolbar is set up afterwards whether or
 * not the request worked. Tapping a card opens OrderProduct with that product's serial, price and
 * name, while a card's menu action only shows a Snackbar.
 */
package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowProducts extends AppCompatActivity {

    /**
     * Root view used as the anchor for the Snackbar shown from a card's menu.
     */
    private View parent_view;

    private RecyclerView recyclerView;
    private AdapterGridShopProductCard mAdapter;

    /**
     * Parse state for the reply; jsonProduct is reused by every loop iteration in onCreate.
     */
    JSONArray products;
    JSONObject jsonProduct;
    JSONObject jsonObj;
    /**
     * Created at declaration, so it is never null; onCreate fills it once and the same list is
     * handed to the adapter.
     */
    private List<ShopProduct> productList = new ArrayList<ShopProduct>();


    /**
     * Stays null when the request throws, which is what makes onCreate skip building the grid.
     */
    String mystr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_product_grid);
        parent_view = findViewById(R.id.parent_view);
        // The request below runs on the main thread, as in the other screens.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Pairs are appended with a leading separator, so the body becomes "&userid=" followed by
        // the encoded id.
        String data = "";
        StringBuilder sb = new StringBuilder();


        try {

            URL url = new URL("https://www.shop-backend.example/android/showproducts.php");
            URLConnection conn = url.openConnection();
            // With output enabled, getOutputStream sends the body as an HTTP POST.
            conn.setDoOutput(true);
            String userid="uuu";
            data += "&" + URLEncoder.encode("userid", "UTF-8") + "="
                    + URLEncoder.encode(userid, "UTF-8");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            // Reading the input stream waits for the server's reply; lines are joined without line
            // breaks, which JSON parsing does not need.
            InputStream inputStream = new BufferedInputStream(conn.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine = "";

            while ((inputLine = reader.readLine()) != null) {
                sb.append(inputLine);
            }

            mystr = sb.toString();

            inputStream.close();

        } catch (Exception e) {
            // On any failure the dialog is shown and mystr stays null, so no grid is built but the
            // toolbar still is.
            new AlertDialogManager().showAlertDialog(this, "Failure !", "Unable to Connect To Server", false);
        }


        if(mystr != null)
        {

            try {
                // If the reply is not a JSON object, jsonObj stays null; the next lookup then
                // throws, is caught, and products stays null, so the loop runs zero times.
                jsonObj = new JSONObject(mystr);
            } catch (Exception e) {
            }

            try {
                products = jsonObj.getJSONArray("allproducts");
            } catch (Exception e) {
            }



            // The null check covers both a malformed reply and a missing "allproducts" key.
            for (int i = 0; products != null && i < products.length(); i++) {

                try {
                    jsonProduct = products.getJSONObject(i);

                }
                catch (Exception e)
                { }
                // A product missing any of name, serial, price or pdetails throws before it is
                // added, so it is dropped and the loop goes on.
                try {
                    ShopProduct obj = new ShopProduct();

                    obj.setTitle(jsonProduct.getString("name"));
                    obj.setTeam(jsonProduct.getString("serial"));
                    obj.setPrice(jsonProduct.getString("price"));
                    obj.setPdetails(jsonProduct.getString("pdetails"));
                    // The serial names the image, e.g. serial "A12" gives a URL ending in
                    // "/products/A12.png".
                    obj.setImgurl("https://www.shop-backend.example/products/"+jsonProduct.getString("serial")+".png");
                    productList.add(obj);
                }
                catch(Exception ex)
                {

                }
            }


            // Runs whenever a reply arrived, even if no product parsed; the grid is then empty.
            initComponent();


        }



        // toolbar and system bar colour
        initToolbar();


    }


    /**
     * Makes the toolbar the action bar with a menu icon, the title "Products" and the up
     * affordance, then colours the system bar.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Products");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);

    }

    /**
     * Builds a two-column grid spaced 8dp apart including the outer edges; fixed size tells the
     * RecyclerView that adapter changes do not resize it, and nested scrolling is turned off for
     * the list.
     */
    private void initComponent() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, Tools.dpToPx(this, 8), true));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        //set data and list adapter
        mAdapter = new AdapterGridShopProductCard(this, productList);
        recyclerView.setAdapter(mAdapter);

        // on item list clicked
        mAdapter.setOnItemClickListener(new AdapterGridShopProductCard.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ShopProduct obj, int position) {

                // The serial travels under the key "team"; pdetails and the image URL are not
                // passed on.
                Intent intent = new Intent(getApplicationContext(),OrderProduct.class);
                intent.putExtra("team", obj.team);
                intent.putExtra("price", obj.price);
                intent.putExtra("name",obj.title);
                startActivity(intent);

            }
        });

        // on more button click
        mAdapter.setOnMoreButtonClickListener(new AdapterGridShopProductCard.OnMoreButtonClickListener() {
            @Override
            public void onItemClick(View view, ShopProduct obj, MenuItem item) {
                // The message joins the product title and the chosen menu item's title, e.g. "Shoe
                // (Share) clicked".
                Snackbar.make(parent_view, obj.title + " (" + item.getTitle() + ") clicked", Snackbar.LENGTH_SHORT).show();
            }
        });

    }

}
