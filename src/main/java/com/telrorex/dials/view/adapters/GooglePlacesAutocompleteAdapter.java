package com.telrorex.dials.view.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.telrorex.dials.R;
import com.telrorex.dials.model.api.GoogleMapsAPIClient;
import com.telrorex.dials.model.beans.google.PlaceResponse;
import com.telrorex.dials.model.beans.google.Result;
import com.telrorex.dials.view.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Suggestions for MapActivity's search box: as the user types, the text is sent to the Places
 * text search and the formatted address of each place found becomes a row (a TextView from the
 * row layout given). Picking a row puts its address in the box, which MapActivity then looks up.
 */
public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<String> {

    private static final String TAG = GooglePlacesAutocompleteAdapter.class.getSimpleName();
    private static final boolean DBG = false;

    /** Replaced only on the main thread, when a search's results are published. */
    private List<String> mAddresses = new ArrayList<>();

    public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        return mAddresses.size();
    }

    @Override
    public String getItem(int index) {
        return mAddresses.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            /**
             * Runs on the filter's worker thread, so the blocking search call is allowed here.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    List<String> addresses = search(constraint.toString());
                    results.values = addresses;
                    results.count = addresses.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    mAddresses = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * The formatted addresses of the places matching the text, in the order the search gives
     * them; empty when the search fails or finds nothing.
     */
    private List<String> search(String text) {
        List<String> addresses = new ArrayList<>();
        try {
            GoogleMapsAPIClient client = new GoogleMapsAPIClient(getContext());
            PlaceResponse response = client.getClient().getPlaces(
                    getContext().getString(R.string.google_maps_key), text, "", "0");
            if (response.getResults() != null) {
                for (Result result : response.getResults()) {
                    addresses.add(result.getFormattedAddress());
                }
            }
        } catch (RetrofitError ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
        return addresses;
    }
}
