/*
 * Runnable that sends a device access log to the server and saves the id of the returned record in
 * EappPreferences. An exception or a null reply leaves the saved id as it was.
 */
package thinker.eapp2621.pushnotification;

import android.content.Context;

import thinker.eapp2621.business.DeviceBI;
import thinker.eapp.entry.DeviceAccessLog;

/**
 * 记录注册
 */


public class CheckRecord implements Runnable {
    private Context context;
    private DeviceAccessLog deviceAccessLog;
    private EappPreferences preferences;


    public CheckRecord(Context context,DeviceAccessLog deviceAccessLog) {
        this.context = context;
        this.deviceAccessLog = deviceAccessLog;
    }

    @Override
    public void run() {

        preferences = EappPreferences.getInstance(context);

            try {
                // The field now holds the server's reply, so running again sends that reply.
                deviceAccessLog = new DeviceBI().log(deviceAccessLog);
            } catch (Exception ex) {
                return;
            }
            if(deviceAccessLog != null)
            {
                Integer id= deviceAccessLog.getId();
                preferences.setId(id);
            }

    }
}
