/*
 * Holds process-wide static state and helpers: the external save directory, handler message codes,
 * flags shared between activities, and toast shortcuts. checkSDCard only reports whether external
 * storage is mounted, and checkFileDirectory does not check that itself, so a caller checks the
 * card first. All toast overloads end in Toast.makeText: String messages default to short
 * duration, and Context resource messages default to long.
 */
package thinker.eapp;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.location.LocationClient;

import java.io.File;

/**
 * 静态参数类 本项目的全局变量
 */
public class GlobalData {



	/**
	 * 保存文件的目录
	 */
	public final static String SAVE_FILE_PATH_DIRECTORY = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/"
			+ "qingkeshidai/";

	/** 地图Handleer 错误信息 */
	public static final int ERROR = 0;

	/** 地图 Handler 根据定位确定地址 */
	public static final int GEOCODER_RESULT = 1;

	/** 开启更新服务 */
	public static final int START_SERVICE = 1001;

	/** 是否刚开始加载页面 */
	public static boolean webLoaded = false;

	/**
	 * 启动地图程序的Activity
	 */
	public static Activity startActivity = null;

	/**
	 * 检测SD Card是否存在 以及剩余内存大小等
	 * 
	 * @return 是否存在SD Card
	 */
	public static boolean checkSDCard() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * 检测是否存在该文件夹，如果不存在则创建
	 * 
	 * @return 该文件夹是否存在
	 */
	public static boolean checkFileDirectory() {
		File fileDirectory = new File(SAVE_FILE_PATH_DIRECTORY);
		if (!(fileDirectory.exists())) {
			// mkdirs also creates missing parent folders, and a failed creation returns false to
			// the caller.
			return fileDirectory.mkdirs();
		}
		// An existing path returns true without creating anything.
		return true;
	}

	/**
	 * toast信息，使用短的显示时间
	 * 
	 * @param act
	 *            toast所属的activity
	 * @param msg
	 *            所要显示的信息
	 */
	public static void showToast(Activity act, String msg) {
		showToast(act, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Accepts any Context, so callers without an Activity can pass the application context. Unlike
	 * the String version, it defaults to LENGTH_LONG.
	 */
	public static void showToast(Context context, int msgRes) {
		showToast(context, msgRes, Toast.LENGTH_LONG);
	}

	/**
	 * toast信息
	 * 
	 * @param act
	 *            toast所属的activity
	 * @param msgRes
	 *            所要显示的信息，可存放在string.xml中
	 * @param duration
	 *            显示时间，Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
	 */
	public static void showToast(Activity act, int msgRes, int duration) {
		Toast.makeText(act, msgRes, duration).show();
	}

	public static void showToast(Activity act, String msg, int duration) {
		Toast.makeText(act, msg, duration).show();
	}

	public static void showToast(Context context, int msgRes, int duration) {
		Toast.makeText(context, msgRes, duration).show();
	}

	public static LocationClient mLocationClient = null;
	/**
	 * MainActivity resets this to 0 before each version check and passes it to AutoCheckVersion.
	 */
	public static int isFirst = 0;
}
