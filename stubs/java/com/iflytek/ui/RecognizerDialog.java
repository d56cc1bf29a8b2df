// Stand-in in stubs/ for the iFlytek speech SDK class of this name:
// a plain dialog that listens through Android's own SpeechRecognizer while shown.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {

    private RecognizerDialogListener listener;
    private SpeechRecognizer recognizer;

    /** The params (app id) are not needed by the platform recognizer. */
    public RecognizerDialog(Context context, String params) {
        super(context);
        TextView prompt = new TextView(context);
        prompt.setText("请说话");
        prompt.setTextSize(20);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        prompt.setPadding(pad, pad, pad, pad);
        setContentView(prompt);
    }

    /** Engine choice is not acted on here. */
    public void setEngine(String engine, String params, String grammar) {
    }

    /** Sample rate is chosen by the platform recognizer; not acted on here. */
    public void setSampleRate(SpeechConfig.RATE rate) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    /** Shows the dialog and starts listening. */
    @Override
    public void show() {
        super.show();
        destroyRecognizer();
        recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        recognizer.setRecognitionListener(new Listener(recognizer));
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer.startListening(intent);
    }

    /** Dismisses the dialog and destroys the recognizer. */
    @Override
    public void dismiss() {
        destroyRecognizer();
        super.dismiss();
    }

    private void destroyRecognizer() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    /** Hands results and errors of one recognizer on to the dialog's listener. */
    private class Listener implements RecognitionListener {

        private final SpeechRecognizer owner;

        Listener(SpeechRecognizer owner) {
            this.owner = owner;
        }

        /** False once this recognizer was replaced or destroyed. */
        private boolean current() {
            return recognizer == owner && listener != null;
        }

        @Override
        public void onResults(Bundle bundle) {
            if (!current()) {
                return;
            }
            ArrayList<String> texts = bundle == null ? null
                    : bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts == null || texts.isEmpty()) {
                // No text at all counts as "no match".
                onError(SpeechRecognizer.ERROR_NO_MATCH);
                return;
            }
            ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
            for (String text : texts) {
                RecognizerResult result = new RecognizerResult();
                result.text = text;
                results.add(result);
            }
            listener.onResults(results, true);
        }

        @Override
        public void onError(int error) {
            if (!current()) {
                return;
            }
            listener.onEnd(new SpeechError(error));
        }

        // The remaining callbacks carry nothing the listener needs.
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
