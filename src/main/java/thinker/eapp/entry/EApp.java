package thinker.eapp.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app record of eapp!get.action: the version on the server and the URL of its APK.
 */
public class EApp {

    private String version;

    private String apk;

    /**
     * Reads the data object of the server's answer; a missing key throws JSONException.
     */
    public EApp(JSONObject obj) throws JSONException {

        this.version = obj.getString("version");
        this.apk = obj.getString("apk");
    }

    public String getVersion() {
        return version;
    }

    public String getApk() {
        return apk;
    }
}
