package co.ixtatia.www.aladdin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Manages session
 *
 */

public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "AladdinPref";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    // User id (make variable public to access from outside)
    public static final String KEY_USERID = "userid";

    // User password (make variable public to access from outside)
    public static final String KEY_MPASS = "mpass";

    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * method to create login session
     *
     * @param userid
     * @param mpass
     */

    public void createLoginSession(String userid, String mpass){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing userid in pref
        editor.putString(KEY_USERID, userid);

        // Storing password in pref
        editor.putString(KEY_MPASS, mpass);
        // commit changes
        editor.commit();
    }

    /**
     * method to check Login and redirect users if not logged in
     */

    public void checkLogin(){
        // Check login status
        if(!this.isLoggedIn()){
            // user is not logged in redirect him to Register Activity
            Intent i = new Intent(_context, RegisterActivity.class);

            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starting Register Activity
            _context.startActivity(i);
        }

    }
    /**
     * method to get userinfo
     *
     * @return HashMap containing user information
     */

    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        // user userid
        user.put(KEY_USERID, pref.getString(KEY_USERID, null));

        // user password
        user.put(KEY_MPASS, pref.getString(KEY_MPASS, null));

        // return user
        return user;
    }

    /**
     * method to clear session details
     */

    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Starting Login Activity
        _context.startActivity(i);
    }

    /**
     * Quick check for login
     *
     * @return boolean
     */

    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }
}
