// Stand-in in stubs/ for the iFlytek speech SDK class of this name:
// one recognized text, as handed to RecognizerDialogListener.onResults.
package com.iflytek.speech;

public class RecognizerResult {

    /** The recognized text. */
    public String text;
}
