package start;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's toast, taking a toast made without text (the app sets the text after makeText, as a device allows).
 * Registered for every run in robolectric.properties.
 */
@Implements(Toast.class)
public class ToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // A null text becomes "" so the toast can still be made. The app's later setText supplies
        // the real text.
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
