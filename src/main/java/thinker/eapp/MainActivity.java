/*
 * Cordova host activity that, on its first creation, loads either the startup page or the index
 * page for a pending message, warns when memory is low, and starts a background version check. A
 * message id is read from preferences only when the launch Intent has isIntoMain set to true, and
 * it is cleared once read, so it is used only once. onDestroy stops UpdateService and clears the
 * shared load flag.
 */
package thinker.eapp;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.location.LocationClient;

import org.apache.cordova.CordovaActivity;

import thinker.eapp.entry.DeviceAccessLog;
import thinker.eapp.pushnotification.AutoCheckVersion;
import thinker.eapp.pushnotification.EappPreferences;
import thinker.eapp.pushnotification.UpdateService;

public class MainActivity extends CordovaActivity {

	// 服务是否已启动的标志
	Boolean isServiceRun = false;

	int isFirstStart;
	EappPreferences mainPreferences;
	DeviceAccessLog logEntry;
	Boolean isIntoMain = false;
	public Double accesslatitude;
	public Double accesslongitude;
	public int messageid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Prepares the Cordova web view, which the splash property and loadUrl below depend on.
		super.init();

		// webLoaded is static, set at the end of this block and cleared in onDestroy, so the page
		// load, memory warning and version check run once for each MainActivity.
		if (!GlobalData.webLoaded) {
			mainPreferences = EappPreferences.getInstance(getBaseContext());
			Intent intent = getIntent();
			isIntoMain = intent.getBooleanExtra("isIntoMain", false);
			if (!isIntoMain) {
				// -1 means no message, which selects startup.html below.
				messageid = -1;
			} else {
				messageid = mainPreferences.getMessageId();
				// Cleared so a later launch does not reopen the same message.
				mainPreferences.cleanMessageId();
			}
			super.setIntegerProperty("splashscreen", R.drawable.splash);
			if (messageid == -1) {
				// The second argument keeps the splashscreen up for as long as 20000 ms while the
				// page loads.
				super.loadUrl("file:///android_asset/www/startup.html", 20000);
			} else {
				// For example, messageid 42 loads index.html?communicationid=42.
				super.loadUrl("file:///android_asset/www/index.html?communicationid="
						+ messageid, 20000);
			}
			// availMem is in bytes, so the threshold is 31,457,280 bytes (30 MiB).
			if (getAvailMemory() < 30 * 1024 * 1024) {
				GlobalData.showToast(getApplicationContext(),
						R.string.warning_device_memory_full);
			}
			GlobalData.isFirst = 0;
			AutoCheckVersion runnable = new AutoCheckVersion(this,GlobalData.isFirst);
			// Runs on its own thread so the version check does not block onCreate.
			Thread thread = new Thread(runnable);
			thread.start();
			GlobalData.webLoaded = true;
		}

	}

	private long getAvailMemory() {// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	public static LocationClient mLocationClient = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops UpdateService so it does not keep running after this activity is destroyed.
		Intent service = new Intent(this, UpdateService.class);
		stopService(service);
		// The next MainActivity in this process loads its page again.
		GlobalData.webLoaded = false;
		finish();
	}
}
