package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telrorex.dials.R;
import com.telrorex.dials.view.util.CountriesVerificationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the countries of assets/Countries.json as "Name +dial". Choosing one writes it into
 * VerifyActivity's country field, which the phone number is formatted with, and closes the list.
 */
public class CountriesListActivity extends Activity {

    private static final String TAG = CountriesListActivity.class.getSimpleName();
    private static final boolean DBG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_verification);

        // getCountryList gives null when the asset cannot be read: the list is then empty.
        List<String> countryList = CountriesVerificationUtil.getCountryList(this);
        final List<String> countries = countryList != null ? countryList : new ArrayList<String>();

        ListView listView = (ListView) findViewById(R.id.list_countries);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.each_country_row, R.id.country_name_tv, countries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // VerifyActivity started this screen, so its static country field is set.
                VerifyActivity.countryName.setText(countries.get(position));
                finish();
            }
        });
    }
}
