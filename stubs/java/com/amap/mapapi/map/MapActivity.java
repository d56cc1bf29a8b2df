// Stand-in in stubs/ for the AMap SDK class MapActivity: the base activity of a map screen;
// here a plain Activity.
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
