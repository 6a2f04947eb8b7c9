/*
 * Lets the user pick a place on a map and hands it back to the calling screen. onCreate checks
 * Google Play services and the location permission, then the map fragment delivers its map
 * asynchronously and it is centred on the last known fix. Camera moves, long presses, location
 * fixes and typed searches all update the shared point mCurrentLatLng. Searches are
 * forward-geocoded in a background task, and marker moves are reverse-geocoded into the search
 * field. Done starts a map snapshot and a reverse geocode together; whichever finishes last sets
 * an intent with the address, a map link and the saved JPEG's file URI as the result and finishes.
 */
package com.android.email.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import com.samsung.android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsHtmlSignature;
import com.android.emailcommon.utility.EmailLog;
import com.android.emailcommon.utility.RuntimePermission;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * The activity is its own camera, click, long-click and marker listener on the map. setUpView
 * registers it once the map arrives, and onDestroy clears those registrations.
 */
public class SelectMapActivity extends Activity implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener
        {
    private static final String TAG = "SelectMapActivity";
    public static final int CALENDAR_MAP_READABLE = 0;
    public static final int CALENDAR_MAP_WRITABLE = 1;

    /**
     * Result code used by onResume when Play services were missing at create time but are present
     * when the user returns. The activity then finishes with this code instead of building its map
     * in the half-initialised instance. The field is not final.
     */
    public static int RESULT_REQUEST_RESTART = 4369;
    // Intent key constants
    protected static final String BUNDLE_KEY_LATITUDE = "latitude";
    protected static final String BUNDLE_KEY_LONGITUDE = "longitude";
    protected static final String BUNDLE_KEY_SNIPPET = "snippet";
    protected static final String BUNDLE_KEY_LOCATION = "location";

    // Default map zoom level
    protected static final int DEFAULT_MAP_ZOOM_LEVEL = 15;

    /**
     * Set to this in onCreate and used for toasts, the update dialog builder and the Geocoder of
     * the search task.
     */
    private Context mContext;
    // Marker for the currently selected location
    private Marker mCurrentMarker;
    
    // Current value of latitude
    private int mLatitude = 0;

    // Current value of longitude
    private int mLongitude = 0;

    // Current value of snippet field
    private String mSnippet = null;

    // Location text shown in and searched from the search field
    private String mLocation;

    /**
     * init resets it, and every camera move in this class uses it.
     */
    private int mMapZoomLevel = DEFAULT_MAP_ZOOM_LEVEL;

    /**
     * Taken from the "caller" extra and compared with class names in saveFile to choose the
     * snapshot directory. When it is null or unmatched, saveFile writes nothing and returns null.
     */
    private String mCaller = null;

    /**
     * The Play services update prompt; cancelling it finishes the activity.
     */
    AlertDialog updateCheckDlg = null;
    /**
     * Progress dialog shown by doFinish. While it is non-null and showing, a result is still owed.
     * Whichever of the geocode task and the snapshot callback delivers the result dismisses it and
     * nulls it.
     */
    ProgressDialog mDialog = null;
    /**
     * Written by the snapshot callback: a file URI string on success, "" when the bitmap was null,
     * and null when saving failed or the caller is unknown.
     */
    private String pathOfSavedsnapshot;
    /**
     * True once the snapshot callback has run, or from the start of doFinish when there is no map
     * to snapshot. The geocode task waits on it before finishing.
     */
    private boolean mSnapshotReady = false;
    /**
     * Intent the geocode task parks when the snapshot is still outstanding. The snapshot callback
     * adds the image path and delivers it.
     */
    private Intent mPendingResult = null;

    /**
     * The EditText inside the SearchView, looked up in init. The search and current-location
     * handlers read it.
     */
    private EditText mSearchText;
    private ImageButton mCurrentLocation;
    private SearchView mSearchView;
    private LinearLayout mSearchFrame;
    /**
     * Set in init and nulled in onDestroy after the listener is removed. checkSetting and
     * requestLatLngAndMarker dereference it, so they must only run after init.
     */
    private LocationManager mLocationManager = null;
    /**
     * The selected point. Camera changes, long presses, location fixes and search results
     * overwrite it. doFinish, reverse geocoding and the snapshot file name read it.
     */
    private LatLng mCurrentLatLng;
    /**
     * Null until getMapAsync delivers the map, and null again after onDestroy.
     */
    private GoogleMap mGoogleMap;
    /**
     * Built once by showDialog and re-shown on later presses.
     */
    private AlertDialog mLocationDisabledMsgDialog;
    private SharedPreferences mSharePreference;
    private static final String mapview_activity_preference = "mapview_activity_preference";
    private static final String mapview_activity_preference_show_again = "mapview_activity_preference_show_again";
    /**
     * Read from the show-again preference, default false; when true, checkSetting returns true
     * whatever the settings are.
     */
    private boolean mEnableDialog;
    
    /**
     * Request code for the location permission; onRequestPermissionsResult acts only on this
     * value.
     */
    private static final int PERMISSION_TYPE_LOCATION = 8001;

    /**
     * True when the Play services check failed. The layout is not set and init is skipped;
     * onResume checks again.
     */
    private boolean isCreateFail = false;

    /**
     * Runs the Play services check before setContentView, because the layout carries the map
     * fragment that needs those services.
     */
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContext = this;
        isCreateFail = !checkGooglePlayServices();
        if (!isCreateFail) {
            setContentView(R.layout.select_map_activity_white);
        }
        // Copies the current window attributes, adds the full-screen flag and two extra flag bits,
        // and writes them back. Setting flags on getAttributes alone would not reapply them to the
        // window.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(getWindow().getAttributes());
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.samsungFlags |= 1;
        layoutParams.samsungFlags |= 2;
        getWindow().setAttributes(layoutParams);
        final Intent intent;
        intent = getIntent();
        // "map_latitude" and "map_longtitude" default to 0 when absent; the "location" extra may
        // be null, which init later turns into "".
        mCaller = intent.getStringExtra("caller");
        mLocation = intent.getStringExtra(EVENT_LOCATION);
        mLatitude = intent.getIntExtra("map_latitude", 0);
        mLongitude = intent.getIntExtra("map_longtitude", 0);
        mSearchView = (SearchView) findViewById(R.id.search_view);
        // Expanded at once so the text field is visible without tapping the search icon.
        mSearchView.setIconified(false);

        // the map needs the location permission before it can be set up
        if(!RuntimePermission.hasSelfPermission(5,this)) {
            RuntimePermission.requestPermission(PERMISSION_TYPE_LOCATION, 5, this);
        }else {
            // Permission already held; otherwise initialize runs later from
            // onRequestPermissionsResult once it is granted.
            initialize();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        // An empty grantResults array means the request was interrupted (for example a second
        // request while one is still shown); the pending one answers later. Any denial fails it.
        if (grantResults.length == 0) {
            return;
        }
        // One denied entry fails the whole request. For example, [GRANTED, DENIED] gives false and
        // the activity finishes without a result.
        boolean isOK = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                isOK = false;
                break;
            }
        }

        // Only the location request code is handled; any other code is ignored.
        switch (requestCode) {
            case PERMISSION_TYPE_LOCATION:
                if (isOK) {
                    initialize();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Runs init unless Play services failed, then moves the camera if a map already exists.
     * Because the map is delivered asynchronously, mGoogleMap is usually still null here, and the
     * getMapAsync callback makes the first move instead.
     */
    private void initialize() {
        if (!isCreateFail) {
            init();
        }

        if (mGoogleMap != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                    mCurrentLatLng, mMapZoomLevel);
            if (cu != null) {
                mGoogleMap.moveCamera(cu);
            }
        }
    }

    /**
     * Order matters here. setUpView must succeed before the search field is touched.
     * mLocationManager must be assigned before checkSetting and requestLatLngAndMarker.
     * mCurrentLatLng must hold a point before the map callback centres on it.
     */
    private void init() {
        mSharePreference = getSharedPreferences(mapview_activity_preference,
                MODE_PRIVATE);
        // A missing preference reads as false, so the settings check below decides on its own.
        mEnableDialog = mSharePreference.getBoolean(
                mapview_activity_preference_show_again, false);

        mMapZoomLevel = DEFAULT_MAP_ZOOM_LEVEL;
        // False means there is no map fragment and the activity is already finishing, so the rest
        // is skipped.
        if (setUpView()) {
            mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // SearchView does not expose its text field, so it is found by the platform resource
            // name of the inner EditText.
            int id = mSearchView.getContext().getResources().getIdentifier(
                    "android:id/search_src_text", null, null);
            mSearchText = (EditText) mSearchView.findViewById(id);
            mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Only a key event with IME_NULL and the Enter key code starts a search. Other action
            // ids fall through, and returning false lets default handling go on.
            mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    if (actionId == EditorInfo.IME_NULL && event != null) {
                        if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                            // search location when touch enter key.
                            searchLocation();
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mSearchText.getWindowToken(),0);
                        }
                    }
                    return false;
                }
            });
            // A location ending with the MY_LOCATION marker is not put in the field. Any other
            // value is shown with the cursor at its end.
            if (mLocation != null && !mLocation.endsWith(MY_LOCATION)) {
                mSearchText.setText(mLocation);
                int length = mLocation.length();
                mSearchText.setSelection((length > 0) ? length : 0);
            }

            mCurrentLocation = (ImageButton) findViewById(R.id.current_location);
            // When both GPS and network providers are off, the location-disabled dialog is shown,
            // reusing the one built before. Otherwise location updates are requested. The keyboard
            // is hidden in both cases.
            mCurrentLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isGpsEnable = Settings.Secure.isLocationProviderEnabled(getContentResolver(),
                            android.location.LocationManager.GPS_PROVIDER);
                    boolean isNetworkEnable = Settings.Secure.isLocationProviderEnabled(getContentResolver(),
                            android.location.LocationManager.NETWORK_PROVIDER);
                    if (!isGpsEnable && !isNetworkEnable) {
                        if (mLocationDisabledMsgDialog == null) {
                            showDialog();
                        } else {
                            mLocationDisabledMsgDialog.show();
                        }
                    } else {
                        requestLatLngAndMarker(true);
                    }
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchText.getWindowToken(),0);
                }
            });

            // From here mLocation is non-null, so the isEmpty check and later string calls need no
            // null guard.
            if (mLocation == null) {
                mLocation = "";
            }
            // An empty Criteria with enabledOnly false picks the best provider even when it is
            // disabled. Its cached last fix, if any, becomes the starting point.
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            Location location = mLocationManager.getLastKnownLocation(mLocationManager
                    .getBestProvider(criteria, false));
            if (location != null) {
                mCurrentLatLng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(),
                        location.getLongitude());
            } else {
                // default location is north pole
                mCurrentLatLng = new com.google.android.gms.maps.model.LatLng(90f, 0f);
            }
            // With no location passed in, a live fix is requested so the marker goes to where the
            // device is.
            if (mLocation.isEmpty()) {
                // use Current Location to search when no location was given
                requestLatLngAndMarker(true);
            }

            // checkSetting is true when all sources are on or the show-again flag is set. It can
            // request updates a second time after the call above.
            if (checkSetting()) {
                requestLatLngAndMarker(true);
            }
        }
    }

    /**
     * Returns true when the map fragment exists; its map is set up once the library hands it
     * over. Without the fragment or the map the activity finishes.
     */
    private boolean setUpView() {
        boolean value = false;
        // The fragment comes from the layout set in onCreate; it is absent when that layout was
        // never set.
        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.mapview_select);
        if (mapFragment == null) {
            Log.e(TAG, "Can't create mapFragment");
            SelectMapActivity.this.finish();
        } else {
            // The map library has no getMap any more: the map comes through getMapAsync and is set up when it is there
            value = true;
            // The callback runs later on the main thread. Inside the lambda, this is the activity,
            // so its listener interfaces are the ones registered.
            mapFragment.getMapAsync(googleMap -> {
            mGoogleMap = googleMap;
            if (mGoogleMap == null) {
                finish();
            } else {
                System.gc();
                // Clears any markers or overlays the map already holds before this activity adds
                // its own.
                mGoogleMap.clear();
                // Built-in zoom and my-location controls are turned off; the layout's own
                // current-location button handles locating.
                UiSettings mUis = mGoogleMap.getUiSettings();
                mUis.setZoomControlsEnabled(false);
                mUis.setMyLocationButtonEnabled(false);
                mGoogleMap.setOnMapClickListener(this);
                mGoogleMap.setOnMapLongClickListener(this);
                mGoogleMap.setOnMarkerClickListener(this);
                mGoogleMap.setOnCameraChangeListener(this);
                // The map arrives after initialize has run, so the first camera move is made here.
                if (mCurrentLatLng != null) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLatLng, mMapZoomLevel));
                }
            }
            });
        }
        return value;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Replaces the action bar with a custom view holding done and cancel buttons. If the
        // custom view is null, no buttons are wired.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.custom_action_bar_donecancel);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);
        View customBar = actionBar.getCustomView();
        if (customBar != null) {
            Button mDiscardChangesButton = (Button) customBar.findViewById(R.id.menu_cancel);
            mDiscardChangesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showSoftKeyboard(false);
                    // Finishes without calling setResult, so the caller gets the platform's
                    // default cancelled result.
                    finish();
                }
            });
            Button mSaveAndCloseButton = (Button) customBar.findViewById(R.id.menu_done);
            mSaveAndCloseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showSoftKeyboard(false);
                    // doFinish collects the address and snapshot before finishing.
                    doFinish();
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onResume() {
        // Only an instance whose create failed does anything here. Each resume either shows a new
        // update dialog or finishes with RESULT_REQUEST_RESTART, because this instance never built
        // its layout or map.
        if (isCreateFail) {
            isCreateFail  = !checkGooglePlayServices();
            if (isCreateFail) {
                showGooglePlayServicesDialog();
            } else {
                setResult(RESULT_REQUEST_RESTART, new Intent());
                finish();
            }
        }
        super.onResume();
    }

    /**
     * Asks the runtime for a garbage collection when the system reports low memory.
     */
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();

    }

    @Override
    protected void onDestroy() {
        // The location listener is removed first, so no fix can arrive and touch the map after it
        // is released.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListner);
            mLocationManager = null;
        }
        if (mGoogleMap != null) {
            mGoogleMap.setOnMapClickListener(null);
            mGoogleMap.setOnMapLongClickListener(null);
            mGoogleMap.setOnMarkerClickListener(null);
            mGoogleMap.setOnCameraChangeListener(null);
        }
        // Clearing and nulling the map comes after unregistering, so no callback reaches the
        // activity during teardown.
        if (mGoogleMap != null) {
            mGoogleMap.clear();
            mGoogleMap = null;
        }
        // Dismissing the progress dialog before the window goes keeps it from outliving the
        // activity.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Holder for the background geocode result. dataChar is the map link as spanned text.
     * dataString is the joined address lines, or null when geocoding gave nothing.
     */
    static class LocationData {
        CharSequence dataChar = null;
        String dataString = null;
    };

    /**
     * Called on the AsyncTask worker started by doFinish. It reverse-geocodes mCurrentLatLng to at
     * most one address. It always builds a map link when the point is known, even if geocoding
     * failed.
     */
    private LocationData getLocationAddress() {
        LocationData retData = new LocationData();
        if (mCurrentLatLng == null) {
            Toast.makeText(mContext, "string_enable_to_find_address", Toast.LENGTH_SHORT).show();
            retData = null;
        } else {
            double lati = mCurrentLatLng.latitude;
            double longi = mCurrentLatLng.longitude;
            Geocoder gc = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = null;
            // An IOException, such as no network or backend, or an IllegalArgumentException, such
            // as coordinates out of range, leaves addresses null. Only the link is returned then.
            try {
                EmailLog.d(TAG, lati + ", " + longi + "  " + Locale.getDefault());
                addresses = gc.getFromLocation(lati, longi, 1);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException ne) {
                ne.printStackTrace();
            }
            if (addresses != null && !addresses.isEmpty()) {

                Address addr = addresses.get(0);

                int maxIndex = addr.getMaxAddressLineIndex();

                StringBuffer addressString = new StringBuffer("");

                for (int i = 0; i <= maxIndex; i++) {

                    addressString.append(addr.getAddressLine(i)).append(' ');

                }
                retData.dataString = addressString.toString();
            }
            StringBuffer webLink = new StringBuffer(
                    "http://maps.google.com/maps?f=q&geocode=&q=");
            // The link query is the raw coordinates; a point of 37.5, 127.0 appends "37.5,127.0".
            webLink.append(lati).append(',').append(longi);
            // Html.fromHtml turns the anchor into spanned text, so toString on it later yields the
            // visible link text without markup.
            retData.dataChar = Html.fromHtml(String.format(
                    "<a href = %s>%s</a>", webLink.toString(),
                    webLink.toString()));
        }
        return retData;
    }

    /**
     * Plain taps are ignored; only a long press moves the marker.
     */
    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Moves the marker and camera to the pressed point and reverse-geocodes it into the search
        // field.
        setLatLngAndMarker(true, latLng);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // consume the click so the default marker behaviour is suppressed
        return true;
    }

    /**
     * Intent extra read in onCreate as the starting search text.
     */
    private static final String EVENT_LOCATION = "location";
    public static final String EXTRA_IS_NEED_TO_FIND_POSITION_ON_MAP = "isNeedToFindCurrentPositionOnMap";
    public static final String EXTRA_IS_FROM_MAP = "com.android.email.intent.extra.is_from_map";
    /**
     * Suffix that marks a location as the device's own position; such text is not copied into the
     * search field.
     */
    private static final String MY_LOCATION = "My_Location";
    /**
     * Provider states recorded by checkSetting.
     */
    private boolean mIsGpsOn;
    private boolean mIsNetworKOn;

    /**
     * Returns true when GPS and network providers are both enabled and an active network is
     * available, or when mEnableDialog is set. For example, GPS off, network on, Wi-Fi connected
     * and the flag false gives false, so init does not request updates a second time.
     */
    private boolean checkSetting() {
        boolean isShowDialog = false;
        StringBuilder dialogString = new StringBuilder();
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        mIsGpsOn = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        mIsNetworKOn = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        dialogString.append("string_not_all_location_sources_are_currently_enabled_desc");

        if (!mIsGpsOn || !mIsNetworKOn) {
            dialogString.append("\n\n");
            dialogString.append("string_turn_on_gps_and_enable_wireless_networks_in_location_settings");
            isShowDialog = true;
        }

        if (netInfo == null || !netInfo.isAvailable()) {
            dialogString.append("\n\n");
            dialogString.append("string_turn_on_wifi");
            isShowDialog = true;
        }

        return !isShowDialog || mEnableDialog;
    }

    /**
     * For request code 0, fresh location updates are requested once the activity has a working map
     * setup.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (!isCreateFail) {
                requestLatLngAndMarker(true);
            }
        }
    }

    /**
     * Only SUCCESS counts as available. SERVICE_VERSION_UPDATE_REQUIRED and every other code give
     * false.
     */
    private boolean checkGooglePlayServices() {
        boolean isOk = false;

        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch (errorCode) {
        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            isOk = false;
            break;

        case ConnectionResult.SUCCESS:
            isOk = true;
            break;

        default:
            break;
        }

        return isOk;
    }

    /**
     * The cancel button and the back key both cancel the dialog, and the cancel listener finishes
     * the activity. The update button opens the store page and leaves the dialog up; on return,
     * onResume checks again.
     */
    private void showGooglePlayServicesDialog() {
        AlertDialog.Builder updateCheckDlgBuilder = new AlertDialog.Builder(
                mContext);
        updateCheckDlgBuilder.setTitle("string_update");
        updateCheckDlgBuilder.setMessage("string_update_google_play_services");

        updateCheckDlgBuilder.setNegativeButton("string_cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (updateCheckDlg != null) {
                            updateCheckDlg.cancel();
                        }
                    }
                });

        updateCheckDlgBuilder.setPositiveButton("string_update",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent googlePlayStore = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));

                        startActivity(googlePlayStore);
                    }
                });

        updateCheckDlg = updateCheckDlgBuilder.create();
        updateCheckDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        updateCheckDlg.show();
    }

    /**
     * Every camera move, from user pans and from setLatLngAndMarker alike, replaces the selected
     * point with the camera target. Done therefore returns the map's centre at that moment, which
     * can differ from the marker after a pan.
     */
    @Override
    public void onCameraChange(CameraPosition pos) {
        mCurrentLatLng = null;
        mCurrentLatLng = new com.google.android.gms.maps.model.LatLng(
                pos.target.latitude, pos.target.longitude);
    }

    /**
     * Offers the location settings screen when both providers are off. The dialog is only shown
     * while the activity is not finishing, so no window is added to a closing activity. It is kept
     * for reuse.
     */
    private void showDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(R.string.composer_attach_maps);
        ab.setMessage(R.string.current_location_disable_msg);
        ab.setPositiveButton(getString(R.string.account_settings_action)
                .toUpperCase(), new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        ab.setNegativeButton(getString(R.string.cancel_action).toUpperCase(),
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (!isFinishing()) {
            mLocationDisabledMsgDialog = ab.show();
        }
    }

    /**
     * Both callers pass false. With no focused view it does nothing.
     */
    private void showSoftKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The accessory keyboard state is the platform's hardware keyboard state: 1 when one is attached
        int mKeyboard = getResources().getConfiguration().hardKeyboardHidden == android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO ? 1 : 0;
        // never show the soft keyboard while an accessory keyboard is attached
        if (mKeyboard != 0) {
            show = false;
        }
        View focusView = getCurrentFocus();
        if (focusView != null ) {
            if (show) {
                imm.showSoftInput(focusView, 0);
            } else {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(),0);
            }
        }
    }

    /**
     * The snapshot is requested before the geocode task starts, so either can finish first. If the
     * snapshot lands first, mSnapshotReady is true with nothing parked, and the task later adds
     * the path and finishes. If the geocode lands first, it parks its intent, and the snapshot
     * callback adds the path and finishes.
     */
    protected void doFinish() {
        // The typed text becomes mLocation even if it was never searched.
        final CharSequence loc = (CharSequence)mSearchText.getText().toString();
        mLocation = loc.toString();
        // Drops an intent parked by an earlier press, so the snapshot callback only delivers one
        // built by this press.
        mPendingResult = null;
        // With no map there is no snapshot to wait for, so the task may finish alone.
        mSnapshotReady = mGoogleMap == null;
        if (mGoogleMap != null) {
            mGoogleMap.snapshot(mSnapshotCallback);
        }
        (new AsyncTask<LatLng, Void, LocationData>() {
            protected void onPreExecute() {
                mDialog = new ProgressDialog(SelectMapActivity.this);
                mDialog.setMessage(getString(R.string.widget_loading));
                mDialog.setIndeterminate(true);
                // A cancelled dialog stops showing, and both completion paths then skip finishing,
                // so cancelling returns the user to the map.
                mDialog.setCancelable(true);
                mDialog.show();
            }

            @Override
            protected LocationData doInBackground(LatLng... gp) {
                // gp[0] is mCurrentLatLng as it was at execute time; when it is null the result is
                // null.
                if (gp == null || gp[0] == null)
                    return null;

                return getLocationAddress();
            }

            @Override
            protected void onPostExecute(LocationData result) {
                // Acts only while the dialog is still up; otherwise the user cancelled and nothing
                // is returned.
                if (mDialog != null && mDialog.isShowing()) {
                    Intent i = new Intent();
                    // A null result still finishes with RESULT_OK, but the intent carries no
                    // location extras.
                    if (result != null) {
                        String fileUri = pathOfSavedsnapshot;
                        i.putExtra("location-char", result.dataChar.toString());
                        i.putExtra("location-string", result.dataString);
                        if (!mSnapshotReady) {
                            // The snapshot callback adds the image path and finishes.
                            mPendingResult = i;
                            return;
                        }
                        // The snapshot already ran, so its saved path, possibly null or "", goes
                        // in directly.
                        i.putExtra("location-fileUri", fileUri);
                    }
                    if (mDialog != null) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        mDialog = null;
                    }
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }
        }).execute(mCurrentLatLng);
    }

    /**
     * Runs on the main thread when the map image is ready. It saves and releases the bitmap, marks
     * the snapshot done, and delivers the parked intent if the geocode task is already waiting and
     * the dialog is still up. mPendingResult is cleared on every run.
     */
    private final GoogleMap.SnapshotReadyCallback mSnapshotCallback
    = new GoogleMap.SnapshotReadyCallback() {
        public void onSnapshotReady(Bitmap snapshot) {
            pathOfSavedsnapshot = saveFile(snapshot);
            if(snapshot!=null)
            {
                snapshot.recycle();
            }
            mSnapshotReady = true;
            if (mPendingResult != null && mDialog != null && mDialog.isShowing()) {
                mPendingResult.putExtra("location-fileUri", pathOfSavedsnapshot);
                mDialog.dismiss();
                mDialog = null;
                setResult(Activity.RESULT_OK, mPendingResult);
                finish();
            }
            mPendingResult = null;
        }
    };

    /**
     * Chooses a temp directory from the caller and names the file from the current time and point,
     * e.g. the formatted time followed by _37.5_127.0.jpg. For the drawing popup caller it fits
     * the image to the canvas, then writes a JPEG and returns its file URI. It returns "" for a
     * null bitmap and null for an unknown caller or a failed write.
     */
    private String saveFile(Bitmap snapshot)
    {
        String fileUri="";
        if(snapshot==null)
        {
            return fileUri;
        }
        else
        {
            File mEmailTempDirectory=null;
            // The signature path joins tempDirectory and the account id with no separator. The
            // drawing popup path adds "/TempSignature" only while isSignature is set.
            if(mCaller!=null && mCaller.equalsIgnoreCase(MessageCompose.class.getName()))
                mEmailTempDirectory = new File(MessageCompose.tempDirectory+ "/" + MessageCompose.getCurrentAccountID());
            else if(mCaller!=null && mCaller.equalsIgnoreCase(AccountSettingsHtmlSignature.class.getName()))
                mEmailTempDirectory = new File(AccountSettingsHtmlSignature.tempDirectory + AccountSettingsHtmlSignature.getCurrentAccountID() + "/TempSignature");
            else if(mCaller!=null && mCaller.equalsIgnoreCase(MessageComposeDrawingModePopup.class.getName())){
                StringBuffer buffer = new StringBuffer();
                buffer.append(MessageCompose.tempDirectory);
                buffer.append("/");
                buffer.append("/" + MessageCompose.getCurrentAccountID());
                if(AccountSettingsHtmlSignature.isSignature){
                buffer.append("/TempSignature");
                }
                buffer.append("/");
                buffer.append( "SPenSDK3.0");
                mEmailTempDirectory = new File(buffer.toString());
            }else return null;

            // The result of mkdirs is not checked; if the directory is missing, opening the stream
            // below throws and the method returns null.
            if(true != mEmailTempDirectory.exists())
                mEmailTempDirectory.mkdirs();

            //initialize formatter and get current date
            FastDateFormat mDateFormat = FastDateFormat.getInstance("EEE_dd_MMM_yyyy_HH_mm_ss", Locale.US);
            LatLng gp = mCurrentLatLng;
            String dateAndTime = mDateFormat.format(new Date());
            StringBuffer pathname = new StringBuffer();
            if(dateAndTime != null) pathname.append(dateAndTime);
            else pathname.append("xxx");
            if(gp != null){
                pathname.append("_" + gp.latitude);
                pathname.append("_" + gp.longitude);
            }

            //create file path
            pathname.append(".jpg");
            String fileName = pathname.toString();
            String fullPathname = mEmailTempDirectory.getPath() + "/" + fileName;
            EmailLog.d(TAG, "Location Image: "+fullPathname);

            //resize bitmap for the drawing canvas
            if(snapshot!=null){
                // Scale the image down to the canvas height, then crop its centre to the canvas size
                if(mCaller!=null && mCaller.equalsIgnoreCase(MessageComposeDrawingModePopup.class.getName())){
                    // Scales down to the canvas height keeping the aspect, then crops the centre.
                    // For a 1440x1000 image and a 600x800 canvas it scales to 1152x800, then crops
                    // from Left 276, Top 0. Right and Bottom are passed to createBitmap as width
                    // and height, 600 and 800.
                    try{
                        int widthCanvas = getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_canvas_width);
                        int heightCanvas = getResources().getDimensionPixelSize(R.dimen.message_compose_sdrawing_popup_canvas_height);
                        Bitmap resizeBitmap = snapshot;
                        if(snapshot.getHeight()>heightCanvas){
                            resizeBitmap = Bitmap.createScaledBitmap(snapshot,
                                    (int) (snapshot.getWidth() * (heightCanvas / (float) snapshot.getHeight())),
                                    heightCanvas, true);
                            if(snapshot!=null)
                            {
                                snapshot.recycle();
                            }
                            snapshot = null;
                        }

                        int Left = 0;
                        int Top = 0;
                        int Right = ((resizeBitmap.getWidth() > widthCanvas) ? widthCanvas : resizeBitmap.getWidth());
                        int Bottom = ((resizeBitmap.getHeight() > heightCanvas) ? heightCanvas : resizeBitmap.getHeight());
                        if(resizeBitmap.getWidth() > widthCanvas){
                            Left = (resizeBitmap.getWidth() - widthCanvas)/2;
                        }
                        if(resizeBitmap.getHeight() > heightCanvas){
                            Top = (resizeBitmap.getHeight() - heightCanvas)/2;
                        }

                        // Nothing to crop, so the scaled, or original, bitmap is used as is.
                        if(Left==0 && Top==0){
                            snapshot = resizeBitmap;
                        }else{
                            snapshot = Bitmap.createBitmap(resizeBitmap, Left, Top, Right, Bottom);
                            if(resizeBitmap!=null)
                            {
                                resizeBitmap.recycle();
                            }
                        }
                    }catch(Exception e){e.printStackTrace();
                    if(snapshot!=null)
                    {
                        snapshot.recycle();
                    }
                    snapshot = null;
                    }

                }//end-if
            }//end-if image!=null

            //compressing snapshot to create image file
            if(snapshot != null){
                FileOutputStream out = null;
                try
                {
                    out = new FileOutputStream(fullPathname);
                    // JPEG at quality 100. Any exception while opening or writing returns null,
                    // and the finally block closes a stream left open.
                    snapshot.compress(Bitmap.CompressFormat.JPEG,100,out);
                    out.flush();
                    out.close();
                    out =null;

                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    return null;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    return null;
                }
                finally
                {
                    if (out != null)
                    {
                        try
                        {
                            out.flush();
                            out.close();
                            out =null;
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                File file = new File(fullPathname);
                // Uri.fromFile gives a file-scheme URI string of the absolute path.
                fileUri = Uri.fromFile(file).toString();
                EmailLog.d(TAG, "Location Image fileUri: "+fileUri);
            if(snapshot!=null)
            {
                snapshot.recycle();
            }
            }
            else
            {
                fileUri = null;
            }
            return fileUri;
        }

    }

    /**
     * Scales so the longer side is at most maxResolution, keeping the aspect. For 2000x1000 with
     * 500, rate is 0.25 and the result is 500x250. Square images take the height branch, and
     * images already within the limit keep their size.
     */
    public Bitmap resizeBitmapImage(Bitmap source, int maxResolution) {

        int width = source.getWidth();
        int height = source.getHeight();
        int newWidth = width;
        int newHeight = height;
        float rate = 0.0f;
        if (width > height) {
            if (maxResolution < width) {
                rate = maxResolution / (float) width;
                newHeight = (int) (height * rate);
                newWidth = maxResolution;
            }
        } else {
            if (maxResolution < height) {
                rate = maxResolution / (float) height;
                newWidth = (int) (width * rate);
                newHeight = maxResolution;
            }
        }
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }

    private String updateLocation(com.google.android.gms.maps.model.LatLng item) {
        String location = "";
        try {
            Geocoder coder = new Geocoder(this, Locale.getDefault());
            List<Address> data = coder.getFromLocation(item.latitude, item.longitude, 1);
            if (data != null && data.size() > 0) {
                Address address = data.get(0);
                int addressLines = address.getMaxAddressLineIndex();
                for (int i = 0; i <= addressLines; i++) {
                    String addressLine = address.getAddressLine(i);
                    if (!TextUtils.isEmpty(addressLine)) {
                        if (i == 0) {
                            location = addressLine;
                        } else {
                            location += " " + addressLine;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return location;
    }

    private class SearchLocationTask extends AsyncTask<String, Void, List<Address>> {

        /**
         * Created when the task is constructed on the main thread; doInBackground uses it on the
         * worker.
         */
        Geocoder coder = new Geocoder(mContext);

        @Override
        protected List<Address> doInBackground(String... locations) {
            List<Address> loc = null;
            try {
                String location = locations[0];
                // An empty or null query skips the geocoder and returns null, which onPostExecute
                // reports as no result.
                if(location!=null && location.length()>0 ){
                    loc = coder.getFromLocationName(locations[0],5);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return loc;
        }

        @Override
        protected void onPostExecute(List<Address> loc) {
            // Null from an IOException or an empty query, and an empty list, both show the
            // no-result toast with the searched text.
            if (loc == null) {
                Toast.makeText(SelectMapActivity.this,
                        getResources().getString(R.string.map_no_result) + " " + mLocation,
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                int size = loc.size();
                if (size > 0) {
                    // Running bounds in microdegrees. They start at the opposite extremes, 90 and
                    // 180 degrees times 1E6, so the first result replaces each.
                    int minLat = 90000000;
                    int maxLat = -90000000;
                    int minLon = 180000000;
                    int maxLon = -180000000;
                    for (int i = 0; i < size; i++) {
                        Address addr = loc.get(i);
                        // Only the first result moves the single marker and starts a
                        // reverse-geocode of its point.
                        if (i == 0) {
                            setLatLngAndMarker(true, new LatLng(addr.getLatitude(), addr.getLongitude()));
                        }
                        int lat = convToInt(addr.getLatitude());
                        int lon = convToInt(addr.getLongitude());
                        minLat = Math.min(minLat, lat);
                        maxLat = Math.max(maxLat, lat);
                        minLon = Math.min(minLon, lon);
                        maxLon = Math.max(maxLon, lon);
                    }
                } else {
                    Toast.makeText(SelectMapActivity.this,
                            getResources().getString(R.string.map_no_result) + " " + mLocation,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fills the search field with the reverse-geocoded address of mCurrentLatLng. The point is
     * read on the worker when the task runs, so a later move may be the one used.
     */
    private class UpdateLocationTask extends AsyncTask<Void, Void, String> {
        boolean mByMoveToMarker = false;

        UpdateLocationTask(boolean byMovoToMarker) {
            mByMoveToMarker = byMovoToMarker;
        }

        @Override
        protected String doInBackground(Void... point) {
            return updateLocation(mCurrentLatLng);
        }

        @Override
        protected void onPostExecute(String location) {
            if (!TextUtils.isEmpty(location)) {
                mSearchText.setText(location);
                int length = location.length();
                mSearchText.setSelection((length > 0) ? length : 0);
                // Its one creator, setLatLngAndMarker, passes false, so the field changes but
                // mLocation keeps the last typed search.
                if (mByMoveToMarker) {
                    mLocation = location;

                }
            }
        }
    }

    /**
     * Degrees to integer microdegrees, truncated toward zero: 37.5665 gives 37566500 and
     * -0.0000015 gives -1.
     */
    private int convToInt(double dd) {
        return Double.valueOf(dd * 1E6).intValue();
    }

    /**
     * Inverse of convToInt: 37566500 gives 37.5665.
     */
    private double convToDouble(int ii) {
        return ((double) ii / 1E6);
    }

    /**
     * Handles one fix per request. The first update moves the marker, when the map exists, and
     * reverse-geocodes it. The listener then removes itself, so both providers stop sending
     * updates.
     */
    private final LocationListener mLocationListner = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (mGoogleMap != null) {
                setLatLngAndMarker(true, new com.google.android.gms.maps.model.LatLng(
                        location.getLatitude(), location.getLongitude()));
            }
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(mLocationListner);
            }
        }
    };

    /**
     * Registers the shared listener with the network and GPS providers that exist and are enabled.
     * The minimum interval is 60000 ms and the minimum distance 10 m. If neither is enabled,
     * nothing is registered and no fix arrives.
     */
    private void requestLatLngAndMarker(Boolean needSetText) {
        List<String> mProvider = mLocationManager.getAllProviders();
        if (mProvider != null) {
            for (String provider : mProvider) {
                if (mLocationManager.getLastKnownLocation(provider) != null) {
                    break;
                }
            }
            if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
                    && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        60000, 10, mLocationListner);
            }
            if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)
                    && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000,
                        10, mLocationListner);
            }
        }
    }

    /**
     * Sets the selected point, optionally starts a reverse geocode into the search field, and
     * centres the camera, which fires onCameraChange with the same target. It adds the single
     * marker the first time and moves it afterwards.
     */
    private void setLatLngAndMarker(Boolean needSetText, com.google.android.gms.maps.model.LatLng location) {
        mCurrentLatLng = location;
        if (needSetText) {
            (new UpdateLocationTask(false)).execute();
        }
        if (mGoogleMap != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                    mCurrentLatLng, mMapZoomLevel);
            if (cu != null) {
                mGoogleMap.moveCamera(cu);
            }
            BitmapDescriptor bm = BitmapDescriptorFactory.fromResource(R.drawable.widget_days_location_icon);
            // A later call with mCurrentMarker still null adds a new marker; once one exists, only
            // its position changes.
            if (mCurrentMarker == null && bm != null) {

                MarkerOptions mo = new MarkerOptions()
                .position(mCurrentLatLng).title("string_current")
                .icon(bm);
                if (mo != null && mGoogleMap != null) {
                    mCurrentMarker = mGoogleMap.addMarker(mo);
                }
            } else if (mCurrentMarker != null) {
                mCurrentMarker.setPosition(mCurrentLatLng);
            }
        }
    }

    /**
     * Called when Enter is pressed in the search field. Empty text is only logged. Otherwise the
     * text becomes mLocation, used in the no-result toast, and is forward-geocoded in the
     * background.
     */
    private void searchLocation() {
        String location = mSearchText.getText().toString();
        if(TextUtils.isEmpty(location)){
            EmailLog.d(TAG, "empay location to search");
        }else {
            mLocation = location;
            new SearchLocationTask().execute(new String[] { mLocation });
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchText.getWindowToken(),0);
        }

    }
}
