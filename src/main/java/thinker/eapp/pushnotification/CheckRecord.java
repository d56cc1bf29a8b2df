package thinker.eapp.pushnotification;

import android.content.Context;

import thinker.eapp.business.DeviceBI;
import thinker.eapp.entry.DeviceAccessLog;

/**
 * Sends an access log to the server and saves the id the server returns.
 */
public class CheckRecord implements Runnable {
    private Context context;
    private EappPreferences checkRecord;
    private DeviceAccessLog deviceAccessLog;

    public CheckRecord(Context context, DeviceAccessLog deviceAccessLog) {
        this.context = context;
        this.deviceAccessLog = deviceAccessLog;
    }

    public void run() {
        checkRecord = EappPreferences.getInstance(context);

        try {
            deviceAccessLog = new DeviceBI().log(deviceAccessLog);
        } catch (Exception e) {
            return;
        }
        if (deviceAccessLog != null) {
            Integer chId = deviceAccessLog.getId();
            checkRecord.setId(chId);
        }
    }
}
