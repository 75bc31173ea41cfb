/*
 * Checks the installed version against a remote list. onPreExecute reads the installed
 * versionName, doInBackground fetches JSON from GlobalConfig.VERSION_BLACKLIST_URL, and
 * onPostExecute compares the two. The body must be an object with a version array and link and
 * message strings. A match shows DialsAlertDialog with that message and link, while a parse error
 * is only logged.
 */
package com.telrorex.dials.view.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.util.GlobalConfig;
import com.telrorex.dials.model.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks stored blacklist of versions for user's version to see if it is out of date.  If it is, presents user with an alertdialog
 */
public class CheckVersionBlackList extends AsyncTask<String, String, String> {
    private static final String TAG = CheckVersionBlackList.class.getSimpleName();
    private static final boolean DBG = false;
    private Context mContext;


    /**
     * Stays empty until onPreExecute fills it from the package info.
     */
    private String mVersionNumber = "";

    public CheckVersionBlackList(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {

        // Runs on the UI thread before the request; a missing package leaves the version empty.
        try {
            String packageName = DialsApplication.getInstance().getPackageName();
            PackageInfo pInfo = DialsApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            mVersionNumber = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mVersionNumber = "";
        }

    }


    @Override
    protected String doInBackground(String... params) {
        String jsonUrl = GlobalConfig.VERSION_BLACKLIST_URL;
        String response = "";
        // Any failure is logged and the empty string is returned; org.json then rejects it in
        // onPostExecute, so no dialog appears.
        try {
            response = HttpUtil.makeGETCall(jsonUrl, null);
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }

        return response;
    }

    @Override
    protected void onPostExecute(String strFromDoInBg) {

        try {

            JSONObject jsonObject = new JSONObject(strFromDoInBg);
            JSONArray jsonArray = jsonObject.getJSONArray("version");


            // A missing key throws JSONException, which is caught below before any dialog is
            // shown.
            String link = (jsonObject.getString("link"));
            String message = (jsonObject.getString("message"));

            for (int i = 0; i < jsonArray.length(); i++) {

                // Entries are compared by their string form, ignoring case; a version listed twice
                // shows the dialog twice.
                if (mVersionNumber.equalsIgnoreCase(jsonArray.get(i).toString())) {
                    DialsAlertDialog.show(mContext, "Update Current version", message, "Update", link, true, true);
                }


            }

        } catch (JSONException e) {
            Log.e(TAG, "Error: " + e.toString());
        }


    }


}
