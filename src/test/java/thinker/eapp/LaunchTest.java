package thinker.eapp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {
    @Test
    public void launcherStartsStartupPage() throws Exception {
        StartActivity activity = launch();
        assertEquals("file:///android_asset/www/startup.html", shadowOf(webView(activity)).getLastLoadedUrl());
    }
}
