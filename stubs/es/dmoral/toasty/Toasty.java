// Stand-in for Toasty (not served here): its success and error toasts, as plain Toasts. Like Toasty's
// own text view, it shows a null message as an empty text.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast success(Context context, CharSequence message) {
        return Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message) {
        return Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_LONG);
    }
}
