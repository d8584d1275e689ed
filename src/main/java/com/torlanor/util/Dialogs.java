package com.torlanor.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** The one progress dialog shown while a request runs. */
public class Dialogs {

    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message) {
        hideProgressDialog(null);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Hidden after every response, shown or not, so it is safe with no dialog or a finished activity. */
    public static void hideProgressDialog(Activity activity) {
        if (progressDialog == null) {
            return;
        }
        try {
            if (progressDialog.isShowing() && (activity == null || !activity.isFinishing())) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // the window is already gone
        }
        progressDialog = null;
    }
}
