/*
 * Runs the Voice plugin's getText through one full round trip. The plugin starts VoiceActivity for
 * a result, the shadow speech recognizer is fed a result, and the finished activity's result is
 * handed back to the starter, whose plugin then answers. The fields carry that round trip between
 * listen, hear and handBack, so listen must run before each hear or cancel. Recognized text is
 * answered without its punctuation. Blank text, a cancelled dialog and a cancelled result each
 * answer an error.
 */
package thinker.cordova.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import thinker.cordova.plugins.voice.VoiceActivity;
import thinker.eapp.AppTest;
import thinker.eapp.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceTest extends AppTest {
    private StartActivity start;
    private Intent request;
    private Answer answer;

    /**
     * Kept as a controller so a test can drive the activity's lifecycle, as pause and resume,
     * after setup.
     */
    private ActivityController<VoiceActivity> voice;

    private VoiceActivity listen() throws Exception {
        answer = new Answer();
        plugin(start, "Voice").execute("getText", new JSONArray(), answer);
        request = shadowOf(start).getNextStartedActivityForResult().intent;
        voice = Robolectric.buildActivity(VoiceActivity.class, request).setup();
        return voice.get();
    }

    private static void hear(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        // Delivers to the most recently created recognizer, which is the one the VoiceActivity
        // built in listen uses.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    private void handBack(VoiceActivity voice) {
        // Idling the main looper lets the activity handle the result and finish before its result
        // code and intent are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(voice.isFinishing());
        // The finished activity's result is passed to the starter here, which is the path by which
        // the plugin receives it.
        shadowOf(start).receiveResult(request, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
    }

    @Test
    public void getTextAnswersTheRecognizedTextWithoutPunctuation() throws Exception {
        start = launch();
        VoiceActivity activity = listen();
        // Screen off and on while listening: the same dialog goes on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        voice.pause().resume();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // "你好，世界。" is expected back as "你好世界", with both punctuation marks removed.
        hear("你好，世界。");
        handBack(activity);
        assertTrue(answer.ok());
        assertEquals("你好世界", answer.text());
    }

    @Test
    public void blankTextOrNoTextAnswersErrors() throws Exception {
        start = launch();
        VoiceActivity activity = listen();
        hear("   ");
        handBack(activity);
        assertFalse(answer.ok());
        // Blank text answers an error whose message is 0, unlike the null message of the two
        // cancel cases.
        assertEquals("0", answer.result.getMessage());
        activity = listen();
        ShadowDialog.getLatestDialog().cancel();
        handBack(activity);
        assertFalse(answer.ok());
        assertEquals("null", answer.text());
        listen();
        // Cancelling the activity's result with no data also answers an error.
        shadowOf(start).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(answer.ok());
        assertEquals("null", answer.text());
    }
}
