/*
 * Flashes "SOS" in Morse code with the camera flash and an on-screen light, with tones when sound
 * is enabled. startSOS starts a LightWorker thread and a MorseCode encoder that reports to the
 * handler through MorseCodeCallback. The handler wraps each on or off step in a LightContainer and
 * queues it on the worker. For each step, the worker posts MSG_LIGHT_ON or MSG_LIGHT_OFF back to
 * the handler, which switches the flash and the image, and then sleeps for the step's duration.
 * onResume posts the start after one second, and onPause cancels the encoder, stops and joins the
 * worker, turns the flash off and closes the camera.
 */
package com.brivovo.app.flashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivovo.lib.AdMobHelper;
import com.brivovo.lib.CameraUtil;
import com.brivovo.lib.Utils;
import com.brivovo.lib.morsecode.MorseCode;

import java.util.Hashtable;
import java.util.Vector;

public class ActMorseCode extends Activity implements SurfaceHolder.Callback {

	private com.google.android.gms.ads.AdView ad;
	
	/**
	 * Message codes read only by this activity's handler; the Morse steps arrive under the codes
	 * that MorseCodeCallback sends.
	 */
	private final static int MSG_HANDLER_BASELINE=0x5200;

	/**
	 * These take their values from AppConstants, so they match the codes that the sender posts.
	 */
	private final static int MSG_MORSE_ON=AppConstants.MSG_MORSE_ON;
	private final static int MSG_MORSE_OFF=AppConstants.MSG_MORSE_OFF;
	private final static int MSG_LIGHT_ON=MSG_HANDLER_BASELINE+0x44;
	private final static int MSG_LIGHT_OFF=MSG_HANDLER_BASELINE+0x45;
	
	private final static int MSG_START_SOS=MSG_HANDLER_BASELINE+0x46;
	private final static int MSG_CHANGE_SOUND=MSG_HANDLER_BASELINE+0x47;
	
	
	
	/**
	 * Null while no encoding is running. startSOS uses it as a guard so that a second start does
	 * not create another encoder.
	 */
	MorseCode mc;
	MorseCodeCallback mcc;
	LightWorker worker;
	Thread tWorker;
	MyMessageHandler handler;
	MySettings settings;
	SettingsContainer sc;
	ImageView imgMorseLight;
	
	
	ImageView imgSpeaker;
	
	
	
	boolean bFlashCapable;
	
	
	int[][] idLightSet=new int[][]{{R.drawable.mlight2,R.drawable.mlight1},
           {R.drawable.mlight2_720,R.drawable.mlight1_720}};

	/**
	 * Index 0 is the image for light off and index 1 for light on. The handler's light cases
	 * select from it, and the pair is never swapped.
	 */
	int [] ids=new int[]{R.drawable.mlight2, R.drawable.mlight1};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getAttributes().windowAnimations = R.style.Fade;
		setContentView(R.layout.activity_morsecode);
		handler=new MyMessageHandler();
		
		ad=AdMobHelper.requestAdForLayout(this, R.id.adView);
		
		sc=MySettings.getInstance(this).loadSettings();
		
		// The volume keys then adjust the music stream. setVolumeLevel raises that stream to its
		// maximum, and the flag 0 means no volume UI is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setVolumeLevel();
		// updateSoundIcon reads sc.bHasSound, so it must come after the settings load above.
		updateSoundIcon();
		setupUI();
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();

		if(ad!=null) ad.resume();
		
		Message msg=Message.obtain();
		msg.what=MSG_START_SOS;
		// The start is delayed by 1000 ms. onPause removes it if it has not yet run.
		handler.sendMessageDelayed(msg,1000);
		
		// The camera is obtained on each resume and released again in onPause.
		Camera cam=CameraUtil.getCameraInstance();
		bFlashCapable=CameraUtil.isFlashCapable(cam);

	}

	@Override
	protected void onPause() {
		
		// A start still waiting from onResume is dropped; the next resume posts it again.
		handler.removeMessages(MSG_START_SOS);
		// The encoder is cancelled and the worker thread joined before the flash is switched off
		// and the camera closed.
		stopSOS();
		CameraUtil.setFlashModeEnable(false);
		
		CameraUtil.closeCameraInstance();
		
		if(ad!=null) ad.pause();

		super.onPause();
	}
	
	public void onDestroy()
	{
		if(ad!=null) ad.destroy();
		
		super.onDestroy();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
	private void setupUI()
	{
		
		initLightImage();
		
		imgMorseLight=(ImageView) findViewById(R.id.imgMorseLight);
		imgMorseLight.setImageResource(ids[0]);
		
		imgSpeaker=(ImageView) findViewById(R.id.imgSound);
		imgSpeaker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg=Message.obtain();
				msg.what=MSG_CHANGE_SOUND;
				handler.sendMessage(msg);
			}
		});
	}
	
	private void setVolumeLevel()
	{
		AudioManager audioManager=(AudioManager) getSystemService(AUDIO_SERVICE);
		int maxVol=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0);
	}
	
	private void initLightImage() {
		Point pt = Utils.getScreenDimension(this);
		if (pt.x >= 720)
			ids = idLightSet[1];

		ImageView iv = (ImageView) findViewById(R.id.imgMorseLight);
		ViewGroup.LayoutParams lparams = iv.getLayoutParams();
		lparams.width = (int)(pt.x*0.90f);
		// The light is sized to 90% of the screen width; for example, 1080 px gives 972 px.
		lparams.height = (int)(pt.x*0.90f);
 }

	@SuppressLint("HandlerLeak")
	class MyMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(msg==null) return;
			
			LightContainer lc=null;
			long d;

			switch (msg.what) {
			
				case MSG_START_SOS:
					startSOS();
					break;
				
				// arg1 carries the duration in milliseconds; an "on" step turns the light on for
				// that long, an "off" step keeps it off for that long.
				case MSG_MORSE_ON:
					d=msg.arg1;
					lc=new LightContainer(true,d);
					worker.queueLightRequest(lc);
					break;
					
				case MSG_MORSE_OFF:
					d=msg.arg1;
					lc=new LightContainer(false,d);
					worker.queueLightRequest(lc);
					break;
				
				case MSG_LIGHT_ON:
					CameraUtil.setFlashModeEnable(true);
					imgMorseLight.setImageResource(ids[1]);
					break;
				case MSG_LIGHT_OFF:
					imgMorseLight.setImageResource(ids[0]);
					CameraUtil.setFlashModeEnable(false);
					break;
					
				case MSG_CHANGE_SOUND:
					// The worker checks sc.bHasSound on each on step, so the new setting takes
					// effect from the next step.
					sc.bHasSound=!sc.bHasSound;
					updateSoundIcon();
					MySettings.getInstance(ActMorseCode.this).saveSettings(sc);
					break;
			}

		}
	}
	
	/**
	 * Reloads the settings so that the current morse_wpm is used. The worker is started before the
	 * encoder so that worker.queue exists when it is passed to startCoding. REPEAT_INFINITE keeps
	 * the encoder repeating until stopSOS cancels it.
	 */
	private void startSOS()
	{
		settings=MySettings.getInstance(this);
		sc=settings.loadSettings();
		
		if(mc==null)
		{
			startWorker();
			mcc=new MorseCodeCallback(this.handler);
			mc=new MorseCode(mcc,sc.morse_wpm);
			mc.startCoding("SOS", MorseCode.REPEAT_INFINITE, worker.queue);
		}
	}
	
	/**
	 * Clearing mc lets the next startSOS build a new encoder. The worker is stopped even when mc
	 * was already null.
	 */
	private void stopSOS()
	{
		if(mc!=null)
		{
			mc.cancelCoding();
			mc=null;
			
		}
      stopWorker();		
	}
	
	private void startWorker()
	{
		worker=new LightWorker();
		tWorker=new Thread(worker);
		
		tWorker.start();
	}
	

	
	/**
	 * stop sets the exit flag and clears the queue. join then blocks the caller until the worker
	 * finishes its current sleep, which can last up to one step's duration. Joining a thread that
	 * has already ended returns at once.
	 */
	private void stopWorker()
	{
		if(worker!=null)
			worker.stop();
		try
		{
			if(tWorker!=null)
				tWorker.join();
		}
		catch(InterruptedException ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void updateSoundIcon()
	{
		imgSpeaker=(ImageView) findViewById(R.id.imgSound);
		if(sc.bHasSound)
			imgSpeaker.setImageResource(R.drawable.speaker);
		else
			imgSpeaker.setImageResource(R.drawable.speaker0);
	}
	
	/**
	 * One Morse step: whether the light is on, and for how many milliseconds.
	 */
	class LightContainer
	{
		boolean bEnable;
		long delay;
		public LightContainer(boolean b, long ms)
		{
			bEnable=b;
			delay=ms;
		}
	}
	
	class LightWorker implements Runnable
	{
		/**
		 * Volatile so that the loop sees the exit flag that stop sets from another thread.
		 */
		volatile boolean bExit;
		
		Vector<LightContainer> queue;
		
		Object lock=new Object();
		/**
		 * A cache of generated tones, keyed by step duration in milliseconds.
		 */
		Hashtable<Integer,byte []> tones;
		
		public LightWorker()
		{
			queue=new Vector<LightContainer>();
			tones=new Hashtable<Integer,byte []>();
			// Reset here, not in run(), so that a stop() before the thread runs is kept.
			bExit=false;
		}

		@Override
		public void run() {
			
			while(!bExit)
			{
				// The check and the removal are one step, so that a stop() clearing the queue
				// between them cannot leave remove(0) without an element.
				LightContainer lc;
				synchronized(queue)
				{
					lc=queue.isEmpty()?null:queue.remove(0);
				}
				if(lc==null)
				{
					// While the queue is empty, the loop checks it again every 1 ms.
					Sleep(1);
					
					continue;
				}
				
				
				//handle this LightContainer object
				if(lc.bEnable)
				{
					//turn on the light, then turn it off again after the delay
					Message msg=Message.obtain();
					msg.what=MSG_LIGHT_ON;
					handler.sendMessage(msg);
					
					// With sound on, a tone of the step's length plays; each length's tone is
					// generated once and kept in tones.
					if(sc.bHasSound)
					{
						// The key is the delay cast to int, the same value passed to
						// MorseTone.generate.
						byte[] tone=tones.get((int)lc.delay);
						if(tone==null)
						{
							tone=MorseTone.generate((int)lc.delay);
							tones.put((int)lc.delay,tone);
						}
						MorseTone.playSound(tone);
					}
					
					Sleep(lc.delay);
					
					msg=Message.obtain();
					msg.what=MSG_LIGHT_OFF;
					handler.sendMessage(msg);
				}
				else
				{
					//just turn off the light, and then sleep for a while
					//of which the time is specified by the delay value.
					Message msg=Message.obtain();
					msg.what=MSG_LIGHT_OFF;
					handler.sendMessage(msg);
					
					Sleep(lc.delay);
				}
			}
	
		}
		
		public void stop()
		{
			bExit=true;
			
			queue.removeAllElements();
			
			
		}
		
		/**
		 * An interruption is caught and printed; the loop carries on with the next step.
		 */
		private void Sleep(long ms)
		{
			try
			{
				Thread.sleep(ms);
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
		
		
		/**
		 * Adds the step at the end of the queue, and run takes steps from index 0, so steps play
		 * in the order they were queued.
		 */
		public void queueLightRequest(LightContainer lc)
		{
			synchronized(lock)
			{
				queue.add(lc);
			}
		}
	}
}
