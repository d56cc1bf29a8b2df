/*
 * Checks UpdateService's download of an update apk: the bytes written under data/files must come
 * back through the matching URL under FILES, be saved to the SD-card directory or the app's files
 * directory, open the package installer and leave a text on notification 1. In the first test the
 * path runs launch, update dialog, positive click, the started UpdateService intent, then run(),
 * which builds the service and waits until it stops itself.
 */
package thinker.eapp.pushnotification;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import thinker.eapp.AppTest;
import thinker.eapp.GlobalData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {
    private static final String FILES = "http://api.service.example/v3.3/files/";

    @Test
    public void updateDialogDownloadsApkToSdCardAndOpensInstaller() throws Exception {
        // With storage mounted, the dialog's click passes isSdChche as 1, asserted below, and the
        // apk lands in GlobalData.SAVE_FILE_PATH_DIRECTORY.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Random content of 50000 bytes makes the byte comparison fail on any truncated or altered
        // copy.
        byte[] apk = new byte[50000];
        new Random().nextBytes(apk);
        Files.createDirectories(data.resolve("files"));
        Files.write(data.resolve("files/eapp-2.0.apk"), apk);
        write("eapp.properties", "2621.version=2.0\n2621.apk=" + FILES + "eapp-2.0.apk\n");

        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the started services are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Other services started at launch, such as PushService, come first in the queue and are
        // skipped.
        Intent start = startedUpdateService();
        assertEquals(1, start.getIntExtra("isSdChche", 0));
        assertEquals(FILES + "eapp-2.0.apk", start.getStringExtra("URL"));

        UpdateService service = run(start);
        File saved = new File(GlobalData.SAVE_FILE_PATH_DIRECTORY, "eapp-2.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(saved), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("下载完成", notificationText(service));
    }

    @Test
    public void downloadWithoutSdCardGoesToAppFilesAndMissingFileFails() throws Exception {
        Files.createDirectories(data.resolve("files"));
        // Three bytes are enough, since only the saved content is compared.
        write("files/eapp-2.0.apk", "apk");
        UpdateService service = run(new Intent(app(), UpdateService.class).putExtra("URL", FILES + "eapp-2.0.apk"));
        assertEquals("apk", new String(Files.readAllBytes(new File(service.getFilesDir(), "eapp-2.0.apk").toPath())));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());

        service = run(new Intent(app(), UpdateService.class).putExtra("URL", FILES + "missing.apk"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(new File(service.getFilesDir(), "missing.apk").exists());
        assertEquals("下载失败", notificationText(service));
    }

    /**
     * If no UpdateService intent is left, getNextStartedService returns null and getComponent
     * throws, so the test fails there.
     */
    private static Intent startedUpdateService() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(UpdateService.class.getName()));
        return intent;
    }

    private static UpdateService run(Intent intent) throws Exception {
        // The download ends after startCommand returns, so the service counts as done only once it
        // has stopped itself.
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    private static String notificationText(UpdateService service) {
        Notification n = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(1);
        // A notification with no text gives "null" here.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
