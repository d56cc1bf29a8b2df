// Stand-in in stubs/ for the iFlytek speech SDK class of this name:
// holds the sample-rate choice passed to RecognizerDialog.setSampleRate.
package com.iflytek.speech;

public class SpeechConfig {

    /** Audio sample rate; the platform recognizer picks its own, so this is not acted on. */
    public enum RATE {
        rate16k
    }
}
