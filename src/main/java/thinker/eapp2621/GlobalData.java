/*
 * Holds app-wide static state shared across activities: the starting activity, a first-launch
 * counter, a location client and a flag recording whether the web page has loaded. It also offers
 * helpers to check that external storage is mounted, create the save directory under it, and show
 * toasts. Toasts without an explicit length default to long for resource ids and short for plain
 * strings.
 */
package thinker.eapp2621;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.location.LocationClient;

import java.io.File;

public class GlobalData {

	public static final int ERROR = 0;
	public final static int GEOCODER_RESULT = 1;
	public static Activity startActivity = null;// 开始启动的activity
	/**
	 * Resolved once when the class loads, so a later change in the storage location is not picked
	 * up.
	 */
	public static final String SAVE_FILE_PATH_DIRECTORY = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/qingkeshidai/";

	// 判断SD卡是否存在
	public static boolean checkSDCard() {
		String flag = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(flag)) {

			return true;
		}
		return false;
	}

	public static boolean checkFileDirectory() {
		File file = new File(GlobalData.SAVE_FILE_PATH_DIRECTORY);
		if (!file.exists()) {
			// Returns false if the directories could not be created; an existing path returns true
			// even when it is a file rather than a directory.
			return file.mkdirs();
		}
		return true;
	}

	public static void showToast(Context context, int messageId) {
		showToast(context, messageId, Toast.LENGTH_LONG);
	}
	public static void showToast(Activity act, String content) {
		showToast(act, content, Toast.LENGTH_SHORT);
	}
	public static void showToast(Activity act, int messageId, int length) {
		Toast.makeText(act, messageId, length).show();
	}
	public static void showToast(Activity act, String content, int length) {
		Toast.makeText(act, content, length).show();
	}
	public static void showToast(Context context, int messageId, int length) {
		Toast.makeText(context, messageId, length).show();
	}

	public static int isFirst = 0;// 判断是否第一次启动

	public static LocationClient mLocationClient = null;// 百度地图的定位

	public static final int START_SERVICE = 1001;

	public static boolean webLoaded= false;// 记录网页是否加载过

}
