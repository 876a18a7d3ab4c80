// Stand-in for the Toasty library (es.dmoral.toasty, GrenderG/Toasty), written from this
// project's callers. Not the real library: it shows a plain framework Toast.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    private Toasty() {
    }

    /**
     * Builds an "info" toast. The returned Toast is shown by the caller with show(). The stand-in
     * draws no icon, so withIcon has no visible effect.
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
