// Stand-in in stubs/ for the AMap SDK class Geocoder: hands both lookups on to Android's own
// android.location.Geocoder.
package com.amap.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;

public class Geocoder {
    private final android.location.Geocoder geocoder;

    public Geocoder(Context context) {
        geocoder = new android.location.Geocoder(context);
    }

    // Address lookup for a point in degrees.
    @SuppressWarnings("deprecation")
    public List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
        return geocoder.getFromLocation(lat, lng, max);
    }

    // Point lookup for a place name.
    @SuppressWarnings("deprecation")
    public List<Address> getFromLocationName(String name, int max) throws IOException {
        return geocoder.getFromLocationName(name, max);
    }
}
