package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.widget.Toast;

/**
 * The SDK's toast: a plain Toast, placed by gravity when one is given.
 */
public class NXToast {

    /** duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1); gravity 0 keeps the default place. */
    public static Toast makeText(Context context, String text, int duration, int gravity) {
        Toast toast = Toast.makeText(context, text, duration);
        if (gravity != 0) {
            toast.setGravity(gravity, 0, 0);
        }
        return toast;
    }
}
