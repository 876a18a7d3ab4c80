package cn.hugeterry.updatefun;

import android.content.Context;

/**
 * Stand-in for UpdateFun's UpdateFunGO (cn.hugeterry.updatefun), which no registry serves. The app
 * never calls init, so no update check or download runs, and onStop has nothing to stop.
 */
public class UpdateFunGO {

    public static void onStop(Context context) {
    }
}
