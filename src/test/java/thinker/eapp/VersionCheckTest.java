/*
 * Drives the Version plugin of a launched StartActivity and reads the alert dialogs it raises
 * through Robolectric's ShadowAlertDialog; dialogText gives the latest dialog's message or null,
 * and checkVersion runs the plugin's checkVersion action with an empty argument array and a fresh
 * Answer.
 */
package thinker.eapp;

import android.app.AlertDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VersionCheckTest extends AppTest {
    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void checkVersion(StartActivity activity) throws Exception {
        plugin(activity, "Version").execute("checkVersion", new JSONArray(), new Answer());
    }

    @Test
    public void sameVersionIsToldOnlyByThePluginsCheck() throws Exception {
        StartActivity activity = launch();
        waitForAppThreads();
        // Launch alone must raise no dialog; the "already the latest version" message comes only
        // from the explicit check below.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        checkVersion(activity);
        waitFor(() -> dialogText() != null);
        assertEquals("当前已是最新版本", dialogText());
    }

    @Test
    public void serverErrorShowsNothing() throws Exception {
        write("eapp.properties", "9999.version=1.1\n9999.apk=http://api.service.example/v3.3/files/eapp-1.1.apk\n");
        StartActivity activity = launch();
        checkVersion(activity);
        waitForAppThreads();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
