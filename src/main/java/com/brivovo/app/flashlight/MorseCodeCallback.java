package com.brivovo.app.flashlight;

import android.os.Handler;
import android.os.Message;

import com.brivovo.lib.morsecode.MorseCodeListener;

/**
 * Turns Morse playback events into handler messages 21056 to 21059.
 */
public class MorseCodeCallback implements MorseCodeListener {
	Handler handler;
	Message msg;

	public MorseCodeCallback(Handler h) {
		handler = h;
	}
	
	@Override
	public void onTurnOn(long msLength) {
		msg = Message.obtain();
		msg.what = 21056;
		// The length is narrowed to int; values past Integer.MAX_VALUE milliseconds wrap.
		msg.arg1 = (int) msLength;
		handler.sendMessage(msg);		
	}
	
	@Override
	public void onTurnOff(long msLength) {
		msg = Message.obtain();
		msg.what = 21057;
		msg.arg1 = (int) msLength;
		handler.sendMessage(msg);		
	}
	
	@Override
	public void onCompleted() {
		msg = Message.obtain();
		msg.what = 21058;
		handler.sendMessage(msg);		
	}

	@Override
	public void onRepeat() {
		msg = Message.obtain();
		msg.what = 21059;
		handler.sendMessage(msg);		
	}

}
