package com.telrorex.dials.view.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrorex.dials.R;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;

/**
 * Lists the attendees of a call, one "name  -  number" entry a row, and calls the number of the
 * row that is tapped. Holds one shared static dialog; show() dismisses the previous one.
 */
public class DialsContactAlertDialog {

    private static final String TAG = DialsContactAlertDialog.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * Separates the name from the number in each entry, as MainDial builds them.
     */
    static final String SEPARATOR = "  -  ";

    public static AlertDialog dialog;

    /**
     * Shows the list. A blank title, message or first button string leaves that part out; the
     * second button string labels the cancel button.
     *
     * @param contacts entries of the form "name  -  number"
     */
    public static void show(final Context context, String title, String message, String firstButtonString,
                            String secondButtonString, ArrayList<String> contacts) {
        try {
            if (null != dialog) {
                dialog.dismiss();
            }
            AlertDialog.Builder builder = DialsAlertDialog.getAlertBuilder(context);
            Context themed = builder.getContext();
            if (StringUtils.isNotBlank(title)) {
                builder.setTitle(title);
            }
            if (StringUtils.isNotBlank(message)) {
                builder.setMessage(message);
            }

            View view = LayoutInflater.from(themed).inflate(R.layout.attendee_contact_list_fragment, null);
            ListView list = (ListView) view.findViewById(R.id.attendee_contact_lv);
            list.setAdapter(new ArrayAdapter<String>(themed, R.layout.attendees_contact_row, R.id.attendee_contact_name, contacts) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    ((TextView) row.findViewById(R.id.attendee_contact_name)).setText(nameOf(getItem(position)));
                    ((TextView) row.findViewById(R.id.attendee_contact_number)).setText(numberOf(getItem(position)));
                    return row;
                }
            });
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    dialog.dismiss();
                    call(context, numberOf((String) parent.getItemAtPosition(position)));
                }
            });

            TextView cancel = (TextView) view.findViewById(R.id.contact_dialog_cancel_btn);
            cancel.setText(secondButtonString);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            builder.setView(view);
            if (StringUtils.isNotBlank(firstButtonString)) {
                builder.setPositiveButton(firstButtonString, null);
            }
            dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
    }

    static String nameOf(String entry) {
        int at = entry.lastIndexOf(SEPARATOR);
        return at < 0 ? "" : entry.substring(0, at);
    }

    static String numberOf(String entry) {
        int at = entry.lastIndexOf(SEPARATOR);
        return at < 0 ? entry : entry.substring(at + SEPARATOR.length());
    }

    /**
     * Places the call when the app holds CALL_PHONE (asked for with request code 3); otherwise
     * opens the dialer with the number filled in.
     */
    private static void call(Context context, String number) {
        boolean mayCall = context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(mayCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
        context.startActivity(intent);
    }
}
