/*
 * Plays a clip through the VideoPlayer plugin and follows the intent it starts into
 * VideoPlayerActivity. The test checks that the title and URL passed as the two arguments reach
 * the player's views, and that the back button finishes it.
 */
package thinker.cordova.plugins;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import thinker.cordova.plugins.videoplayer.VideoPlayerActivity;
import thinker.eapp.AppTest;
import thinker.eapp.R;
import thinker.eapp.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayerTest extends AppTest {
    @Test
    public void playShowsTitleAndUrlAndBackFinishes() throws Exception {
        StartActivity activity = launch();
        plugin(activity, "VideoPlayer").execute("play", new JSONArray("[\"片头\", \"http://media.example/a.mp4\"]"), new Answer());
        // The plugin starts the player for a result, so the intent is read from the launching
        // activity's shadow.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());

        // Built from that same intent, so the player reads exactly the extras the plugin set.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals("片头", ((TextView) player.findViewById(R.id.videoTitle)).getText().toString());
        assertEquals("http://media.example/a.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        player.findViewById(R.id.backButton).performClick();
        assertTrue(player.isFinishing());
    }
}
