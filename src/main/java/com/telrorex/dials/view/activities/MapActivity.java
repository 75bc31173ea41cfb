/*
 * Lets the user view or pick an event location on a Google map and returns the chosen name,
 * address and coordinates to the caller. The starting values come from intent extras; onMapReady
 * centres the camera on them or on the device's last known fix, and if an address is present it
 * geocodes it in the background. Choosing an autocomplete suggestion also runs FetchLatLng, which
 * writes mLat, mLon and mAddress and drops a marker there. Place results posted on the EventBus
 * between onResume and onPause are turned into icon markers by LoadMarkers. Afterwards each camera
 * move builds a nearby request for the visible area.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.api.GoogleMapsAPIClient;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.google.NearbyRequest;
import com.telrorex.dials.model.beans.google.PlaceResponse;
import com.telrorex.dials.model.beans.google.Result;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.adapters.GooglePlacesAutocompleteAdapter;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.FontManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MapActivity extends Activity implements OnMapReadyCallback, AdapterView.OnItemClickListener {

   /**
    * Log tag used when a marker icon fails to download in LoadMarkers.
    */
   private static final String TAG = MapActivity.class.getSimpleName();
   private static final boolean DBG = false;
   private String mEventName;
   private String mName;
   private String mAddress;
   private double mLat;
   private double mLon;
   private boolean locationEditable;
   /**
    * True until the first LoadMarkers batch is placed, so the search for a marker matching the
    * incoming name and coordinates runs just once.
    */
   private boolean mInitialFetch = true;
   /**
    * Markers placed by this screen; a new place response removes every marker except those whose
    * info window is open.
    */
   private List<Marker> activeMarkers = new ArrayList<>();
   private static final String LOCATIONEDITABLE_EXTRA = "locationeditable";
   public static final String NAME_EXTRA = "name";
   public static final String ADDRESS_EXTRA = "address";
   public static final String LAT_EXTRA = "lat";
   public static final String LON_EXTRA = "lon";
   /**
    * Tolerance in degrees, applied separately to latitude and longitude in matches.
    */
   private static final double MATCH_PRECISION = 0.001;
   private GoogleMap mMap;
   private AutoCompleteTextView autoCompView;
   private DialsTextView addressTextView;
   /**
    * Static, so the value is shared across instances and rewritten on each onCreate.
    */
   public static String countryISO;

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_map);
      //Set the background for the header layout
      RelativeLayout headerlayout = (RelativeLayout) findViewById(R.id
            .www_header_layout);
      headerlayout.setBackgroundColor(Color.BLACK);

      Intent intent = getIntent();
      if (intent != null) {
         TextView title = (TextView) findViewById(R.id.add_event_title);
         this.addressTextView = (DialsTextView) findViewById(R.id
               .non_editable_map_event_name_tv);
         title.setText(R.string.eventLocation);

         this.mName = intent.getStringExtra(NAME_EXTRA);
         this.mEventName = intent.getStringExtra("title");
         this.mAddress = intent.getStringExtra(ADDRESS_EXTRA);
         this.locationEditable = intent.getBooleanExtra(LOCATIONEDITABLE_EXTRA,
               false);
         // 999 lies outside every valid latitude and longitude, so onMapReady treats it as "no
         // coordinate supplied".
         this.mLat = intent.getDoubleExtra(LAT_EXTRA, 999);
         this.mLon = intent.getDoubleExtra(LON_EXTRA, 999);
      }

      autoCompView = (AutoCompleteTextView) findViewById(R.id.search_auto_tv);
      Typeface typeFace = FontManager.getInstance().getFont(this.getResources()
            .getString(R.string.font_proxima_nova_reg_path));
      if (typeFace != null) {
         autoCompView.setTypeface(typeFace);
      }

      //Pick the country code from the network, then the SIM, falling back to "us"
      TelephonyManager mTelephonyMgr;
      mTelephonyMgr = (TelephonyManager) getSystemService(Context
            .TELEPHONY_SERVICE);

      // Both country getters are called again inside the branch, so each value is read twice.
      if (!StringUtils.isBlank(mTelephonyMgr.getNetworkCountryIso())) {
         countryISO = mTelephonyMgr.getNetworkCountryIso();
      } else if (!StringUtils.isBlank(mTelephonyMgr.getSimCountryIso())) {
         countryISO = mTelephonyMgr.getSimCountryIso();
      } else {
         countryISO = "us";
      }
      autoCompView.setAdapter(
            new GooglePlacesAutocompleteAdapter(this, R.layout.each_suggested_place_row));
      autoCompView.setOnItemClickListener(this);

      final TextView done = (TextView) findViewById(R.id
            .add_event_done);
      done.setText(getResources().getString(R.string.done));
      done.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Returns whatever the fields hold at tap time: the intent values or the latest search.
            Intent intent = new Intent();
            DialsApplication.getInstance().trackEvent(getResources()
                  .getString(R.string.create_where_analytics));
            intent.putExtra(NAME_EXTRA, mName);
            intent.putExtra(ADDRESS_EXTRA, mAddress);
            intent.putExtra(LAT_EXTRA, mLat);
            intent.putExtra(LON_EXTRA, mLon);
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
         }
      });

      // Pre-fills the search box so the incoming address is visible and can be edited.
      if (!StringUtils.isBlank(mAddress)) {
         autoCompView.setText(mAddress);
      }

      // Read-only mode: search and Done are hidden, so no result is returned, and the event title
      // is shown in their place.
      if (!this.locationEditable) {
         autoCompView.setVisibility(View.GONE);
         done.setVisibility(View.INVISIBLE);
         addressTextView.setVisibility(View.VISIBLE);
         addressTextView.setText(mEventName);
      }

      ImageView upIcon = (ImageView) findViewById(R.id.up_icon);
      upIcon.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            onBackPressed();
         }
      });

      // mMap stays null until onMapReady fires; FetchLatLng checks for this before touching the
      // map.
      MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
      mapFragment.getMapAsync(this);

   }

   @Override
   public void onMapReady(GoogleMap googleMap) {

      this.mMap = googleMap;
      LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      Criteria criteria = new Criteria();
      Location location = null;
      Location location1 = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      Location location2 = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

      // The network fix is preferred whenever it exists, even when a GPS fix is also available.
      if ((location1 != null && location2 != null) || location1 != null) {
         location = location1;
      }
      else if (location2 != null) {
         location = location2;
      }

      if (location == null) {
         // Falls back to the best provider regardless of whether it is enabled (the false flag).
         String provider = lm.getBestProvider(criteria, false);
         location = lm.getLastKnownLocation(provider);

      }
      if (location != null) {

         //Without an address, centre on the current location
         if (StringUtils.isBlank(this.mAddress)) {
            // With no address, the device position becomes the value Done returns unless the user
            // searches.
            this.mLat = location.getLatitude();
            this.mLon = location.getLongitude();
         }

         if (!StringUtils.isBlank(this.mAddress)) {
            new FetchLatLng().execute(this.mAddress);
         }

         // Move the camera to the chosen position, or to the current location until the
         // address lookup supplies one
         LatLng target = (this.mLat == 999 || this.mLon == 999)
               ? new LatLng(location.getLatitude(), location.getLongitude())
               : new LatLng(this.mLat, this.mLon);
         googleMap.animateCamera(CameraUpdateFactory
               .newLatLngZoom(target, 13));

         // Zoom in the Google Map
         CameraPosition cameraPosition = new CameraPosition.Builder().target(
               target).zoom(17.0f).build();
         // A second animation to the same target with a closer zoom of 17, so the view ends at
         // that level.
         googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

      }

   }

   /**
    * Turns visible bounds into a Places nearby request: the centre becomes "lat,lng" and the
    * radius is half the corner-to-corner distance in metres, truncated to an int. Example: corners
    * 2,500.6 m apart give a radius of 1250.3, sent as "1250".
    */
   private void fetchData(LatLngBounds bounds) {

      Location locationA = new Location("point a");
      locationA.setLatitude(bounds.northeast.latitude);
      locationA.setLongitude(bounds.northeast.longitude);
      Location locationB = new Location("point b");
      locationB.setLatitude(bounds.southwest.latitude);
      locationB.setLongitude(bounds.southwest.longitude);

      float radius = locationA.distanceTo(locationB) / 2;

      NearbyRequest nb = new NearbyRequest();
      nb.setLocation(bounds.getCenter().latitude + "," + bounds.getCenter().longitude);
      nb.setRadius("" + (int) radius);

   }

   /**
    * EventBus delivers PlaceResponse events here on the main thread, but only while registered
    * between onResume and onPause.
    */
   public void onEventMainThread(PlaceResponse nr) {

      if (DialsProgressBar.isRunning()) {
         DialsProgressBar.dismissProgressDialog();
      }

      for (Iterator<Marker> iterator = activeMarkers.iterator(); iterator.hasNext(); ) {
         Marker thisMarker = iterator.next();
         // Markers with an open info window survive, so a selected place stays visible while the
         // results change.
         if (!thisMarker.isInfoWindowShown()) {
            thisMarker.remove();
            iterator.remove();
         }
      }

      MapActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams
            .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      LoadMarkers bgTask = new LoadMarkers();

      // The results list is copied into an array because AsyncTask takes varargs.
      bgTask.execute(nr.getResults().toArray(new Result[nr.getResults().size()]));
   }

   @Override
   public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
      // The adapter's items are address strings, which are geocoded like the initial address.
      String selectedAddress = (String) adapterView.getItemAtPosition(i);
      InputMethodManager inputManager = (InputMethodManager) getSystemService
            (Context.INPUT_METHOD_SERVICE);
      inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
      new FetchLatLng().execute(selectedAddress);
   }

   /**
    * Runs on the FetchLatLng worker thread and geocodes the address with a Places query. It keeps
    * only the first result and overwrites the shared mLat, mLon and mAddress with it. It returns
    * null when there are no results, which leaves those fields unchanged.
    */
   private Result getLatLngFromAddressSync(String address) {
      GoogleMapsAPIClient c = new GoogleMapsAPIClient(this);
      PlaceResponse nr = c.getClient().getPlaces("YOUR_GOOGLE_API_KEY",
            address, "", "0");

      Result genLoc = null;
      if (nr.getResults() != null && !nr.getResults().isEmpty()) {
         genLoc = (Result) nr.getResults().get(0);
         this.mLat = genLoc.getGeometry().getLocation().getLat();
         this.mLon = genLoc.getGeometry().getLocation().getLng();
         // The stored address comes from the address argument.
         this.mAddress = address;
      }
      return genLoc;
   }


   /**
    * Case-insensitive name comparison, then both coordinate differences must be strictly below
    * MATCH_PRECISION. Example: with mLat 40.7128, a marker at 40.7135 differs by 0.0007 and
    * matches, but one at 40.7138 differs by 0.0010 and does not. A null mName never matches.
    */
   private boolean matches(String name, double latitude, double longitude) {
      boolean isMatch = false;
      if (name.equalsIgnoreCase(this.mName)) {
         double diffLat = Math.abs(latitude - this.mLat);
         double diffLon = Math.abs(longitude - this.mLon);
         isMatch = ((diffLat < MATCH_PRECISION) && (diffLon < MATCH_PRECISION)) ? true : false;
      }
      return isMatch;
   }

   /**
    * Geocodes one address off the main thread, with the progress dialog shown for the duration.
    * Every outcome of onPostExecute dismisses the dialog.
    */
   private class FetchLatLng extends AsyncTask<String, Void, Result> {

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         DialsProgressBar.showProgressDialog(MapActivity.this, "", "");
      }

      @Override
      protected Result doInBackground(String... strings) {
         return getLatLngFromAddressSync(strings[0]);
      }

      @Override
      protected void onPostExecute(Result result) {
         super.onPostExecute(result);
         // The map is not ready yet, so the coordinates are kept without drawing anything; Done
         // still returns them.
         if (result != null && mMap == null) {
            DialsProgressBar.dismissProgressDialog();
         } else if (result != null) {
            MarkerOptions marker = new MarkerOptions().title(result.getName())
                  .snippet(result.getVicinity())
                  .position(new LatLng(result.getGeometry().getLocation().getLat(),
                        result.getGeometry().getLocation().getLng()));
            Marker thisMarker = mMap.addMarker(marker);
            thisMarker.showInfoWindow();
            // mLat and mLon were set from this same result by getLatLngFromAddressSync, so the
            // camera centres on the new marker.
            LatLng ourPosition = new LatLng(MapActivity.this.mLat, MapActivity.this.mLon);
            MapActivity.this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ourPosition, 15));
            MapActivity.this.mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
               @Override
               public void onInfoWindowClick(Marker marker) {
                  // Tapping the info window only closes it.
                  marker.hideInfoWindow();
               }
            });
            DialsProgressBar.dismissProgressDialog();
         } else {
            DialsProgressBar.dismissProgressDialog();
            // Show dialog.
            Util.showDialog(MapActivity.this, "Empty response ", "Dismiss", Constants.ERROR);
         }
      }
   }

   /**
    * Turns place results into map markers. Icons are downloaded off the main thread, and the
    * markers are added on the main thread in onPostExecute.
    */
   class LoadMarkers extends AsyncTask<Result, Void, Void> {

      private List<MarkerOptions> markersToAdd = new ArrayList<>();

      @Override
      protected Void doInBackground(Result... results) {
         for (Result result : results) {
            try {
               // Picasso's get() blocks while downloading, which is allowed here because
               // doInBackground runs off the main thread.
               MarkerOptions thisMarker = new MarkerOptions().title(result.getName())
                     .snippet(result.getVicinity())
                     .position(new LatLng(result.getGeometry().getLocation().getLat(),
                           result.getGeometry().getLocation().getLng()))
                     .icon(BitmapDescriptorFactory
                           .fromBitmap(Picasso.with(MapActivity.this)
                           .load(result.getIcon())
                           .get()));
               markersToAdd.add(thisMarker);
            }
            catch (IOException ex) {
               // A result whose icon fails to load is skipped, so markersToAdd can be shorter than
               // the results.
               LogUtils.LOGE(TAG, ex.getMessage(), ex);
            }
         }
         return null;
      }

      @Override
      protected void onPostExecute(Void result) {
         boolean defaultLocationMatched = false;
         for (MarkerOptions markerOptions : markersToAdd) {
            Marker thisMarker = MapActivity.this.mMap.addMarker(markerOptions);
            activeMarkers.add(thisMarker);
            // Only on the first batch: a marker whose title and position match the incoming place
            // gets its info window opened.
            if (mInitialFetch && matches(thisMarker.getTitle(), thisMarker.getPosition().latitude,
                  thisMarker.getPosition().longitude)) {
               defaultLocationMatched = true;
               thisMarker.showInfoWindow();
            }
         }
         // If no result matched on the first batch, a plain marker is added at the stored
         // coordinates and labelled with the address.
         if ((mInitialFetch && !defaultLocationMatched) && !StringUtils.isBlank(mAddress)) {
            MarkerOptions defaultMarker = new MarkerOptions()
                  .title(mAddress)
                  .snippet(mAddress)
                  .position(new LatLng(mLat, mLon));
            Marker thisMarker = MapActivity.this.mMap.addMarker(defaultMarker);
            activeMarkers.add(thisMarker);
            thisMarker.showInfoWindow();
         }
         if (markersToAdd != null && markersToAdd.size() > 0) {
            // The first result is added a second time without an icon and with its info window
            // shown; the camera then recentres on mLat/mLon, not on that marker.
            MarkerOptions marker = markersToAdd.get(0);
            MarkerOptions mo = new MarkerOptions()
                  .title(marker.getTitle())
                  .snippet(marker.getSnippet())
                  .position(marker.getPosition());
            Marker thisMarker = MapActivity.this.mMap.addMarker(mo);
            activeMarkers.add(thisMarker);
            thisMarker.showInfoWindow();
            LatLng ourPosition = new LatLng(MapActivity.this.mLat, MapActivity.this.mLon);
            MapActivity.this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ourPosition, 15.0f));
            // The camera listener is only installed once a batch has at least one marker; each
            // later camera move calls fetchData.
            MapActivity.this.mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
               @Override
               public void onCameraChange(CameraPosition cameraPosition) {
                  LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
                  double centerLong = mMap.getProjection().getVisibleRegion().latLngBounds
                        .getCenter().longitude;
                  // Collapse the visible region onto its central meridian
                  LatLng southwest = new LatLng(bounds.southwest.latitude, centerLong);
                  LatLng northeast = new LatLng(bounds.northeast.latitude, centerLong);
                  LatLngBounds llb = new LatLngBounds(southwest, northeast);
                  fetchData(llb);
               }
            });
            MapActivity.this.mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
               @Override
               public void onInfoWindowClick(Marker marker) {
                  marker.hideInfoWindow();
               }
            });
         }
         // Cleared even when the batch was empty, so default-location matching never runs again.
         mInitialFetch = false;
      }

   }

   @Override
   public void onResume() {
      // Registering before super means place responses reach onEventMainThread as soon as the
      // screen resumes.
      EventBus.getDefault().register(this);
      DialsApplication.getInstance().setCurrentActivity(this);
      super.onResume();
   }

   @Override
   public void onPause() {
      // Unregistered on pause, so responses arriving while the screen is in the background are not
      // handled here.
      EventBus.getDefault().unregister(this);
      super.onPause();
   }

   protected void onStop() {
      // Releases the application's current-activity reference set in onResume.
      DialsApplication.getInstance().clearReferences(this);
      super.onStop();
   }


   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      switch (requestCode) {
         // Request code 30 with RESULT_OK copies the returned selectedAddress into the search box
         // without geocoding it.
         case 30:
            if (resultCode == Activity.RESULT_OK) {
               String selectedAddress = data.getStringExtra("selectedAddress");
               autoCompView.setText(selectedAddress);
            }
            break;
      }
   }
}
