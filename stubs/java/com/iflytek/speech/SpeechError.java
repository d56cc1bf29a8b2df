// Stand-in in stubs/ for the iFlytek speech SDK class of this name:
// a recognition error, carrying the android.speech.SpeechRecognizer error code.
package com.iflytek.speech;

public class SpeechError {

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    /** A SpeechRecognizer.ERROR_* code. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }
}
