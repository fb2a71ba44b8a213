/*
 * Holds static helpers for activities. One paints the status bar in the theme's colorPrimaryDark,
 * and the other converts density-independent pixels to whole pixels for the current screen.
 */
package co.ixtatia.www.aladdin;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class Tools {

    public static void setSystemBarColor(Activity act) {
        // The window must draw the system bar backgrounds itself for the status bar colour set
        // next to take effect.
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        act.getWindow().setStatusBarColor(ContextCompat.getColor(act, R.color.colorPrimaryDark));
    }

    public static int dpToPx(Context c, int dp) {
        // The result is rounded to the nearest pixel, so 10 dp at density 2.0 gives 20 px, and 3
        // dp at density 1.5 gives 4.5, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics()));
    }
}
