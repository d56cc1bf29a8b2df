/*
 * Cordova entry activity that loads either the startup page or the index page for a stored message
 * id, warns when free memory is low, and starts a version check on a background thread. onDestroy
 * stops UpdateService and resets the shared web-loaded flag so the next instance repeats this
 * setup.
 */
package thinker.eapp2621;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.location.LocationClient;

import org.apache.cordova.CordovaActivity;

import thinker.eapp.entry.DeviceAccessLog;
import thinker.eapp2621.pushnotification.AutoCheckVersion;
import thinker.eapp2621.pushnotification.EappPreferences;
import thinker.eapp.pushnotification.UpdateService;

public class MainActivity extends CordovaActivity {
	DeviceAccessLog logEntry;
	public static LocationClient mLocationClient = null;
	public Double accesslatitude;
	public Double accesslongitude;
	public int messageid;
	int isFirstStart;
	Boolean isServiceRun = false;
	Boolean isIntoMain = false;
	EappPreferences mainPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();

		// Skipped while another MainActivity has loaded the page: webLoaded is set at the end of
		// this block and cleared in onDestroy.
		if (!GlobalData.webLoaded) {
			mainPreferences = EappPreferences.getInstance(getBaseContext());
			// Without the isIntoMain extra the id stays -1, which selects the startup page below.
			isIntoMain = getIntent().getBooleanExtra("isIntoMain", false);
			if (!isIntoMain)
				messageid = -1;
			else {
				messageid = mainPreferences.getMessageId();
				mainPreferences.cleanMessageId();
			}
			super.setIntegerProperty("splashscreen", R.drawable.splash);
			if (messageid == -1) {
				// The second argument is how long, in milliseconds, the splash screen may show
				// while the page loads: 20 seconds here.
				super.loadUrl("file:///android_asset/www/startup.html", 20000);
			} else {
				super.loadUrl("file:///android_asset/www/index.html?communicationid="
						+ messageid, 20000);
			}

			long availmemory = getAvailMemory();
			// Threshold is 30 MiB: 30 * 1024 * 1024 = 31457280 bytes; the cast makes the product a
			// long.
			if (availmemory < (long) 30 * 1024 * 1024) {
				GlobalData.showToast(getApplicationContext(),
						R.string.warning_device_memory_full);
			}

			GlobalData.isFirst = 0;
			AutoCheckVersion autoCheckVersion = new AutoCheckVersion(this,
					GlobalData.isFirst);
			Thread td = new Thread(autoCheckVersion);
			td.start();
			GlobalData.webLoaded= true;
		}
	}

	private long getAvailMemory() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the update service whenever this activity is destroyed, even if this instance
		// skipped setup because a page was already loaded.
		Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
		stopService(updateIntent);
		GlobalData.webLoaded = false;
		this.finish();
	}

}
