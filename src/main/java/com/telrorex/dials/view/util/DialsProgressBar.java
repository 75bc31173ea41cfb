package com.telrorex.dials.view.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.telrorex.dials.R;

/**
 * Description : DialsProgressBar class is used to show progress dialog.
 * <p/>
 * This class shows progress dialog by showProgressDialog method. It shows
 * progress dialog until some task complete. And dismiss by dismissProgressDialog
 * method.
 */
public class DialsProgressBar {

    private static final String TAG = DialsProgressBar.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * One shared dialog for the whole app. Only one can be shown at a time.
     */
    private static ProgressDialog progressDialog;

    /**
     * Method to show progress dialog for the running tasks
     *
     * @param context
     * @param message Message to show in the progress dialog
     */

    public static void showProgressDialog(Context context, String title, String message) {
        try {
            // A dialog is created only when none exists. A non-null dialog that is no longer
            // showing blocks new ones until dismissProgressDialog() clears it.
            if ((progressDialog == null || !progressDialog.isShowing())) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context,R.style.Transparent);
                    progressDialog.setMessage(message);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Set after show() because ProgressDialog installs its own content when first
                    // shown, which would replace a layout set earlier.
                    progressDialog.setContentView(R.layout.dials_progress_layout);
                }
            }
        }catch (Exception ex){
            // Resetting after a failure lets the next call try again.
            dismissProgressDialog();
        LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
    }

    public static Boolean isRunning() {
        Boolean progressRunning=false;
        try {
            progressRunning = progressDialog != null && progressDialog.isShowing();
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
        return progressRunning;
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Clearing the reference lets the next showProgressDialog() create a fresh dialog.
                progressDialog = null;
            }
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
    }
}
