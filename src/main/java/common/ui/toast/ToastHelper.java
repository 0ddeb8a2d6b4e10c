package common.ui.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Error and warning toasts; the caller shows the returned Toast.
 */
public class ToastHelper {
    public static Toast error(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
