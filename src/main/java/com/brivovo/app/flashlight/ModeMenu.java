package com.brivovo.app.flashlight;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

import com.brivovo.lib.animation.AnimationHelper;
import com.brivovo.lib.animation.FadeContainer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fades a view in and out and reports long holds, fade ends and expiry to the handler as the
 * AppConstants MSG_HOLD_ messages.
 */
public class ModeMenu
{
	Handler handler;
	public static final int MODEMENU_VISIBLE = 222;
	public static final int MODEMENU_INVISIBLE = 111;
	Timer timer;
	Timer fadeDelay;
	LongHoldWorker worker;
	FadeWorker fadeExpire;
	Activity act;
	int id;
	boolean bVisible;
	
	public ModeMenu(Activity myact, int id, Handler handler) {
		this.handler = handler;
		act = myact;
		this.id = id;
	}
	
	public void startLongHoldTimer() {
		// A second call while a hold timer is pending is ignored, so at most one MSG_HOLD_EXPIRED
		// is queued per hold.
		if (timer == null) {
			worker = new LongHoldWorker();
			timer = new Timer();
			// Timer threads run off the UI thread, so results go through the handler rather than
			// touching views.
			timer.schedule(worker, 2000);
		}		
	}
	
	public void stopLongHoldTimer() {
		if (timer != null) {
			timer.cancel();
			worker = null;
			timer = null;
		}		
	}
	
	public void fadeinModeMenu() {
		View icons = act.findViewById(id);
		icons.setVisibility(View.INVISIBLE);
		
		// The listener posts MSG_HOLD_FADEIN_DONE with MODEMENU_VISIBLE once the fade-in ends and
		// sets bVisible only then.
		FadeListener listener = new FadeListener(AppConstants.MSG_HOLD_FADEIN_DONE, MODEMENU_VISIBLE);
		AnimationHelper ah = AnimationHelper.getInstance();
		FadeContainer fc = new FadeContainer(0f, 1f, 2000, 0);
		ah.animateFade(icons, fc, listener);

		// After 5000 ms with no fadeout call, FadeWorker posts MSG_HOLD_CANHIDE; the fade itself
		// takes 2000 ms.
		fadeDelay = new Timer();
		fadeExpire = new FadeWorker();
		fadeDelay.schedule(fadeExpire, 5000);
	}

	public void fadeoutModeMenu() {
		// Assumes fadeinModeMenu ran and its timer has not fired; FadeWorker nulls fadeDelay when
		// it runs.
		fadeDelay.cancel();
		fadeDelay = null;
		fadeExpire = null;
		
		View icons = act.findViewById(id);
		AnimationHelper ah = AnimationHelper.getInstance();
		FadeContainer fc = new FadeContainer(1f, 0f, 2000, 0);
		FadeListener listener = new FadeListener(AppConstants.MSG_HOLD_FADEOUT_DONE, MODEMENU_INVISIBLE);
		ah.animateFade(icons, fc, listener);		
	}
	
	public void show() {
		act.findViewById(id).setVisibility(View.VISIBLE);		
	}
	
	public void hide() {
		act.findViewById(id).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Reflects the last finished fade, not show() or hide(), which leave bVisible unchanged.
	 */
	public boolean isVisible() {
		return bVisible;
	}
	
	class LongHoldWorker extends TimerTask {
		public void run() {
			Message msg = Message.obtain();
			msg.what = AppConstants.MSG_HOLD_EXPIRED;
			handler.sendMessage(msg);
		}
	}

	class FadeWorker extends TimerTask {
		public void run() {
			fadeDelay = null;
			fadeExpire = null;			
			Message msg = Message.obtain();
			msg.what = AppConstants.MSG_HOLD_CANHIDE;
			handler.sendMessage(msg);
		}
	}

	class FadeListener implements Animation.AnimationListener {
		int what, arg1;
		public FadeListener(int what) {
			this(what, 0);
		}
		
		public FadeListener(int what, int arg1) {
			this.what = what;
			this.arg1 = arg1;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Any arg1 other than MODEMENU_VISIBLE counts as hidden.
			if (arg1 == ModeMenu.MODEMENU_VISIBLE) {
				bVisible = true;
			}
			else {
				bVisible = false;
			}
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			handler.sendMessage(msg);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

}
