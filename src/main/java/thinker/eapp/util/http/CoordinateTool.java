package thinker.eapp.util.http;

/**
 * Coordinate conversions for the map apps.
 */
public class CoordinateTool {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * Turns a GCJ-02 point (Google China, AMap) into Baidu's BD-09.
	 * @return {latitude, longitude}
	 */
	public static String[] googleToBaidu(String lat, String lng) {
		double x = Double.parseDouble(lng);
		double y = Double.parseDouble(lat);
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		double bdLng = z * Math.cos(theta) + 0.0065;
		double bdLat = z * Math.sin(theta) + 0.006;
		return new String[] { String.valueOf(bdLat), String.valueOf(bdLng) };
	}
}
