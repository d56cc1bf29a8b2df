// Stand-in in stubs/ for the Baidu location SDK class of this name:
// answers location requests from Android's LocationManager (last known fix) and Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    // Result types handed to listeners.
    private static final int TYPE_GPS = 61;
    private static final int TYPE_NO_FIX = 62;
    private static final int TYPE_NETWORK = 161;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Takes the last known fix and hands it to the listeners; ignored unless started. */
    public void requestLocation() {
        if (!started) {
            return;
        }
        final BDLocation result = lastKnownFix();
        if (result.locType != TYPE_NO_FIX && "all".equals(option.getAddrType())) {
            // Geocoder may block on the network: look the address up on a worker thread.
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    fillAddress(result);
                    deliver(result);
                }
            }, "LocationClient-geocoder");
            worker.start();
        } else {
            deliver(result);
        }
    }

    /** GPS fix first, then network fix, else a result of type 62. */
    private BDLocation lastKnownFix() {
        BDLocation result = new BDLocation();
        result.locType = TYPE_NO_FIX;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return result;
        }
        Location fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
        int type = TYPE_GPS;
        if (fix == null) {
            fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
            type = TYPE_NETWORK;
        }
        if (fix != null) {
            result.locType = type;
            result.latitude = fix.getLatitude();
            result.longitude = fix.getLongitude();
        }
        return result;
    }

    /** Null when the provider is missing or location permission is not granted. */
    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Fills the address fields from the Geocoder; leaves hasAddr false on failure or no result. */
    @SuppressWarnings("deprecation")
    private void fillAddress(BDLocation result) {
        List<Address> found;
        try {
            found = new Geocoder(context).getFromLocation(result.latitude, result.longitude, 1);
        } catch (Exception e) {
            return;
        }
        if (found == null || found.isEmpty()) {
            return;
        }
        Address address = found.get(0);
        // Missing parts become "" so callers can compare them safely.
        result.province = orEmpty(address.getAdminArea());
        result.city = orEmpty(address.getLocality());
        result.district = orEmpty(address.getSubLocality());
        result.street = orEmpty(address.getThoroughfare());
        result.streetNumber = orEmpty(address.getSubThoroughfare());
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        if (line != null && line.length() > 0) {
            result.addrStr = line;
        } else {
            result.addrStr = result.province + result.city + result.district
                    + result.street + result.streetNumber;
        }
        result.hasAddr = true;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** Posts the result to the main thread; listeners may stop or unregister inside the callback. */
    private void deliver(final BDLocation result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                List<BDLocationListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener listener : copy) {
                    listener.onReceiveLocation(result);
                }
            }
        });
    }
}
