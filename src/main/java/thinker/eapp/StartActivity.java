/*
 * Records each app launch as a device access session and then opens the Cordova web page. onCreate
 * does its work once per process, guarded by GlobalData.webLoaded. It collects device, screen and
 * network data into a DeviceAccessLog and starts a one-shot Baidu location request; a successful
 * fix sends that log through CheckRecord. When a network is connected, background threads resend
 * the previous session stored in preferences and upload the sessions queued in SQLite. onDestroy
 * saves this session's times to preferences when online, or to SQLite when offline, so a later
 * launch can report them, and then ends the process.
 */
package thinker.eapp;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import thinker.eapp.SqliteDataBase.DataBaseAdapter;
import thinker.eapp.business.DeviceBI;
import thinker.eapp.entry.DeviceAccessLog;
import thinker.eapp.pushnotification.AutoCheckVersion;
import thinker.eapp.pushnotification.CheckRecord;
import thinker.eapp.pushnotification.EappPreferences;
import thinker.eapp.pushnotification.PushService;
import thinker.eapp.pushnotification.UpdateService;

/**
 * Acts as its own location listener. The fields set in onCreate are read later by the inner
 * runnables on background threads and by onDestroy, so onCreate must finish filling them before
 * those threads start.
 */
public class StartActivity extends CordovaActivity implements BDLocationListener {
	private Boolean isServiceRun = false;
	private Integer screenwidth, screenheight; 
	private Boolean  isNotiIntoStart = false;
	/**
	 * Set to 1 on the install launch and 2 on later launches; both stay 0 if the stored start flag
	 * is none of 1, 2 or 3.
	 */
	private int OnLinetype;
	private int OffLinetype;
	private DeviceAccessLog logEntry;
	TelephonyManager tm;
	private EappPreferences startPreferences;
	private int appID;
	private String appTitle;
	private String deviceid;
	private String deviceband;
	private String devicemodel;
	private String osversion;
	private String network;
	private String starttime;
	private String os;
	/**
	 * Start flag read from preferences: 1 on a fresh install, 2 on the launch after that, then 3
	 * on every later launch.
	 */
	int isFirstStart;
	int deviceLogId;
	private int recordMaxId;
	private DataBaseAdapter dataBaseAdapter;
	DisplayMetrics displayMetrics;	
	public Double accesslatitude;
    public Double accesslongitude;
    /**
     * Static, and also copied into GlobalData, so code outside this activity reaches the same
     * client.
     */
    public static LocationClient mLocationClient = null;// 定位SDK的核心类
    public  int messageid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appId;
		super.init();
		// GlobalData.webLoaded is set true at the end of this block, so a recreated activity in
		// the same process skips all setup; System.exit in onDestroy starts a new process, which
		// resets the static flag.
		if (GlobalData.webLoaded == false) {
			startPreferences = EappPreferences.getInstance(getBaseContext());
			// 第一次客户端安装 yes
			isFirstStart = startPreferences.getIsFirstStart();
			// 服务没有被启动 yes
			isServiceRun = startPreferences.getServiceIsStart();
			// 全局
			GlobalData.startActivity = this;
			if (!isServiceRun) {
				Intent serviceIntent = new Intent(this, PushService.class);
				startService(serviceIntent);
			}
			// 只获得 appid
			appId = getString(R.string.appid);
			// 百度定位 启动获得手机经纬度
			initBDLocation();
			// 获得 手机基本信息
			displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

			deviceid = tm.getDeviceId();
			logEntry = new DeviceAccessLog();

			// Integer.parseInt throws NumberFormatException if the appid string resource is not a
			// whole number.
			appID = Integer.parseInt(appId);
			appTitle = getString(R.string.app_name);
			deviceband = android.os.Build.BRAND;
			devicemodel = Build.MODEL;

			screenwidth = displayMetrics.widthPixels;
			screenheight = displayMetrics.heightPixels;
			osversion = android.os.Build.VERSION.RELEASE;
			starttime = getNowDate();// 获得当前系统时间
			network = getNetWorkType(this); // 获得网络状况
			os = "android";
			CreateDB();
			dataBaseAdapter = new DataBaseAdapter(this);
			// The highest SQLite record id; onDestroy writes the offline end time to this row, and
			// it gates the offline upload below.
			recordMaxId = dataBaseAdapter.getRecordMaxId();
			// Example: on a fresh install the flag is 1, both types become 1 and 2 is stored; the
			// next launch reads 2, uses type 2 and stores 3; every later launch reads 3 and stores
			// 3 again.
			if (isFirstStart == 1) {
				OffLinetype = 1;
				OnLinetype = 1;
				startPreferences.setIsFirstStart(2);
			} else if (isFirstStart == 2 || isFirstStart == 3) {
				OffLinetype = 2;
				OnLinetype = 2;
				startPreferences.setIsFirstStart(3);
			}
			// 填写本次启动的访问记录
			logEntry.setType(OnLinetype);
			logEntry.setScreenheight(screenheight);
			logEntry.setScreenwidth(screenwidth);
			logEntry.setAppid(appID);
			logEntry.setApptitle(appTitle);
			logEntry.setOs(os);
			logEntry.setDeviceid(deviceid);
			logEntry.setDeviceband(deviceband);
			logEntry.setDevicemodel(devicemodel);
			logEntry.setOsversion(osversion);
			logEntry.setNetwork(network);
			logEntry.setStarttime(starttime);
			logEntry.setLogtime(starttime);
			// Both reporting threads run only when some network is connected; queued SQLite rows
			// are uploaded only when recordMaxId is greater than 1.
			if (isAvailable(getApplicationContext()) == true) {
				EappONLineCheckRecord eappOnLineCheckRecord = new EappONLineCheckRecord(
						this);
				Thread ONLineThread = new Thread(eappOnLineCheckRecord);
				ONLineThread.start();
				if (recordMaxId > 1) {
					EappOffLineCheckRecord eappOffLineCheckRecord = new EappOffLineCheckRecord(
							this);
					Thread OFFLineThread = new Thread(eappOffLineCheckRecord);
					OFFLineThread.start();
				}
			}

			// A launch from a notification carries IntoStart=true; the stored message id is then
			// used once and cleared, so a later normal launch opens startup.html.
			isNotiIntoStart = getIntent().getBooleanExtra("IntoStart", false); 
			startPreferences = EappPreferences.getInstance(getBaseContext());
			//判断是否为消息通知触发
			if (!isNotiIntoStart) {
				messageid = -1;
			} else {
				messageid = startPreferences.getMessageId();
				startPreferences.cleanMessageId();
			}
		
			super.setIntegerProperty("splashscreen", R.drawable.splash);   
			
			if(messageid == -1){
				// In this Cordova loadUrl overload, the second argument is how long the splash
				// screen shows, in milliseconds.
				super.loadUrl("file:///android_asset/www/startup.html", 20000);
			}else{
				super.loadUrl("file:///android_asset/www/index.html?communicationid=" + messageid, 20000);
			}
			
			// 30 * 1024 * 1024 = 31,457,280 bytes, so the warning appears when less than 30 MB is
			// free.
			if (this.getAvailMemory() < 30 * 1024 * 1024) {
				GlobalData.showToast(getApplicationContext(), R.string.warning_device_memory_full);
			}
			//自动检测版本
			GlobalData.isFirst = 0;
			AutoCheckVersion autoCheckVersion = new AutoCheckVersion(this,GlobalData.isFirst);
			Thread versionThread = new Thread(autoCheckVersion);
			versionThread.start();
			GlobalData.webLoaded = true;
		}
	}
	
	/**
	 * Online, the start time, network and end time go into preferences, where
	 * EappONLineCheckRecord reads them on the next launch. Offline, they are written to SQLite row
	 * recordMaxId with OffLinetype for EappOffLineCheckRecord to upload. The process then ends
	 * through System.exit.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		String endtime = getNowDate();
		if(isAvailable(getApplicationContext()) == true){
			startPreferences.setStarttime(starttime);
			startPreferences.setNetWork(network);
			startPreferences.setEndtime(endtime);
		}else{
			dataBaseAdapter.addEndAndendTime(recordMaxId, OffLinetype, starttime, endtime);
		}
		
		Intent updateIntent = new Intent(this, UpdateService.class);
		this.stopService(updateIntent);
		this.finish();
		System.gc();
		System.exit(0);		
	}
	
	/**
	 * Returns ActivityManager.MemoryInfo.availMem, the available system memory in bytes.
	 */
	private long getAvailMemory(){
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
	}
	/**
	 * 
	 * 回调函数中使用 定位到经纬度 LocationClientOption 封装定位SDK的定位参数
	 */
	public void initBDLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 设置是否打开gps进行定位
		option.setProdName(getString(R.string.app_name));
		option.setPriority(2);
		option.setAddrType("detail");
		option.setCoorType("gcj02");
		option.setAddrType("all");
		option.setScanSpan(0);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();
		mLocationClient.requestLocation();
		GlobalData.mLocationClient = mLocationClient;
	}

	/**
	 * 创建数据库，表
	 */
	protected void CreateDB() {
		DataBaseAdapter daAdapter = new DataBaseAdapter(getApplicationContext());
		daAdapter.open();
		daAdapter.close();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// 收到一次定位结果后停止定位
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(this);
		}

		// 更新地址
		if (location != null) {
			// Only these four location type codes store the fix and send the current log. Any
			// other code, including 63, leaves logEntry unsent by this method.
			if (location.getLocType() == 61
					|| location.getLocType() == 161
					|| location.getLocType() == 65
					|| location.getLocType() == 162) {
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				accesslatitude = lat;
				accesslongitude = lng;

				// Six fixed decimals, for example 31.2 becomes "31.200000". Preferences keep these
				// strings for the next launch's previous-session report.
				DecimalFormat df = new DecimalFormat("0.000000");
				String latitude = df.format(accesslatitude);
				String longitude = df.format(accesslongitude);
				startPreferences.setLatitude(latitude);
				startPreferences.setLongitude(longitude);
				// logEntry is completed on the UI thread, where onCreate built it, before
				// CheckRecord sends it on its own thread.
				runOnUiThread(new Runnable() {
					public void run() {
						logEntry.setAccesslatitude(accesslatitude);
						logEntry.setAccesslongitude(accesslongitude);
						CheckRecord checkRecord = new CheckRecord(
								StartActivity.this, logEntry);
						Thread recordThread = new Thread(checkRecord);
						recordThread.start();

					}
				});
			} else if (location.getLocType() == 63) {
				// 定位失败时不做处理
			}
		}

	}

	public void onReceivePoi(BDLocation poiLocation) {
	}

	/**
	 * 获取当前网络状况
	 */
	public String getNetWorkType(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		String strNetworkType = "";
		if (networkInfo == null) {
			strNetworkType = "NONE";
		} else {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "WIFI";
			} else if (nType == ConnectivityManager.TYPE_MOBILE) {
				strNetworkType = "MOBILE";
			} else {
				strNetworkType = "UNKNOW";
			}
		}
		return strNetworkType;
	}

	/**
	 * 获取当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String getNowDate() {
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final Calendar calendar = Calendar.getInstance();
		return myFmt.format(calendar.getTime());
	}

	/**
	 * Returns true when any network reports CONNECTED, and false when the service or its network
	 * list is null.
	 */
	public static boolean isAvailable(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0, count = info.length; i < count; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// 读入数据
	public class EappONLineCheckRecord implements Runnable {

		int deviceLogId;
		String lasttime;
		String lastLatitude;
		String lastLongitude;
		String endtime;
		String network;

		// Runs in onCreate on the main thread, where onReceiveLocation also runs, so the last
		// session is read before this session's fix is stored.
		public EappONLineCheckRecord(Context appContext) {
			deviceLogId = startPreferences.getId();
			if (deviceLogId > 0) {
				lasttime = startPreferences.getStarttime();
				lastLatitude = startPreferences.getLatitude();
				lastLongitude = startPreferences.getLongitude();
				endtime = startPreferences.getEndtime();
				network = startPreferences.getNetWork();

				// The stored values are cleared here, before the send, so each session is read
				// once even if the later send fails.
				startPreferences.cleanStarttime();
				startPreferences.cleanLatitude();
				startPreferences.cleanLongitude();
				startPreferences.cleanEndtime();
				startPreferences.cleanId();
				startPreferences.cleanNetWork();
			}
		}

		public void run() {
				if (deviceLogId > 0) {
					DeviceAccessLog lastLog = new DeviceAccessLog();
					// A flag of 2 means the previous launch was the install launch, so that
					// session gets type 1; a flag of 3 gives type 2.
					if(isFirstStart ==2){
						lastLog.setType(1);
					}else if(isFirstStart ==3){
						lastLog.setType(2);
					}
					lastLog.setScreenheight(screenheight);
					lastLog.setScreenwidth(screenwidth);
					lastLog.setAppid(appID);
					lastLog.setApptitle(appTitle);
					lastLog.setOs(os);
					lastLog.setDeviceid(deviceid);
					lastLog.setDeviceband(deviceband);
					lastLog.setDevicemodel(devicemodel);
					lastLog.setOsversion(osversion);
					lastLog.setNetwork(network);
					lastLog.setStarttime(lasttime);
					lastLog.setLogtime(lasttime);
					lastLog.setId(deviceLogId);
					lastLog.setEndtime(endtime);
					lastLog.setAccesslatitude(Double.valueOf(lastLatitude));
					lastLog.setAccesslongitude(Double.valueOf(lastLongitude));
					// Sent here, not through CheckRecord, so the server's answer is not stored
					// as the id of the current session.
					try {
						new DeviceBI().log(lastLog);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
				}
	}

	/**
	 * Uploads the sessions that onDestroy queued in SQLite while offline. Each row adds one log
	 * entry to a single batch that shares one block of device fields, with network NONE and zero
	 * coordinates.
	 */
	public class EappOffLineCheckRecord implements Runnable {

		String[] SqliteId;
		String dataRecord;

		public EappOffLineCheckRecord(Context newContext) {

		}

		public void run() {

			String log = dataBaseAdapter.query("select * from tbrecorduser");
			JSONObject json = null;
			try {
				json = new JSONObject(log);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONArray data = json.optJSONArray("data");
			int dataLength = data.length();
			JSONObject componentObj;
			SqliteId = new String[dataLength];
			// The payload is built by hand with unquoted keys, for example
			// {data:{phone:{appid:"…",…},log:[{type:"2",starttime:"…",endtime:"…"}]}}.
			dataRecord = "{data:{phone:{";
			dataRecord += ("appid:\"" + appID + "\",");
			dataRecord += ("apptitle:\"" + appTitle + "\",");
			dataRecord += ("deviceid:\"" + deviceid + "\",");
			dataRecord += ("deviceband:\"" + deviceband + "\",");
			dataRecord += ("devicemodel:\"" + devicemodel + "\",");
			dataRecord += ("screenwidth:\"" + screenwidth + "\",");
			dataRecord += ("screenheight:\"" + screenheight + "\",");
			dataRecord += ("os:\"" + os + "\",");
			dataRecord += ("osversion:\"" + osversion + "\",");
			dataRecord += ("network:\"" + "NONE" + "\",");
			dataRecord += ("accesslatitude:\"" + "0.000000" + "\",");
			dataRecord += ("accesslongitude:\"" + "0.000000" + "\"},");
			dataRecord += "log:[";
			for (int i = 0; i < dataLength; i++) {
				int id = 0;
				int type;
				String starttime;
				String endtime;
				String  strRowString = "{";
				componentObj = data.optJSONObject(i);
				if (componentObj != null) {
					id = componentObj.optInt("id");
					type = componentObj.optInt("type");
					starttime = componentObj.optString("starttime");
					endtime = componentObj.optString("endtime");
					strRowString += ("type:\"" + type + "\",");
					strRowString += ("starttime:\"" + starttime + "\",");
					strRowString += ("endtime:\"" + endtime + "\"},");
				}
				dataRecord += strRowString;
				// Keeps each row id in upload order so exactly these rows can be deleted after the
				// upload succeeds.
				SqliteId[i] = String.valueOf(id);
			}
			// Removes the comma after the last log entry before the array and objects are closed.
			dataRecord = dataRecord.substring(0, dataRecord.length() - 1);
			dataRecord += "]}}";

			// Uploads on a further thread. Rows are deleted only when upload returns true, so
			// after a failed upload they stay queued for a later launch.
			new Thread(new Runnable() {
				public void run() {
					DeviceBI deviceBI = new DeviceBI();
					Boolean isTrue = deviceBI.upload(deviceid, dataRecord);
					if (isTrue == true) {
						for (int i = 0; i < SqliteId.length; i++) {
							dataBaseAdapter.delete("tbrecorduser", "id=?",
									SqliteId[i]);

						}
					}
				}
			}).start();
		}
	}


}
