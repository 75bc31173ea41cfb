/*
 * Builds and shows themed alert dialogs through static show variants. Each variant first dismisses
 * the dialog held in the shared static field and then stores its new one there, so only one dialog
 * is tracked at a time. Every variant gets its builder from getAlertBuilder, which picks the
 * context and a platform dialog theme; the variants differ in their buttons and in whether the
 * dialog can be cancelled.
 */
package com.telrorex.dials.view.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.TextView;

import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.view.activities.ITunesLoginActivity;

import org.apache.commons.lang.StringUtils;

public class DialsAlertDialog {

    private static final String TAG = DialsAlertDialog.class.getSimpleName();
    private static final boolean DBG = false;
    private static TextView header, messagetxt;
    private static Button yes, no;
    /**
     * Holds the most recently created dialog; each show variant dismisses it before replacing it,
     * and dismiss() sets it back to null.
     */
    public static AlertDialog dialog;
    /**
     * Set by the show() variants that take fromActivity, for their own builder; every other
     * builder takes the context it is given.
     */
    private static boolean mfromActivity = true;


    public static void show(final Context context, String title, String message, String firstButtonString, final String secondButtonString) {
        try {
            if (null != dialog) {
                dialog.dismiss();
            }
            AlertDialog.Builder builder = getAlertBuilder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(firstButtonString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The negative button casts the given context to ITunesLoginActivity when clicked, so
            // this variant needs that activity as its context; the click runs after this method
            // returns, outside its try block.
            builder.setNegativeButton(secondButtonString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((ITunesLoginActivity) context).callWebView();
                    dialog.dismiss();
                }
            });

            dialog = builder.create();
            dialog.show();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }catch (Exception ex){
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * When Update is true the single button opens link with an ACTION_VIEW intent started from
     * context before dismissing; when false it only dismisses.
     */
    public static void show(final Context context, String title, String message, String firstButtonString, final String link, final boolean Update, boolean fromActivity) {

        if (null != dialog) {
            dialog.dismiss();
        }
        // The flag is set only for this one builder call and restored at once, because
        // getAlertBuilder reads it and every other caller expects its own context to be used.
        mfromActivity = fromActivity;
        AlertDialog.Builder builder = getAlertBuilder(context);
        mfromActivity = true;
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(firstButtonString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Update) {
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Returns the created dialog to the caller. With a listener, the first button runs it and a
     * second button only dismisses; with a null listener there is a single dismiss-only button and
     * secondButtonString is not shown.
     */
    public static AlertDialog show(final Context context, String title, String message, String firstButtonString, String secondButtonString, DialogInterface.OnClickListener buttonOnClickListner, boolean fromActivity) {

        if (null != dialog) {
            dialog.dismiss();
        }
        mfromActivity = fromActivity;
        AlertDialog.Builder builder = getAlertBuilder(context);
        mfromActivity = true;
        builder.setTitle(title);
        builder.setMessage(message);
        if (buttonOnClickListner != null) {
            builder.setPositiveButton(firstButtonString, buttonOnClickListner);
            builder.setNegativeButton(secondButtonString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(firstButtonString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Back presses and outside touches do not close this dialog, and the positive button appears
     * only when its text is non-empty and a listener is given; without both the dialog has no
     * button and stays up until dismiss() or another show call removes it.
     */
    public static void showDialog(Context context, String title, String message, String firstButtonString, DialogInterface.OnClickListener buttonOnClickListner) {
        if (null != dialog) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = getAlertBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (StringUtils.isNotEmpty(firstButtonString) && buttonOnClickListner != null) {
            builder.setPositiveButton(firstButtonString, buttonOnClickListner);
        }
        dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The positive button uses the same text-and-listener condition as showDialog, while the
     * dismiss-only negative button is always added, so this dialog can always be closed.
     */
    public static void show(Context context, String title, String message, String firstButtonString, String secondButtonString, DialogInterface.OnClickListener buttonOnClickListner, int dialogLayout) {

        if (null != dialog) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = getAlertBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (StringUtils.isNotEmpty(firstButtonString) && buttonOnClickListner != null) {
            builder.setPositiveButton(firstButtonString, buttonOnClickListner);
        }
        builder.setNegativeButton(secondButtonString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    @NonNull
    public static AlertDialog.Builder getAlertBuilder(Context context) {
        AlertDialog.Builder builder;
        Context mApplication = null;
        // With the flag false, context must be the DialsApplication, and its current activity
        // supplies the window the dialog is shown in.
        if (mfromActivity) {
            mApplication = context;
        } else {
            mApplication = ((DialsApplication) context).getCurrentActivity();
        }
        // API 22 (Lollipop MR1) and later get the device-default light alert theme; older versions
        // get the Holo light dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ContextThemeWrapper ctx = new ContextThemeWrapper(mApplication, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            builder = new AlertDialog.Builder(ctx);
        } else {
            ContextThemeWrapper ctx = new ContextThemeWrapper(mApplication, android.R.style.Theme_Holo_Light_Dialog);
            builder = new AlertDialog.Builder(ctx);
        }

        return builder;
    }

    /**
     * Acts on the static field: it is cleared only when the dialog is showing, so a dialog that
     * was created but is no longer showing stays referenced.
     */
    public void dismiss() {
        try {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }catch (Exception ex){
        LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
    }

}
