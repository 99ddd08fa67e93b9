/*
 * Each callback takes a pooled Message, sets its fields, and sends it to the handler given at
 * construction.
 */
package com.brivovo.app.flashlight;

import android.os.Handler;
import android.os.Message;

import com.brivovo.lib.morsecode.MorseCodeListener;

/**
 * Turns Morse playback events into the AppConstants MSG_MORSE_ handler messages.
 */
public class MorseCodeCallback implements MorseCodeListener {
	Handler handler;
	/**
	 * Holds only the message built most recently, since each callback replaces it before sending.
	 */
	Message msg;

	public MorseCodeCallback(Handler h) {
		handler = h;
	}
	
	@Override
	public void onTurnOn(long msLength) {
		msg = Message.obtain();
		msg.what = AppConstants.MSG_MORSE_ON;
		// arg1 is an int, so the millisecond length is narrowed by this cast.
		msg.arg1 = (int) msLength;
		handler.sendMessage(msg);		
	}
	
	@Override
	public void onTurnOff(long msLength) {
		msg = Message.obtain();
		msg.what = AppConstants.MSG_MORSE_OFF;
		msg.arg1 = (int) msLength;
		handler.sendMessage(msg);		
	}
	
	@Override
	public void onCompleted() {
		// Completion and repeat events carry no length in arg1.
		msg = Message.obtain();
		msg.what = AppConstants.MSG_MORSE_DONE;
		handler.sendMessage(msg);		
	}

	@Override
	public void onRepeat() {
		msg = Message.obtain();
		msg.what = AppConstants.MSG_MORSE_REPEAT;
		handler.sendMessage(msg);		
	}

}
