/*
 * Posts a device access log to the server when run and saves the id of the record the server
 * returns in EappPreferences; any exception from the call ends run with nothing saved.
 */
package thinker.eapp.pushnotification;

import android.content.Context;

import thinker.eapp.business.DeviceBI;
import thinker.eapp.entry.DeviceAccessLog;

public class CheckRecord implements Runnable {
    private Context context;
    private EappPreferences preferences;
    private DeviceAccessLog deviceAccessLog;

    public CheckRecord(Context context, DeviceAccessLog deviceAccessLog) {
        this.context = context;
        this.deviceAccessLog = deviceAccessLog;
    }

    public void run() {
        preferences = EappPreferences.getInstance(context);

        try {
            deviceAccessLog = new DeviceBI().log(deviceAccessLog);
        } catch (Exception e) {
            return;
        }
        if (deviceAccessLog != null) {
            Integer id = deviceAccessLog.getId();
            // setId takes an int, so a null id unboxes and throws NullPointerException.
            preferences.setId(id);
        }
    }
}
