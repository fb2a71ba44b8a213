/*
 * Shows a logged-in member's account summary and sends drawer choices on to the app's other
 * screens. onCreate reads userid and mpass from the session. A null, "0" or " " userid opens
 * LoginActivity. Otherwise getDetails posts the credentials, and the first object of the reply's
 * "details" array fills the fields, which are copied into the layout and drawer header. hideItems
 * then trims the drawer menu by the entry value, and a server version above the installed
 * versionCode opens the store page through updateapp.
 */
package co.ixtatia.www.aladdin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the drawer's item listener in onCreate, so every drawer tap reaches
 * onNavigationItemSelected.
 */
public class DashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * tname and tmail live in the drawer header; the rest come from activity_dashboard, and all
     * are bound only when getDetails returned a body.
     */
    TextView tname, tmail, txtBalance,txtName,txtSumcom,txtSpent,txtMtype,txtMobile,txtJdate,txtAdate,txtPdate,txtEmail;
    FloatingActionButton btnwithdraw,btnbene,btnprojectiion,btncallus,btnupdate,btnproducts,btnterms,btnshare,btnchange,btncwallet,btnpwallet,
            btnaddmoney,btnreceipt,btnsendmoney,btnlogout,btnsender,btnpwithdraw;
    /**
     * Strings filled from the first object of the reply's "details" array; userid and mpass come
     * from the session instead.
     */
    String mobile,name,sumwith,sumcom,spent,jdate,adate,pdate,userid,cwallet,iwallet,idno,mpass,jsonStr,email,status,gdate;
    JSONObject jsonObj,c;
    JSONArray details;
    /**
     * serverversion comes from the reply's "version" and stays 0 if it is not read; currentversion
     * is the installed versionCode.
     */
    int serverversion,currentversion;
    String sversion;
    MenuItem myitem;
    /**
     * False when the session userid is null, "0" or " "; it chooses between loading the dashboard
     * and going to login.
     */
    Boolean myflag;
    SessionManager session;
    AlertDialogManager alert = new AlertDialogManager();
    String mtype;
    /**
     * Account tier from the reply's "entry"; it stays 0 when the reads stop before it, and
     * hideItems uses it to trim the drawer.
     */
    int entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The session must exist before checkLogin and getUserDetails below use it.
        session = new SessionManager(getApplicationContext());
        // Allow network calls on the main thread

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);

        session.checkLogin();
        // userid is overwritten by the session value next; mtype keeps "2" unless the reply's
        // reads get as far as "mtype".
        userid="0";
        mtype="2";

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        userid = user.get("userid");
        mpass = user.get("mpass");
        try
        {
            // A null userid throws from compareTo, and the catch turns that into false, so a
            // missing id goes to login just like "0" or " ".
            if (userid.compareTo("0") == 0 || userid.compareTo(" ") == 0)
                myflag = false;
            else
                myflag = true;
        }
        catch(Exception e){myflag=false;}

        if((myflag))
        {
            // Blocking request that returns the whole response body, or null on failure.
            jsonStr=getDetails(userid,mpass);

            if (jsonStr != null) {
                try {

                    // A body that is not JSON leaves jsonObj null, so getJSONArray below throws
                    // and is caught, and each later step fails in turn, leaving the fields unset.
                    jsonObj = new JSONObject(jsonStr);
                } catch (Exception e) {
                }

                // Getting JSON Array node
                try {
                    details = jsonObj.getJSONArray("details");
                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {
                    // Only the first element is used; an empty or missing array throws here and c
                    // stays null.
                    c = details.getJSONObject(0);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // The reads stop at the first missing or mistyped key, so every field after it
                // keeps its earlier value. Example: a reply without "status" leaves entry 0 and
                // mtype "2", so hideItems hides six drawer items.
                try {
                    cwallet = c.getString("cwallet");
                    name = c.getString("name");
                    idno = c.getString("idno");
                    email = c.getString("email");
                    serverversion = c.getInt("version");
                    status = c.getString("status");
                    entry = c.getInt("entry");
                    mtype=c.getString("mtype");
                    mobile=c.getString("mobile");
                    sumwith=c.getString("sumwith");
                    sumcom=c.getString("sumcom");
                    spent=c.getString("spent");
                    jdate=c.getString("jdate");
                    adate=c.getString("adate");
                    pdate=c.getString("pdate");


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The layout is set only once a body arrived, so a failed request leaves the
                // activity with no content view, only the alert.
                setContentView(R.layout.activity_dashboard);
                // Needs the content view just set, for nav_view, and the parsed entry value.
                hideItems();
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setTitle("Aladdin Member Dashboard");
                setSupportActionBar(toolbar);

                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                View headerview = navigationView.getHeaderView(0);

                tname = (TextView) headerview.findViewById(R.id.logname);
                tmail = (TextView) headerview.findViewById(R.id.email);

                txtBalance = (TextView) findViewById(R.id.txtBalance);
                txtName = (TextView) findViewById(R.id.txtName);
                txtSumcom = (TextView) findViewById(R.id.txtSumcom);
                txtSpent = (TextView) findViewById(R.id.txtSpent);
                txtMtype=(TextView) findViewById(R.id.txtMtype);
                txtMobile=(TextView) findViewById(R.id.txtMobile);
                txtJdate=(TextView) findViewById(R.id.txtJdate);
                txtAdate=(TextView) findViewById(R.id.txtAdate);
                txtPdate=(TextView) findViewById(R.id.txtPdate);
                txtEmail=(TextView) findViewById(R.id.txtEmail);


                tname.setText(name);
                // tmail, found by R.id.email, is given idno; the email field goes to txtEmail
                // below.
                tmail.setText(idno);
                txtBalance.setText(cwallet);
                txtName.setText(name);
                txtSumcom.setText(sumcom);
                txtSpent.setText(spent);
                txtMtype.setText(mtype);
                txtMobile.setText(mobile);
                txtJdate.setText(jdate);
                txtAdate.setText(adate);
                txtPdate.setText(pdate);
                txtEmail.setText(email);

                // The toggle ties the toolbar's home button to the drawer, and syncState sets its
                // icon to the drawer's current state.
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                toggle.syncState();

                navigationView.setNavigationItemSelectedListener(this);
            }
            else
                alert.showAlertDialog(DashboardActivity.this, "Failure !", "Unable to Connect To Server", false);

            // Runs whether or not the details loaded; with no reply serverversion is still 0, so
            // no update is offered.
            try {
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        this.getPackageName(), 0);
                currentversion = info.versionCode;

            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            }


            // Example: server version 12 against installed 11 opens the store page; an equal or
            // lower server version does nothing.
            if(serverversion > currentversion)
                updateapp();
        }
        else {

            // Not logged in, so hand over to the login screen and leave no empty dashboard behind.
            Intent loginregister = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(loginregister);
            finish();
        }

    }

    /**
     * Tries the market: scheme first and falls back to the web store address when no activity
     * handles that scheme.
     */
    private void updateapp()
    {

        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // There is no drawer when the details failed to load and no layout was set.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the toolbar shows no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each listed drawer id starts its matching activity; an id not listed starts nothing but
        // still closes the drawer.
        if (id == R.id.btn_change) {
            Intent myi=new Intent(getApplicationContext(),ChangePassword.class);
            startActivity(myi);

        } else if (id == R.id.btn_activate) {
            Intent myi=new Intent(getApplicationContext(),ActivateUser.class);
            startActivity(myi);
        } else if (id == R.id.btn_upgrade) {
            Intent myi=new Intent(getApplicationContext(),UpgradeGold.class);
            startActivity(myi);
        } else if (id == R.id.btn_product) {
            Intent myi=new Intent(getApplicationContext(),ShowProducts.class);
            startActivity(myi);
        } else if (id == R.id.btn_accounts) {

            Intent myi=new Intent(getApplicationContext(),AllAccounts.class);
            startActivity(myi);
        } else if (id == R.id.btn_receive) {
            Intent myi=new Intent(getApplicationContext(),ReceivePoints.class);
            startActivity(myi);
        } else if (id == R.id.btn_send) {
            Intent myi=new Intent(getApplicationContext(),SendPoints.class);
            startActivity(myi);
        } else if (id == R.id.btn_logout) {

            // The session is cleared before the login screen opens.
            session.logoutUser();
            Intent myi=new Intent(getApplicationContext(),LoginActivity.class);
            startActivity(myi);
        } else if (id == R.id.btn_share) {
            Intent myi=new Intent(getApplicationContext(),MyShare.class);
            // MyShare receives the session userid under the key "idno".
            myi.putExtra("idno",userid );
            startActivity(myi);

        } else if (id == R.id.btn_team) {

            Intent myi=new Intent(getApplicationContext(),ChooseLevel.class);
            startActivity(myi);
        } else if(id == R.id.btn_utility){
            Intent myi=new Intent(getApplicationContext(),PayUtility.class);
            startActivity(myi);
        }else if(id == R.id.btn_mobile){
            Intent myi=new Intent(getApplicationContext(),PayMobile.class);
            startActivity(myi);
        }else if(id == R.id.btn_history){
            Intent myi=new Intent(getApplicationContext(),PaymentHistory.class);
            startActivity(myi);
        }else if(id == R.id.btn_withdraw){
            Intent myi=new Intent(getApplicationContext(),Withdraw.class);
            startActivity(myi);
        }else if(id == R.id.btn_profile){
            Intent myi=new Intent(getApplicationContext(),Profile.class);
            startActivity(myi);
        } else if(id == R.id.btn_read){
            Intent myi=new Intent(getApplicationContext(),ChooseBook.class);
            startActivity(myi);
        }else if(id == R.id.btn_tokens){
            Intent myi=new Intent(getApplicationContext(),ActivePins.class);
            startActivity(myi);
        }else if(id == R.id.used_tokens){
            Intent myi=new Intent(getApplicationContext(),UsedPins.class);
            startActivity(myi);
        }else if(id == R.id.btn_transfer){
            Intent myi=new Intent(getApplicationContext(),TransferPins.class);
            startActivity(myi);
        }else if(id == R.id.btn_token_history){
            Intent myi=new Intent(getApplicationContext(),PinHistory.class);
            startActivity(myi);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes after every selection, and returning true marks the tapped item as
        // selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;

    }

    /**
     * Posts userid and mpass form-encoded and returns the whole response body as one string.
     * Returns null if the request or the read fails.
     */
    public String getDetails(String mid,String mpass)
    {

        StringBuilder sb = new StringBuilder();
        String mystr="";

        try {


            // Defined URL  where to send data
            URL url = new URL("https://www.memberportal.example/android/getbalance.php");
            URLConnection con = url.openConnection();
            // The body is userid=…&mpass=…, with names and values URL-encoded as UTF-8; enabling
            // output makes the connection send it as a POST.
            con.setDoOutput(true);
            // Get the output stream of Connection
            // Write Request to output stream to server.
            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(mid, "UTF-8");
            data += "&" + URLEncoder.encode("mpass", "UTF-8") + "=" + URLEncoder.encode(mpass, "UTF-8");

            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(data);
            // Flushing pushes the body out before getInputStream waits for the reply.
            wr.flush();

            // Now read data from server
            InputStream in = new BufferedInputStream(con.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            // readLine drops line breaks, so a reply split over lines arrives joined, e.g. {"a":
            // and 1} become {"a":1}.
            String line;
            // read line by line
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line);
            }
            // Append Server Response To Content String
            mystr = sb.toString();
            in.close();
        } catch (Exception e) {
            mystr = null;

        }
        // A failure yields null, and the exception is dropped.
        return mystr;
    }

    private void hideItems() {

        // Must run after setContentView, since nav_view comes from activity_dashboard.
        NavigationView nav = findViewById(R.id.nav_view);
        Menu m = nav.getMenu();

        // entry 0 hides six items, 1 hides activate, send and withdraw, and 2 or 3 hide only
        // upgrade; any other value leaves the full menu.
        if (entry == 0) {
            m.findItem(R.id.btn_upgrade).setVisible(false);
            m.findItem(R.id.btn_read).setVisible(false);
            m.findItem(R.id.btn_send).setVisible(false);
            m.findItem(R.id.btn_team).setVisible(false);
            m.findItem(R.id.btn_share).setVisible(false);
            m.findItem(R.id.btn_withdraw).setVisible(false);
        } else if (entry == 1) {
            m.findItem(R.id.btn_activate).setVisible(false);
            m.findItem(R.id.btn_send).setVisible(false);
            m.findItem(R.id.btn_withdraw).setVisible(false);
        }else if(entry==2){
            m.findItem(R.id.btn_upgrade).setVisible(false);
        }else if(entry==3){
            m.findItem(R.id.btn_upgrade).setVisible(false);
        }


    }
}
