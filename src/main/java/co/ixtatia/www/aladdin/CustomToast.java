package co.ixtatia.www.aladdin;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Shows a message near the top of the screen the view belongs to.
 */
public class CustomToast {

    public void Show_Toast(Context context, View view, String error) {
        Toast toast = Toast.makeText(context, error, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, view.getHeight() / 8);
        toast.show();
    }
}
