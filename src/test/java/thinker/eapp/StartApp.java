package thinker.eapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;

import thinker.eapp.pushnotification.PushService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host here, not a test (surefire's patterns leave it out): StartActivity
 * from the manifest's launcher intent, with the stubs/ API server serving stubs/server/data, then
 * the PushService it asks for. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Files.copy(Paths.get("stubs/server/data/communication.txt"), data.resolve("communication.txt"),
                StandardCopyOption.REPLACE_EXISTING);
        StartActivity activity = launch();
        System.out.println("page loaded: " + shadowOf(webView(activity)).getLastLoadedUrl());
        Intent service = shadowOf(app()).getNextStartedService();
        System.out.println("service started: " + service.getComponent().getClassName());
        Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        System.out.println("notification: " + shadowOf(notification).getContentText());
    }
}
