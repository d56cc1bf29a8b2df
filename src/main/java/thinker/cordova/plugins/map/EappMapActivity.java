/*
 * Lets the user pick a place on a map and returns its address parts to the caller. The map first
 * centres on the latitude and longitude strings from the launching intent and reverse-geocodes
 * that point. A search (city name plus typed text) forward-geocodes on a worker thread, and a long
 * press reverse-geocodes the pressed point. Worker threads post to two Handlers created on the UI
 * thread. The reverse-geocode result passes through the shared field `address`, and the handler
 * fills the address fields that enterActivity returns. Result code 1 carries the bundle, code 2
 * comes from the on-screen back button, and code 3 from the hardware back key.
 */
package thinker.cordova.plugins.map;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import thinker.eapp.GlobalData;
import thinker.eapp.R;

public class EappMapActivity extends MapActivity {

	/**
	 * Filled only in enterActivity and attached to the launching intent, which is then returned as
	 * the result.
	 */
	private Bundle bundle;
	private MapView mMapView;
	private ProgressDialog progDialog = null; // 进度条
	private Geocoder coder;
	/**
	 * Written by the getAddress worker thread and read by `handler` on the UI thread; it holds at
	 * most one Address because the lookup asks for a single match.
	 */
	private List<Address> address;
	private EditText editText;

	private Button sureButton;
	private Intent intent;
	/**
	 * The chosen centre: set from the intent in onCreate and replaced by each successful search. A
	 * long press does not change it, and tapping the long-press marker reverse-geocodes this
	 * point.
	 */
	private GeoPoint point;
	private ImageButton hiddenButton;
	private ImageButton expandButton;
	private TextView city_text;
	private ImageButton backButton;
	private PoiItem touchedPoi;
	/**
	 * The only popup overlay; markTouchedPoint removes the previous one before adding a new one,
	 * so just the latest red marker stays on the map.
	 */
	private PoiOlay poiOlay = null;
	/**
	 * Written by the getLatlon worker before it posts GEOCODER_RESULT, then read by handlerLatlon.
	 */
	double search_latitude;
	double search_longitude;
	RelativeLayout backgroundRelativeLayout;

	private String cityName;

	/**
	 * From the "backButton" intent extra, default false; when false the on-screen back button is
	 * hidden.
	 */
	private Boolean showBackButton;

	/**
	 * From the "back" intent extra, default false; onKeyDown reads it.
	 */
	private Boolean back;

	MapController mMapController; // 控制类

	// 返回一些需要传递的元素
	String countryName;
	String adminArea;
	String locality;
	String subLocality;
	String steeetName;
	String featureName;
	/**
	 * Built in `handler` by joining the address parts; it is shown as the popup text and returned
	 * under "addressName".
	 */
	String addressName;
	/**
	 * Degrees of the point the last address belongs to; returned under "currenlatitude" and
	 * "currenlongitude".
	 */
	private double currenlatitude;
	private double currenlongitude;

	/**
	 * Inputs to the reverse-geocode worker, set from the requested point before the thread starts.
	 */
	private double currentLat;
	private double currentLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		bundle = new Bundle();
		intent = getIntent();

		progDialog = new ProgressDialog(this);
		coder = new Geocoder(getApplicationContext());

		mMapView = (MapView) findViewById(R.id.MapView);

		editText = (EditText) findViewById(R.id.edit_search);

		sureButton = (Button) findViewById(R.id.button_sure);
		hiddenButton = (ImageButton) findViewById(R.id.hidden);
		expandButton = (ImageButton) findViewById(R.id.expand);
		
		backButton = (ImageButton) findViewById(R.id.back);

		city_text = (TextView) findViewById(R.id.city_text);
		backgroundRelativeLayout = (RelativeLayout) findViewById(R.id.backgroundLayout);

		mMapController = mMapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平移和缩放

		String latitude = getIntent().getStringExtra("latitude");
		String longitude = getIntent().getStringExtra("longitude");
		showBackButton = getIntent().getBooleanExtra("backButton", false);

		back = getIntent().getBooleanExtra("back", false);

		cityName = getIntent().getStringExtra("cityName");
		

		city_text.setText(cityName);

		if (showBackButton == false) {

			backButton.setVisibility(View.INVISIBLE);

		}

		expandButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						expandButton.setVisibility(View.INVISIBLE);

						backgroundRelativeLayout.setVisibility(View.VISIBLE);
						hiddenButton.setVisibility(View.VISIBLE);
					}

				});

		hiddenButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						expandButton.setVisibility(View.VISIBLE);
						backgroundRelativeLayout.setVisibility(View.INVISIBLE);
						hiddenButton.setVisibility(View.INVISIBLE);


					}

				});

		// The keyboard's search action only hides the keyboard; a lookup starts only from the
		// confirm button.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					return true;
				}

				return false;
			}
		});

		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isAvailable(getApplicationContext())) {

					String input_address = editText.getText().toString().trim();

					// The plain concatenation with no separator, so the geocoder searches inside
					// the given city.
					String search_address = cityName + input_address;
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					getLatlon(search_address);
				} else {
					Toast.makeText(getApplicationContext(), "请检查网络连接是否正确?",
							Toast.LENGTH_SHORT).show();
				}
			}
		});



		// Both extras must be present and numeric, because parseDouble throws otherwise. Degrees
		// become microdegrees, e.g. 39.9 becomes 39900000, and the cast truncates toward zero.
		point = new GeoPoint((int) (Double.parseDouble(latitude) * 1E6),
				(int) (Double.parseDouble(longitude) * 1E6));
		
		

		mMapController.setCenter(point); // 设置地图中心点
		mMapController.setZoom(13); // 设置地图级別

		if (isAvailable(getApplicationContext())) {
			if (point != null) {
				getAddress(point);
			}
		} else {
			Toast.makeText(getApplicationContext(), "请检查网络连接是否正确?",
					Toast.LENGTH_SHORT).show();
		}

		// LongPressOverlay的创建
		marker = getResources().getDrawable(R.drawable.kong);

		// 为maker定义位置和边界
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());

		// Holds a single item at the start point and receives the map's touch stream, so long
		// presses and marker taps are handled here.
		longPress = new LongPressOverlay(this, marker, point);
		mMapView.getOverlays().add(longPress);

		
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setResult(2);
				finish();

			}
		});

	}

	LongPressOverlay longPress = null;
	LongPressOverlay longPressOverlay = null;
	Drawable marker;

	/**
	 * Map overlay that turns a long press into a reverse-geocode of the pressed point. It forwards
	 * touch events to a GestureDetector whose listener is the overlay itself.
	 */
	class LongPressOverlay extends ItemizedOverlay<OverlayItem>

	implements GestureDetector.OnGestureListener {

		/**
		 * The listener is this overlay, so onLongPress below receives the events passed in through
		 * onTouchEvent.
		 */
		private GestureDetector gestureScanner = new GestureDetector(this);

		private Drawable mLongMarker;

		/**
		 * Replaced on each long press, so it holds one item: the start point or the last pressed
		 * point.
		 */
		private ArrayList<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

		private Context context;

		public LongPressOverlay(Context context, Drawable marker, GeoPoint geo) {

			// boundCenterBottom sets the marker's bounds so its bottom centre sits on the
			// GeoPoint.
			super(boundCenterBottom(marker));

			mLongMarker = marker;

			this.context = context;

			mGeoList.add(new OverlayItem(geo, "", ""));

			populate();

		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {

			boundCenterBottom(mLongMarker);

			super.draw(canvas, mapView, shadow);

		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {

			// Only onLongPress acts; the other listener callbacks return false.
			return gestureScanner.onTouchEvent(event);

		}

		@Override
		protected OverlayItem createItem(int i) {

			return mGeoList.get(i);

		}

		@Override
		public int size() {

			return mGeoList.size();

		}

		public boolean onTap(GeoPoint point, MapView mapView) {

			return super.onTap(point, mapView);

		}

		/**
		 * Focuses the tapped item, then reverse-geocodes the activity's `point` field. That is the
		 * start or last searched point, not necessarily this item's position.
		 */
		protected boolean onTap(int i) {

			setFocus(mGeoList.get(i));

			if (point != null) {

				getAddress(point);

			}

			return true;

		}

		public boolean onDown(MotionEvent e) {

			return false;

		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {

			return false;

		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,

		float distanceX, float distanceY) {

			return false;

		}

		public boolean onFling(MotionEvent e1, MotionEvent e2,

		float velocityX, float velocityY) {

			return false;

		}

		public void onLongPress(MotionEvent event) {

			// Screen pixel coordinates of the press, relative to the map view.
			int location_x = (int) event.getX();

			int location_y = (int) event.getY();

			ArrayList<String> addInfos = new ArrayList<String>();

			addInfos.add("0");

			Vibrator mVibrator;

			// Presses with a zero x or y coordinate are ignored.
			if (location_x > 0 && location_y > 0) {

				// 得到震动

				mVibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);

				// 设置震动的时长，单位ms

				mVibrator.vibrate(300);

				if (mMapView != null) {

					// Converts screen pixels to a map coordinate under the current pan and zoom.
					GeoPoint mPoint = mMapView.getProjection().fromPixels(
							location_x, location_y);

					if (mPoint != null) {

						if (isAvailable(getApplicationContext())) {

							getAddress(mPoint);

						} else {

							Toast.makeText(getApplicationContext(),
									"请检查网络连接是否正确?", Toast.LENGTH_SHORT).show();

						}

						if (mGeoList.size() > 0) {

							// A new list instead of adding to the old one, so only the newly
							// pressed point remains; populate() then rebuilds the drawn items.
							mGeoList = new ArrayList<OverlayItem>();

						}

						mGeoList.add(new OverlayItem(mPoint, "", ""));

						populate();

					}

				}

			}

		}

	}

	/* 拿到传回来的要添加的地址的坐标 */
	@SuppressLint("HandlerLeak")
	private Handler handlerLatlon = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// GEOCODER_RESULT means the worker thread has already written search_latitude and
			// search_longitude. This handler is created on the UI thread, so the map and dialog
			// calls run there.
			if (msg.what == GlobalData.GEOCODER_RESULT) {

				progDialog.dismiss();

				// Degrees back to microdegrees, e.g. 31.2 becomes 31200000. The map is centred and
				// then animated to the found place, and that place is then reverse-geocoded for
				// its address.
				point = new GeoPoint((int) (search_latitude * 1E6),
						(int) (search_longitude * 1E6));

				mMapController.setCenter(point);

				mMapController.animateTo(point);

				if (point != null) {

					getAddress(point);

				}

			} else if (msg.what == GlobalData.ERROR) {

				progDialog.dismiss();

				Toast.makeText(getApplicationContext(), "很抱歉！无法获取您要搜索的位置",
						Toast.LENGTH_SHORT).show();

			}

		}

	};

	/**
	 * Forward-geocodes a place name off the UI thread, because the Geocoder call blocks on the
	 * network. Of up to 3 matches only the first is used. The outcome goes to handlerLatlon:
	 * GEOCODER_RESULT for found, ERROR for no match or any exception.
	 */
	public void getLatlon(final String name) {

		final Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					List<Address> address = coder.getFromLocationName(name, 3);

					if (address != null && address.size() > 0) {

						Address addres = address.get(0);

						search_latitude = addres.getLatitude();

						search_longitude = addres.getLongitude();

						handlerLatlon.sendMessage(Message.obtain(handlerLatlon,
								GlobalData.GEOCODER_RESULT));

					} else {

						handlerLatlon.sendMessage(Message.obtain(handlerLatlon,
								GlobalData.ERROR));

					}

				} catch (Exception e) {

					handlerLatlon.sendMessage(Message.obtain(handlerLatlon, GlobalData.ERROR));

				}

			}

		});

		// The dialog is cancelable, so the user can close it while the thread runs; the result
		// message still arrives and dismisses it again.
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		progDialog.setIndeterminate(false);

		progDialog.setCancelable(true);

		progDialog.setMessage("正在获取您选择位置的经纬度");

		progDialog.show();

		t.start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with result code 3 only when the "back" extra was true. This
		// method returns false for every key and does not call the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (back == true) {
				setResult(3);
				finish();
			} else if (back == false) {

			}
		}
		return false;
	}

	/* 根据位置坐标获取地理位置 */

	public void getAddress(GeoPoint point) {
		// With a null point, the previous currentLat and currentLng are used again.
		if (point != null) {
			// Microdegrees back to degrees: 39900000 becomes 39.9.
			currentLat = point.getLatitudeE6() / 1E6;
			currentLng = point.getLongitudeE6() / 1E6;
		}
		// 异步搜索
		final Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// The result goes into the shared field rather than the message, so `handler`
					// reads `address` once it runs on the UI thread.
					address = coder.getFromLocation(currentLat, currentLng, 1);

					if (address != null && address.size() > 0) {
						// The requested point travels as msg.obj so the handler can attach its
						// coordinates to the address.
						handler.obtainMessage(GlobalData.GEOCODER_RESULT, point).sendToTarget();
					} else {
						handler.sendMessage(Message.obtain(handler, GlobalData.ERROR));
					}

				} catch (Exception e) {

					handler.sendMessage(Message.obtain(handler, GlobalData.ERROR));

				}

			}

		});

		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		progDialog.setIndeterminate(false);

		progDialog.setCancelable(true);

		progDialog.setMessage("正在获取您选择位置的地址");

		progDialog.show();

		t.start();
	}

	/* 从搜索返回来的地址 */

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Last point received with a GEOCODER_RESULT message.
		GeoPoint p;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GlobalData.GEOCODER_RESULT) {
				p = (GeoPoint) msg.obj;
				progDialog.dismiss();
				for (Address addres : address) {
					countryName = addres.getCountryName();
					adminArea = addres.getAdminArea();
					locality = addres.getLocality();
					subLocality = addres.getSubLocality();
					steeetName = addres.getThoroughfare();
					featureName = addres.getFeatureName();
					currenlatitude = p.getLatitudeE6() / 1E6;
					currenlongitude = p.getLongitudeE6() / 1E6;

					// TextUtils.equals is also true when both values are null. When locality
					// equals adminArea, the name is written once. The street is appended only when
					// it is non-null.
					if (TextUtils.equals(locality, adminArea)) {
						if (steeetName == null) {
							addressName = adminArea + subLocality;
						} else {
							addressName = adminArea + subLocality + steeetName;
						}
					} else {
						if (steeetName == null) {
							addressName = adminArea + locality + subLocality;
						} else {
							addressName = adminArea + locality + subLocality
									+ steeetName;
						}
					}
				}

				// addressName is the item's snippet, which PoiOlay's popup displays.
				touchedPoi = new PoiItem("touched", p, countryName, addressName);
				markTouchedPoint();
			} else if (msg.what == GlobalData.ERROR) {
				progDialog.dismiss();
				Toast.makeText(getApplicationContext(), "很抱歉！无法获取您选择位置信息",
						Toast.LENGTH_SHORT).show();

			}
		}

	};

	/* markTouchedPoint弹出气泡 */

	public void markTouchedPoint() {
		if (touchedPoi != null) {
			mMapView.getOverlays().remove(poiOlay);
			marker = getResources().getDrawable(
					R.drawable.da_marker_red);
			List<PoiItem> poiItem = new LinkedList<PoiItem>();
			poiItem.add(touchedPoi);
			// "enterActivity" names the public method that PoiOlay calls by reflection on this
			// activity when the popup is clicked.
			poiOlay = new PoiOlay(this, marker, poiItem, "enterActivity");
			poiOlay.addToMap(mMapView);
			// Index 0 is the only item, so the bubble opens immediately for the touched point.
			poiOlay.showPopupWindow(0);
			mMapView.invalidate();
		}
	}

	/* 进入要跳转到的activity */

	public void enterActivity(GeoPoint point) {

		// The values come from the fields set by the last reverse-geocode result; the GeoPoint
		// argument is not read.
		bundle.putString("adminArea", adminArea);
		bundle.putString("locality", locality);
		bundle.putString("subLocality", subLocality);
		bundle.putString("featureName", featureName);
		bundle.putString("steeetName", steeetName);
		bundle.putString("addressName", addressName);
		bundle.putDouble("currenlatitude", currenlatitude);
		bundle.putDouble("currenlongitude", currenlongitude);

		// The launching intent is reused as the result intent.
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

	/**
	 * 判断网络是否可用：遍历所有网络，任一处于已连接状态即可用
	 */
	public boolean isAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr != null) {
			// True as soon as any network reports CONNECTED; a null manager or a null array gives
			// false.
			NetworkInfo[] info = mgr.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0, size = info.length; i < size; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
