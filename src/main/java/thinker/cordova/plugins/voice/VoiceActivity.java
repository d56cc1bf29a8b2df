/*
 * Shows a speech-recognition dialog in a title-less activity and returns the recognized text to
 * the activity that started it. onResume calls getText, which keeps the launching Intent as the
 * result, attaches a results listener and a dismiss listener, and shows the dialog. Each exit path
 * (results, dismissal, back key) sets RESULT_OK with that Intent and finishes, but only the
 * results path adds the "Text" extra.
 */
package thinker.cordova.plugins.voice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

public class VoiceActivity extends Activity {

	/** 语音信息跳回码 */
	public static final int VOICE_MESSAGE_CODE = 1001;

	/** 语音听写UI */
	private RecognizerDialog isrDialog;

	/** 语音返回对象 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onResume() {
		// The first resume builds and shows the dialog; later resumes keep it.
		super.onResume();
		// 做语音转为文字的主要操作
		if (isrDialog == null) {
			getText();
		}
	}

	/**
	 * 把语音转换成文字
	 * */
	private void getText() {
		// Kept in a field so the listeners and onKeyDown all return the caller's own Intent, with
		// its original extras.
		intent = getIntent();
		/** 语音识别监听 */
		RecognizerDialogListener recoListener = new RecognizerDialogListener() {

			@Override
			public void onResults(ArrayList<RecognizerResult> results,
					boolean isLast) {
				// Only the first result's text is kept, and isLast is ignored, so the first
				// onResults call ends the activity.
				intent.putExtra("Text", results.get(0).text);
				// Inside an activity group the result must be set on the parent, or the caller
				// never receives it.
				if (getParent() == null) {
					setResult(RESULT_OK, intent);
				} else {
					getParent().setResult(RESULT_OK, intent);
				}
				isrDialog.dismiss();
				finish();
			}

			@Override
			public void onEnd(SpeechError error) {
			}

		};
		isrDialog = new RecognizerDialog(this, "appid=YOUR_APP_ID");
		isrDialog.setEngine("vsearch", null, null);
		isrDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		isrDialog.setListener(recoListener);
		// Any other way of closing the dialog still finishes with RESULT_OK, but without a "Text"
		// extra.
		isrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setResult(RESULT_OK, intent);
				isrDialog.dismiss();
				finish();
			}
		});
		isrDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true keeps the default back handling from running after this activity has
		// finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getParent() == null) {
				setResult(RESULT_OK, intent);
			} else {
				getParent().setResult(RESULT_OK, intent);
			}
			isrDialog.dismiss();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
