// Stand-in for the Play Store's install-referrer service, a device service that can't be had here.
// It puts a store package on the Robolectric device and answers the install-referrer client's bind
// with a binder that hands back the referrer string it was given.
package playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class PlayStoreReferrer extends IGetInstallReferrerService.Stub {

    private static final String STORE = "com.android.vending";
    private static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";

    private final String referrer;

    private PlayStoreReferrer(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        long now = System.currentTimeMillis() / 1000;
        details.putLong("referrer_click_timestamp_seconds", now);
        details.putLong("install_begin_timestamp_seconds", now);
        return details;
    }

    /** Installs the store package and its referrer service, which will answer with referrer. */
    public static void install(Application app, String referrer) {
        PackageInfo store = new PackageInfo();
        store.packageName = STORE;
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = STORE;
        shadowOf(app.getPackageManager()).installPackage(store);

        ComponentName service = new ComponentName(STORE,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new PlayStoreReferrer(referrer));
    }
}
