/*
 * Hosts a full-screen map on which the user picks a place, then returns that place to the calling
 * activity. A tap on the map, the set-location button or the Enter key reverse-geocodes a point
 * through the platform Geocoder. For taps, GetAddressTask falls back to an HTTP geocoding request
 * parsed as JSON. Each result is shown as an address popup anchored at its point. The location
 * listener registered in onResume keeps mCureentLocation current for the set-location button.
 * Confirming the popup's dialog ends the activity through setfinish with the address text and
 * coordinates, plus a JPEG screenshot of the map when the caller asked for one.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.composer.htmlspancontroller.ImageUtil;
import com.android.email.activity.dialog.EmailCommonDialog;
import com.android.emailcommon.logger.LL;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, key and touch listener. onPause detaches those listeners and onResume
 * reattaches them, including the popup's address button when a popup exists.
 */
public class EmailMapView extends MapActivity implements OnClickListener,
		OnKeyListener, OnTouchListener {

	private MapView mMap;
	private MapController mMapControl;
	private ImageView mZoominButton;
	private ImageView mZoomoutButton;
	private ImageView mSetLocation;
	private View inflateView;
	/**
	 * Holds the latest fix from DisplayLocationListener. It stays null until the first fix
	 * arrives, and while it is null the set-location button does nothing.
	 */
	private Location mCureentLocation;
	/**
	 * Holds the point of the popup shown last, written by both movePointAndActView overloads.
	 * setfinish reads it, so it must be set before the popup's address button can finish the
	 * activity.
	 */
	private GeoPoint result_point;
	/**
	 * Gesture state filled by onTouch: mapMove means a drag past 10 px on both axes, and
	 * mapZoomControl means a second finger went down. Either one stops ACTION_UP from geocoding.
	 * The -1 values mean no touch is recorded, and initTouch restores all of them.
	 */
	private boolean mapMove = false;
	private boolean moveX = false;
	private boolean moveY = false;
	private int downTouchX = -1;
	private int downTouchY = -1;
	private int movetouchX = -1;
	private int movetouchY = -1;
	private boolean mapZoomControl = false;
	/**
	 * Stays true until the first non-null fix, which switches the loading text and enables the
	 * set-location button once.
	 */
	private boolean mFirst = true;
	private TextView mLoadingText;
	private ConnectivityManager mManager;
	/**
	 * Inner view of the current popup. onBackPressed and the Enter key hide it rather than
	 * removing the popup from the map.
	 */
	View mAddressPopup;
	private EmailCommonDialog mDialog = null;
	/**
	 * Every GetAddressTask is handed this tracker through its constructor, so onDestroy can cancel
	 * them with one call.
	 */
	private final EmailAsyncTask.Tracker mTaskTracker = new EmailAsyncTask.Tracker();

	public static int RUN_MAP = 103;

	/**
	 * Starts this activity for a result. returnUrl is read back when the popup dialog is confirmed
	 * and decides whether a map screenshot Uri becomes the result data.
	 */
	public static void actionMapView(Activity activity, int requestCode,
			boolean returnUrl) {
		Intent intent = new Intent(activity, EmailMapView.class);
		intent.putExtra("returnUrl", returnUrl);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the title removal and the full-screen flag come before setContentView, since a
		// window feature cannot be requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		inflateView = null;
		setContentView(R.layout.m_map_view);
		mMap = (MapView) findViewById(R.id.mapview);
		// Built-in zoom controls are off. Zooming goes through the two image buttons, and onClick
		// and dispatchTouchEvent keep their enabled state in step with the zoom level.
		mMap.setBuiltInZoomControls(false);
		mMapControl = mMap.getController();
		mMapControl.setZoom(17);
		mMap.setFocusable(true);
		mMap.setOnKeyListener(this);
		mZoominButton = (ImageView) findViewById(R.id.zoom_in_button);
		mZoomoutButton = (ImageView) findViewById(R.id.zoom_out_button);
		mZoominButton.setOnClickListener(this);
		mZoomoutButton.setOnClickListener(this);
		mSetLocation = (ImageView) findViewById(R.id.set_location);
		mLoadingText = (TextView) findViewById(R.id.loading_text);
		mZoominButton.setNextFocusUpId(R.id.address);
		mZoomoutButton.setNextFocusUpId(R.id.address);
		mSetLocation.setNextFocusUpId(R.id.address);
		mSetLocation.setOnClickListener(this);
		mMap.setOnTouchListener(this);
		mManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mCureentLocation = null;		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancels the tasks held by the tracker that every GetAddressTask registers with.
		mTaskTracker.cancellAllInterrupt();

		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

		// The set-location and loading views are nulled here. DisplayLocationListener looks them
		// up again if a fix arrives while they are null.
		mSetLocation.setBackgroundDrawable(null);
		mSetLocation = null;
		mLoadingText = null;
		System.gc();
		
	}

	@Override
	protected void onPause() {
		if (Email.VEGA_FUNCTION_LOCAL_VOICE) {
			LocalVoiceController.getInstance().unRegister();
		}
		// Stops location updates and nulls the listener; the null is what tells onResume to
		// register a fresh one.
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
		mMap.setOnKeyListener(null);
		mZoominButton.setOnClickListener(null);
		mZoomoutButton.setOnClickListener(null);
		mSetLocation.setOnClickListener(null);
		mMap.setOnTouchListener(null);
		if (inflateView != null) {
			ImageView set_address = (ImageView) inflateView
					.findViewById(R.id.address);
			set_address.setOnClickListener(null);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Email.VEGA_FUNCTION_LOCAL_VOICE) {
			LocalVoiceController.getInstance().register(null, this);
		}
		// Without mounted external storage the activity finishes at once, before any location
		// listener is registered or view listeners are reattached.
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			if (LL.VEGA_SUPPORT_TOAST_THEHE) {
				UiUtilities.showToast(getApplicationContext(),
						getString(R.string.no_sdcard));
			} else {
				Toast.makeText(this, getString(R.string.no_sdcard),
						Toast.LENGTH_SHORT).show();
			}
			finish();
		} else {
			if (locationListener == null) {
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// Asks for a coarse, low-power provider with no altitude, bearing or speed.
				// getBestProvider with true considers only enabled providers, and GPS is used when
				// none matches.
				Criteria c = new Criteria();
				c.setAccuracy(Criteria.ACCURACY_COARSE);
				c.setPowerRequirement(Criteria.POWER_LOW);
				c.setAltitudeRequired(false);
				c.setBearingRequired(false);
				c.setSpeedRequired(false);
				c.setCostAllowed(true);
				String mbestProvider = locationManager.getBestProvider(c, true);
				if (mbestProvider == null) {
					mbestProvider = LocationManager.GPS_PROVIDER;
				}
				locationListener = new DisplayLocationListener();
				// Updates arrive at most every 2000 ms and only after at least 1 m of movement.
				locationManager.requestLocationUpdates(mbestProvider, 2000, 1,
						locationListener);
			}
			mMap.setOnKeyListener(this);
			mZoominButton.setOnClickListener(this);
			mZoomoutButton.setOnClickListener(this);
			mSetLocation.setOnClickListener(this);
			mMap.setOnTouchListener(this);
			if (inflateView != null) {
				ImageView set_address = (ImageView) inflateView
						.findViewById(R.id.address);
				set_address.setOnClickListener(this);
			}
		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	public void onClick(View v) {

		switch (v.getId()) {
		// Handles the popup's address button: it shows a confirm dialog, first dismissing any
		// dialog still open. The OK handler finishes the activity with the chosen place.
		case R.id.address: {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			v.clearFocus();
			mDialog = new EmailCommonDialog(this, 0);
			mDialog.setTitle(R.string.enter_URL);
			mDialog.setMessage(getString(R.string.enter_URL_message));
			mDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					final boolean returnUrl = getIntent().getBooleanExtra(
							"returnUrl", false);
					Uri Uri = null;
					if (returnUrl) {
						// The file name joins day, hour, minute and second without padding; for
						// example, day 5 at 09:07:03 gives map_attached_5973.jpg.
						Calendar calendar = Calendar.getInstance();
						String mDay = Integer.toString(calendar
								.get(Calendar.DATE));
						String mHour = Integer.toString(calendar
								.get(Calendar.HOUR_OF_DAY));
						String mMinute = Integer.toString(calendar
								.get(Calendar.MINUTE));
						String mSecond = Integer.toString(calendar
								.get(Calendar.SECOND));

						String mFileName = "map_attached_" + mDay + mHour
								+ mMinute + mSecond + ".jpg";

						int mWidth = mMap.getWidth();
						int mHeight = mMap.getHeight();

						// The map draws itself into an RGB_565 bitmap of its current size, which
						// is then written as JPEG at quality 70. A failed write is only logged,
						// and the Uri is still passed on.
						final Bitmap screenshot = Bitmap.createBitmap(mWidth,
								mHeight, Bitmap.Config.RGB_565);
						final Canvas canvas = new Canvas(screenshot);
						mMap.draw(canvas);

						Uri = ImageUtil.getTempUri(mFileName);
						final File copyFile = new File(Uri.getPath()	);
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(copyFile);
							screenshot.compress(Bitmap.CompressFormat.JPEG, 70, out);
						} catch (Exception e) {
							if (Email.DEBUG) {
								e.printStackTrace();
							}
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
									if (Email.DEBUG) {
										e.printStackTrace();
									}
								}
							}
						}
						// Asks the media scanner to index the new file, with no completion
						// callback.
						MediaScannerConnection.scanFile(
								getApplicationContext(),
								new String[] {
									copyFile.getAbsolutePath() }, null, null);
					// setfinish reads the popup texts and result_point. Both exist here because
					// this dialog opens only from the popup's button.
					setfinish(Uri);
					} else {
						setfinish(null);
					}		
				}
			});
			mDialog.setNegativeButton(android.R.string.no, null);
			mDialog.show();
			break;
		}
		// zoomOut returns false when the map cannot zoom out further, which disables the button,
		// and any successful step re-enables zoom-in. Level 2 is also treated as the floor,
		// matching the clamp in dispatchTouchEvent.
		case R.id.zoom_out_button:
			if (!mMapControl.zoomOut()) {
				mZoomoutButton.setEnabled(false);
			} else {
				mZoominButton.setEnabled(true);
			}
			if (mMap.getZoomLevel() == 2) {
				mZoomoutButton.setEnabled(false);
			}
			break;
		case R.id.zoom_in_button:
			if (!mMapControl.zoomIn()) {
				mZoominButton.setEnabled(false);
			} else {
				mZoomoutButton.setEnabled(true);
			}
			// The top usable level is one below getMaxZoomLevel, the same cap that
			// dispatchTouchEvent clamps to. For example, a maximum of 21 disables zoom-in at level
			// 20.
			int Maxzoomin = this.mMap.getMaxZoomLevel() - 1;
			int Currentzoomin = this.mMap.getZoomLevel();
			if (Maxzoomin == Currentzoomin) {
				mZoominButton.setEnabled(false);
			}
			break;

		// Reverse-geocodes the last fix synchronously on the UI thread, and does nothing before
		// the first fix arrives. An IOException leaves address null and shows the network-failure
		// toast, as an empty result list also does.
		case R.id.set_location:
			Geocoder g = new Geocoder(this);
			List<Address> address = null;
			if (mCureentLocation != null) {
				try {
					address = g.getFromLocation(
							this.mCureentLocation.getLatitude(),
							this.mCureentLocation.getLongitude(), 1);
				} catch (IOException e) {
					if (Email.DEBUG) {
						e.printStackTrace();
					}
				}
				if (address == null) {
					if (LL.VEGA_SUPPORT_TOAST_THEHE) {
						UiUtilities.showToast(getApplicationContext(),
								R.string.network_fail);
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.network_fail, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					boolean moved = false;
					// Only the first result is used; the loop breaks after one pass.
					for (Address loc : address) {
						String locInfo = processKrEng(loc);
						movePointAndActView(loc, locInfo);
						moved = true;
						break;
					}
					if (!moved) {
						if (LL.VEGA_SUPPORT_TOAST_THEHE) {
							UiUtilities.showToast(getApplicationContext(),
									R.string.network_fail);
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.network_fail, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Joins every address line with a trailing space, so lines 'A' and 'B' give 'A B '. A
	 * getMaxAddressLineIndex of -1 yields an empty string.
	 */
	String processKrEng(Address loc) {
		StringBuilder locInfo = new StringBuilder();
		int addIdx = loc.getMaxAddressLineIndex();
		for (int i = 0; i <= addIdx; i++) {
			locInfo.append(String.format("%s ", loc.getAddressLine(i)));
		}
		return locInfo.toString();
	}

	/**
	 * Replaces any existing popup with a new one anchored at the geocoded point and recenters the
	 * map on it. The first two space-separated words go to the state line and the rest to the
	 * address line.
	 */
	void movePointAndActView(Address loc, String locInfo) {
		// GeoPoint takes microdegrees, so 37.5 becomes 37500000; the int cast truncates toward
		// zero.
		GeoPoint movePoint = new GeoPoint((int) (loc.getLatitude() * 1E6),
				(int) (loc.getLongitude() * 1E6));

		// Only one popup exists at a time, so the old one is removed from the map before a new one
		// is inflated.
		if (inflateView != null) {
			mMap.removeView(inflateView);
			inflateView.setBackgroundDrawable(null);
			inflateView = null;
		}

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflateView = layoutInflater.inflate(R.layout.m_popup, null);
		// mAddressPopup is repointed to the new popup's inner view. The background alpha of 191
		// out of 255 leaves it about 75% opaque.
		mAddressPopup = inflateView.findViewById(R.id.address_popup);
		((ImageView) inflateView.findViewById(R.id.popup_bg)).setAlpha(191);
		// Wrap-content size with BOTTOM_CENTER alignment places the popup's bottom edge on the
		// point, so the popup sits above the spot.
		MapView.LayoutParams mapMarkerParams = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				movePoint, MapView.LayoutParams.BOTTOM_CENTER);
		mMap.addView(inflateView, mapMarkerParams);
		mMapControl.animateTo(movePoint);

		String stateLine = "";
		String addressLine = "";
		// For 'A B C D ', split yields A, B, C and D, dropping the trailing empty string, so the
		// state line is 'A B ' and the address line 'C D '. A doubled space produces an empty word
		// that still takes a slot.
		String[] ss = locInfo.split(" ");
		for (int i = 0; i < ss.length; i++) {
			if (i == 0 || i == 1) {
				stateLine += String.format("%s ", ss[i]); // state
			} else
				addressLine += String.format("%s ", ss[i]); // address

		}
		RelativeLayout rl = (RelativeLayout) inflateView
				.findViewById(R.id.layer_popup);
		rl.bringToFront();
		TextView address = (TextView) inflateView.findViewById(R.id.state);
		TextView address2 = (TextView) inflateView.findViewById(R.id.address2);
		ImageView set_address = (ImageView) inflateView
				.findViewById(R.id.address);
		address.setText(stateLine);
		address2.setText(addressLine);
		address2.setSelected(true);
		set_address.setOnClickListener(this);
		set_address.setFocusable(true);
		// Focus moves to the address button, so a D-pad center press opens the confirm dialog;
		// moving up from it returns focus to the map.
		set_address.requestFocus();
		set_address.setNextFocusUpId(R.id.mapview);
		// Recorded for setfinish.
		result_point = movePoint;

	}

	/**
	 * Runs the same popup steps as the Address overload, but for a point already in microdegrees.
	 * locInfo is either the geocoder line text or the web service's formatted_address.
	 */
	void movePointAndActView(GeoPoint movePoint, String locInfo) {
		if (inflateView != null) {
			mMap.removeView(inflateView);
			inflateView.setBackgroundDrawable(null);
			inflateView = null;
		}

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflateView = layoutInflater.inflate(R.layout.m_popup, null);
		mAddressPopup = inflateView.findViewById(R.id.address_popup);
		((ImageView) inflateView.findViewById(R.id.popup_bg)).setAlpha(191);
		MapView.LayoutParams mapMarkerParams = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				movePoint, MapView.LayoutParams.BOTTOM_CENTER);
		mMap.addView(inflateView, mapMarkerParams);
		mMapControl.animateTo(movePoint);

		String stateLine = "";
		String addressLine = "";
		String[] ss = locInfo.split(" ");
		for (int i = 0; i < ss.length; i++) {
			if (i == 0 || i == 1) {
				stateLine += String.format("%s ", ss[i]); // state
			} else
				addressLine += String.format("%s ", ss[i]); // address

		}
		RelativeLayout rl = (RelativeLayout) inflateView
				.findViewById(R.id.layer_popup);
		rl.bringToFront();
		TextView address = (TextView) inflateView.findViewById(R.id.state);
		TextView address2 = (TextView) inflateView.findViewById(R.id.address2);
		ImageView set_address = (ImageView) inflateView
				.findViewById(R.id.address);
		address.setText(stateLine);
		address2.setText(addressLine);
		address2.setSelected(true);
		set_address.setOnClickListener(this);
		set_address.setFocusable(true);
		set_address.requestFocus();
		set_address.setNextFocusUpId(R.id.mapview);
		result_point = movePoint;

	}

	/**
	 * No managed dialogs are created; the confirm dialog is built directly in onClick.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The first back press only hides the inner popup view. The next one leaves the activity
	 * without calling setResult.
	 */
	@Override
	public void onBackPressed() {
		if (mAddressPopup != null
				&& mAddressPopup.getVisibility() == View.VISIBLE) {
			mAddressPopup.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * On every finger lift, before the views handle the event, clamps the zoom to the range 2 to
	 * max-1 and updates both buttons. For example, a pinch down to level 1 is reset to 2 with
	 * zoom-out disabled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int zoomLevel = mMap.getZoomLevel();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (zoomLevel <= 2) {
				mMapControl.setZoom(2);
				mZoomoutButton.setEnabled(false);
			} else if (zoomLevel >= mMap.getMaxZoomLevel() - 1) {
				mMapControl.setZoom(mMap.getMaxZoomLevel() - 1);
				mZoominButton.setEnabled(false);
			} else {
				mZoominButton.setEnabled(true);
				mZoomoutButton.setEnabled(true);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Builds the result intent: the optional screenshot Uri as data, the popup's two lines joined
	 * by a space, and the point converted from microdegrees back to decimal-degree strings
	 * (37500000 gives '37.5'). Requires inflateView and result_point to be set.
	 */
	private void setfinish(Uri copyFileUri) {
		Intent i = new Intent();
		if (copyFileUri != null) {
			i.setData(copyFileUri);
		}
		TextView address = (TextView) inflateView.findViewById(R.id.state);

		TextView address2 = (TextView) inflateView.findViewById(R.id.address2);
		String str_address = address.getText() + " " + address2.getText();

		i.putExtra("address", str_address);
		double latitude = result_point.getLatitudeE6() / 1E6;
		double longitude = result_point.getLongitudeE6() / 1E6;
		i.putExtra("latitude", String.valueOf(latitude));
		i.putExtra("longitude", String.valueOf(longitude));
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Resets all gesture state; it runs at every ACTION_UP, so each gesture starts from -1 and
	 * false.
	 */
	private void initTouch() {
		mapMove = false;
		mapZoomControl = false;
		moveX = false;
		moveY = false;
		movetouchX = -1;
		movetouchY = -1;
		downTouchX = -1;
		downTouchY = -1;
	}

	/**
	 * A tap is an ACTION_UP with no drag and no second finger. When a network is active, the
	 * tapped pixel is projected to a map point and geocoded in the background.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downTouchX = (int) event.getX();
			downTouchY = (int) event.getY();
			// moveX and moveY are not reset here; initTouch cleared them at the previous
			// ACTION_UP.
			mapMove = false;
			mapZoomControl = false;
			break;
		case MotionEvent.ACTION_UP:
			if (!mapMove && !mapZoomControl) {
				NetworkInfo ni = mManager.getActiveNetworkInfo();
				if (ni == null) {
					if (LL.VEGA_SUPPORT_TOAST_THEHE) {
						UiUtilities.showToast(getApplicationContext(),
								R.string.no_network);
					} else {
						Toast.makeText(this, R.string.no_network,
								Toast.LENGTH_LONG).show();
					}
				} else {
					GeoPoint clickPoint = mMap.getProjection().fromPixels(
							(int) event.getX(), (int) event.getY());
					new GetAddressTask().cancelPreviousAndExecuteSerial(new GeoPoint[]{clickPoint});
				}
			}
			initTouch();
			break;
		// A second pointer marks the gesture as a pinch, so its ACTION_UP is not taken as a tap.
		case MotionEvent.ACTION_POINTER_2_DOWN:
			mapZoomControl = true;
			break;
		case MotionEvent.ACTION_MOVE:
			movetouchX = (int) event.getX();
			movetouchY = (int) event.getY();
			// Each axis latches once the finger is more than 10 px from the down point; for
			// example, down at x=100 and a move to x=111 sets moveX. mapMove needs both axes
			// latched.
			if (downTouchX - movetouchX > 10 || downTouchX - movetouchX < -10) {
				moveX = true;
			}
			if (downTouchY - movetouchY > 10 || downTouchY - movetouchY < -10) {
				moveY = true;
			}
			if (moveX && moveY) {
				mapMove = true;
			} else {
				mapMove = false;
			}
			break;
		}
		// Passes the event on to the activity's own touch handling and returns its result.
		return super.onTouchEvent(event);
	}

	/**
	 * Applies the same timeout, in milliseconds, to connecting and to each socket read.
	 */
	private HttpClient getHttpClient(int timeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		return new DefaultHttpClient(params);
	}

	/**
	 * Uses a client with default settings and no explicit timeouts, and shuts its connection
	 * manager down after the single request.
	 */
	public static JSONObject getLocationInfo(GeoPoint clickPoint) {
		HttpClient httpClient = new DefaultHttpClient();
		double latitude = clickPoint.getLatitudeE6() / 1E6;
		double longitude = clickPoint.getLongitudeE6() / 1E6;

		JSONObject jsonObject = getLocationInfo(httpClient, latitude, longitude);
		httpClient.getConnectionManager().shutdown();
		return jsonObject;
	}

	/**
	 * Returns null on any exception during the request; otherwise reads the body as UTF-8 lines
	 * joined without separators. A non-200 status leaves the body empty, so parsing fails and the
	 * empty JSONObject created beforehand is returned, which getAddress then maps to null.
	 */
	public static JSONObject getLocationInfo(HttpClient client, double latitude, double longitude) {

		StringBuilder stringBuilder = new StringBuilder();
		InputStream byteStream = null;
		BufferedReader reader = null;
		JSONObject jsonObject = null;

		try {
			String language="";
			if(Locale.getDefault().getISO3Language().equals("kor")) {
				// Ask for Korean results when the device language is Korean
				language = "&language=ko";
			}

			// Coordinates are appended in decimal degrees, so a point of 37500000 and 127000000
			// microdegrees gives latlng=37.5,127.0.
			HttpPost httppost = new HttpPost(
					"http://maps.googleapis.com/maps/api/geocode/json?latlng="
							+ latitude+ "," + longitude+ "&sensor=false"+language);
			HttpResponse response = client.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				byteStream = entity.getContent();

				String _line = null;

				/* Begin to read the byte stream when receiving data */
				reader = new BufferedReader(
						new InputStreamReader(byteStream, "utf-8"));
				while ((_line = reader.readLine()) != null)
					stringBuilder.append(_line);
			}

		} catch (Exception ex) {
			if (Email.DEBUG) {
				ex.printStackTrace();
			}
			return null;
		} finally {

			if (byteStream != null) {
				try {
					byteStream.close();
				} catch (IOException e) {
					if (Email.DEBUG) {
						e.printStackTrace();
					}
				}

			}

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					if (Email.DEBUG) {
						e.printStackTrace();
					}
				}

			}

		}

		/* Convert to the message if it's valid */
		jsonObject = new JSONObject();

		try {
			jsonObject = new JSONObject(stringBuilder.toString());
		} catch (JSONException ex) {
			if (Email.DEBUG) {
				ex.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * Returns the first result's formatted_address only when status equals OK, ignoring case. A
	 * missing status, an empty results array or a null input all give null.
	 */
	public String getAddress(JSONObject jsonObject) {

		if (jsonObject == null)
			return null;
		try {
			if (jsonObject.getString("status").equalsIgnoreCase("OK")) {

				JSONArray jsonArray = jsonObject
						.getJSONArray("results");

				return (String) jsonArray.getJSONObject(0).get("formatted_address");

			}

		} catch (Exception e) {
			if (Email.DEBUG) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private DisplayLocationListener locationListener;
	private LocationManager locationManager;

	/**
	 * Each non-null fix replaces mCureentLocation. The first one also updates the loading label
	 * and makes the set-location button focusable and clickable.
	 */
	class DisplayLocationListener implements LocationListener {

		public void onLocationChanged(Location location) {
			if (location != null) {
				if (mFirst) {
					mFirst = false;
					// The views are looked up again because onDestroy nulls them.
					if (mLoadingText == null) {
						mLoadingText = (TextView) findViewById(R.id.loading_text);
					}
					if (mSetLocation == null) {
						mSetLocation = (ImageView) findViewById(R.id.set_location);
					}
					Locale locale = getApplicationContext().getResources()
							.getConfiguration().locale;
					// Korean text gets 13 dip and other languages 9 dip.
					if (locale.getLanguage().equals("ko")) {
						mLoadingText.setTextSize(
								TypedValue.COMPLEX_UNIT_DIP, 13);
					} else {
						mLoadingText
								.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
					}
					mLoadingText.setText(R.string.location_loading);
					mSetLocation.setFocusable(true);
					mSetLocation.setClickable(true);
				}
				mCureentLocation = location;
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {

		}
	}

	class MyLocationOverlay2 extends MyLocationOverlay {
		protected boolean dispatchTap() {
			return false;
		}
	}

	/**
	 * Arrow keys whose source value is 32 pan the map: ACTION_DOWN goes straight to the map, and
	 * ACTION_UP reaches it 500 ms later through MapviewHandler. Enter or D-pad center geocodes the
	 * map center synchronously and shows a popup there. Only the key's ACTION_DOWN does work; its
	 * other actions are consumed.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean result = false;
		if (event.getSource() == 32
				&& (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						|| keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				mMap.onKeyDown(keyCode, event);
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				Message msg = null;

				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					msg = mMapviewHandler.obtainMessage(
							MAP_HANDLER_DPAD_LEFT, event);
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					msg = mMapviewHandler.obtainMessage(
							MAP_HANDLER_DPAD_RIGHT, event);
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					msg = mMapviewHandler.obtainMessage(MAP_HANDLER_DPAD_UP,
							event);
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					msg = mMapviewHandler.obtainMessage(
							MAP_HANDLER_DPAD_DOWN, event);
					break;
				}
				if (msg != null)
					mMapviewHandler.sendMessageDelayed(msg, 500);
			}
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			// Any visible popup is hidden first, whatever the geocoding outcome.
			if (mAddressPopup != null
					&& mAddressPopup.getVisibility() == View.VISIBLE) {
				mAddressPopup.setVisibility(View.GONE);
			}
			// Requires a connected mobile or Wi-Fi network; otherwise a toast is shown and the key
			// goes to the activity's default handling.
			NetworkInfo info0 = mManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo info1 = mManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ((info0 != null && info0.isConnected()) || (info1 != null && info1.isConnected())) {
				GeoPoint mapCenter = mMap.getMapCenter();
				Geocoder g = new Geocoder(this);
				List<Address> address = null;
				try {
					address = g.getFromLocation(
							mapCenter.getLatitudeE6() / 1E6,
							mapCenter.getLongitudeE6() / 1E6, 1);
				} catch (IOException e) {
					// A geocoder IOException ends the activity after a toast.
					if (LL.VEGA_SUPPORT_TOAST_THEHE) {
						UiUtilities.showToast(getApplicationContext(), getString(R.string.network_fail)+ " " + getString(R.string.set_location_again));
					} else {
						Toast.makeText(this, getString(R.string.network_fail)+ " " + getString(R.string.set_location_again),
										Toast.LENGTH_SHORT).show();
					}
					finish();
					return true;
				}
				if (address == null) {
					if (LL.VEGA_SUPPORT_TOAST_THEHE) {
						UiUtilities.showToast(getApplicationContext(), R.string.network_fail);
					} else {
						Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
					}
					result = super.onKeyDown(keyCode, event);
				} else {
					for (Address loc : address) {
						// The coordinates are overwritten with the map center, so the popup
						// anchors at the center rather than at the geocoder's own point.
						loc.setLatitude(mapCenter.getLatitudeE6() / 1E6);
						loc.setLongitude(mapCenter.getLongitudeE6() / 1E6);						
						String locInfo = processKrEng(loc);
						movePointAndActView(loc, locInfo);
						result = true;
						break;
					}
					// result stays false here only when the geocoder returned an empty list.
					if (!result) {
						if (LL.VEGA_SUPPORT_TOAST_THEHE) {
							UiUtilities.showToast(getApplicationContext(), R.string.network_fail);
						} else {
							Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
						}
						result = super.onKeyDown(keyCode, event);
					}
				}
			} else {
				if (LL.VEGA_SUPPORT_TOAST_THEHE) {
					UiUtilities.showToast(getApplicationContext(), R.string.network_fail);
				} else {
					Toast.makeText(this, R.string.network_fail, Toast.LENGTH_SHORT).show();
				}
				result = super.onKeyDown(keyCode, event);
			}

		}
		return result;
	}

	/**
	 * One message code per arrow key, so hasMessages can tell the pending releases of each key
	 * apart.
	 */
	private final int MAP_HANDLER_DPAD_LEFT = 952;
	private final int MAP_HANDLER_DPAD_RIGHT = 953;
	private final int MAP_HANDLER_DPAD_UP = 954;
	private final int MAP_HANDLER_DPAD_DOWN = 955;
	private MapviewHandler mMapviewHandler = new MapviewHandler();

	/**
	 * Delivers a delayed key release to the map only if no newer release of the same key is still
	 * queued. For releases at 0 ms and 300 ms, the first message runs at 500 ms, sees the second
	 * pending and does nothing; the second forwards onKeyUp at 800 ms.
	 */
	private class MapviewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			boolean isLongPress = false;

			switch (msg.what) {
			case MAP_HANDLER_DPAD_LEFT:
				isLongPress = !hasMessages(MAP_HANDLER_DPAD_LEFT);
				break;
			case MAP_HANDLER_DPAD_RIGHT:
				isLongPress = !hasMessages(MAP_HANDLER_DPAD_RIGHT);
				break;
			case MAP_HANDLER_DPAD_UP:
				isLongPress = !hasMessages(MAP_HANDLER_DPAD_UP);
				break;
			case MAP_HANDLER_DPAD_DOWN:
				isLongPress = !hasMessages(MAP_HANDLER_DPAD_DOWN);
				break;
			}

			if (isLongPress) {
				KeyEvent event = (KeyEvent) msg.obj;
				mMap.onKeyUp(event.getKeyCode(), event);
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Resolves a tapped point to address text off the UI thread, then shows the popup there or, on
	 * failure, closes the activity.
	 */
	private class GetAddressTask extends EmailAsyncTask<GeoPoint, Void, String> {

		private GeoPoint mAsyncTaskVarGeoPoint;
		private HttpClient mAsyncTaskVarHttpClient;

		public GetAddressTask() {
			super(mTaskTracker);
		}

		@Override
		protected String doInBackground(GeoPoint... geoPoints) {

			String address = null;

			// With no point the address is null, which onSuccess treats as failure.
			if (geoPoints == null || geoPoints.length == 0)
				return address;

			mAsyncTaskVarGeoPoint = geoPoints[0];

			double latitude = mAsyncTaskVarGeoPoint.getLatitudeE6() / 1E6;
			double longitude = mAsyncTaskVarGeoPoint.getLongitudeE6() / 1E6;

			Geocoder g = new Geocoder(EmailMapView.this);

			try {
				List<Address> addresses;
				// Tries the platform Geocoder first. The result's coordinates are replaced with
				// the tapped point, and only the first result is used.
				if ((addresses = g.getFromLocation(latitude, longitude, 1)) != null) {
					for (Address loc : addresses) {
						loc.setLatitude(latitude);
						loc.setLongitude(longitude);
						address = processKrEng(loc);
						break;
					}
				}
			} catch (IOException e) {
				address = null;
			}

			// Falls back to the web service with 5000 ms connect and read timeouts when the
			// geocoder returned nothing or threw.
			if (address == null) {
				mAsyncTaskVarHttpClient = getHttpClient(5000);

				JSONObject jsonObject = getLocationInfo(mAsyncTaskVarHttpClient, latitude,
						longitude);

				address = getAddress(jsonObject);
				mAsyncTaskVarHttpClient.getConnectionManager().shutdown();
			}

			return address;
		}

		@Override
		protected void onSuccess(String address) {
			// A null or empty address closes the whole activity after a toast. Otherwise the popup
			// is shown at the point stored by doInBackground.
			if (TextUtils.isEmpty(address)) {
				if (LL.VEGA_SUPPORT_TOAST_THEHE) {
					UiUtilities.showToast(getApplicationContext(), getString(R.string.network_fail)+ " " + getString(R.string.set_location_again));
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.network_fail) + " "+ getString(R.string.set_location_again),
							Toast.LENGTH_SHORT).show();
				}
				finish();
			} else {
				movePointAndActView(mAsyncTaskVarGeoPoint, address);
			}
		}

		@Override
		protected void onCancelled(String address) {
			// Shuts down the fallback client if the task was cancelled after creating it.
			if (mAsyncTaskVarHttpClient != null)
				mAsyncTaskVarHttpClient.getConnectionManager().shutdown();
		}

	}

	/**
	 * geoPoint must be assigned before execute. onPreExecute centers the map on it and finishes
	 * the activity if that throws. The background step then queries the web service through the
	 * default-client getLocationInfo, which sets no timeouts.
	 */
	private class ReverseGeocodingTask extends AsyncTask<Void, Void, String> {

		GeoPoint geoPoint;

		@Override
		protected void onPreExecute() {
			try {
				mMapControl.animateTo(geoPoint);
			} catch (Exception e) {
				finish();
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String mAddress = getAddress(getLocationInfo(geoPoint));
			return mAddress;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result closes the activity after a toast; otherwise the popup is shown at
			// geoPoint.
			if (result == null) {
				if (LL.VEGA_SUPPORT_TOAST_THEHE) {
					UiUtilities.showToast(getApplicationContext(), getString(R.string.network_fail) + " "
									+ getString(R.string.set_location_again));
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.network_fail)+ " " + getString(R.string.set_location_again),
							Toast.LENGTH_SHORT).show();
				}
				finish();
			} else {
				movePointAndActView(geoPoint, result);
			}
		}

	}

}
