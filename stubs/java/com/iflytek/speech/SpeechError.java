// Stand-in in stubs/ for the iFlytek speech SDK class of this name:
// a recognition error, carrying the android.speech.SpeechRecognizer error code.
package com.iflytek.speech;

public class SpeechError {

    /** A SpeechRecognizer.ERROR_* code. */
    public final int errorCode;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
    }
}
