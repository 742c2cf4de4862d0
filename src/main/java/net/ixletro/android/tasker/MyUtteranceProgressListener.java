/*
 * Forwards text-to-speech progress to a Handler as empty messages: what 2 on start, 0 when done
 * and 1 on error, the 0 matching the completion message of MyUtteranceCompletedListener.
 * setHandler must be called before speaking starts, since the handler starts null.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;

public class MyUtteranceProgressListener extends UtteranceProgressListener {

	private Handler handler = null;
	
	@Override
	public void onStart(String utterance) {
		Log.debug("MUPL", "start " + utterance);
		this.handler.sendEmptyMessage(2);
	}

	@Override
	public void onDone(String utterance) {
		Log.debug("MUPL", "done " + utterance);
		this.handler.sendEmptyMessage(0);
	}

	@Override
	public void onError(String utterance) {
		Log.debug("MUPL", "error " + utterance);
		this.handler.sendEmptyMessage(1);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	
}
