// Stand-in in stubs/ for the iFlytek speech SDK class of this name:
// the callback RecognizerDialog hands recognized text or an error to.
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {

    /** Recognized texts, best first; never empty. */
    void onResults(ArrayList<RecognizerResult> results, boolean isLast);

    /** Called when recognition fails. */
    void onEnd(SpeechError error);
}
