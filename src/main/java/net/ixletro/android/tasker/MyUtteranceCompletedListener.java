/*
 * Forwards text-to-speech completion to a Handler as an empty message with what 0. setHandler must
 * be called before any utterance completes, since the handler starts null.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.speech.tts.TextToSpeech;

@SuppressWarnings("deprecation")
public class MyUtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {

	private Handler handler = null;

	@Override
	public void onUtteranceCompleted(String utterance) {
		Log.debug("OUCL", "completed " + utterance);
		this.handler.sendEmptyMessage(0);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
