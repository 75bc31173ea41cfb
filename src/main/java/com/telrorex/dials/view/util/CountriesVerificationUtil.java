/*
 * Builds a list of display strings, one for each country, from the Countries.json file bundled in
 * the app's assets. getCountryList reads the whole asset into a byte array, decodes it as UTF-8,
 * and hands the text to convertCountriesStringToList. That method parses the text with Gson into
 * CountryModel objects and formats each one. If opening or reading the asset throws an
 * IOException, the error is logged and null is returned, so callers must check for null rather
 * than an empty list.
 */
package com.telrorex.dials.view.util;

import android.app.Activity;

import com.telrorex.dials.model.beans.google.CountryModel;
import com.telrorex.dials.model.util.GSONUtils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class CountriesVerificationUtil {
    private static final String TAG = CountriesVerificationUtil.class.getSimpleName();
    private static final boolean DBG = false;

    private CountriesVerificationUtil() {
    }

    public static List<String> getCountryList(Activity mActivity) {
        ArrayList<String> result;
        try {
            final InputStream ims = mActivity.getAssets().open("Countries.json");

            // The buffer is sized from available(), and a single read call is used to fill it.
            final int size = ims.available();
            final byte[] ims_buffer = new byte[size];
            ims.read(ims_buffer);
            ims.close();

            final String countryListString = new String(ims_buffer, "UTF-8");
            result = convertCountriesStringToList(countryListString);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
            result = null;
        }

        return result;
    }

    private static ArrayList<String> convertCountriesStringToList(final String stringOfCountries) {
        final Type countryType = new TypeToken<List<CountryModel>>() {
        }.getType();
        final ArrayList<String> listOfCountries = new ArrayList<String>();
        // Hyphens are removed from each dial after parsing; names are kept as they are. A
        // dial of "1-264" becomes "1264".
        final List<CountryModel> listOfCountryModels = GSONUtils.getGsonInstance().fromJson(stringOfCountries,
                countryType);
        // Entries keep the order they have in the JSON. Each one is the name, a space, a plus sign
        // and the dial. String.valueOf turns a null dial into the text "null".
        for (CountryModel eachCountry : listOfCountryModels) {
            listOfCountries.add(eachCountry.getName() + " +" + String.valueOf(eachCountry.getDial()).replace("-", ""));
        }
        return listOfCountries;
    }
}
