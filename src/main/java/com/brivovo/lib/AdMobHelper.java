/*
 * Wraps one interstitial ad from the Google Mobile Ads library in a process-wide singleton. Each
 * load builds a new InterstitialAd, sends a request that lists test devices and attaches the
 * shared listener. The listener's callbacks update the loaded and shown flags and forward each
 * event to an optional Handler as a Message, with the caller's what code and the event code in
 * arg1. showInterstitialAd displays the ad only when one has loaded, none is on screen and
 * cancelLoading has not been called. The static requestAdForLayout loads a banner into an AdView
 * taken from an activity layout.
 */
package com.brivovo.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobHelper {
	/**
	 * Event codes that sendMessageToParent places in Message.arg1.
	 */
	public static final int ADMOB_EVENT_DISMISS_SCREEN = 1;
    public static final int ADMOB_EVENT_AD_RECEIVED = 2;
    public static final int ADMOB_EVENT_SCREEN_PRESENTED = 3;
    public static final int ADMOB_EVENT_LEAVE_APPLICATION = 4;
    public static final int ADMOB_EVENT_RECEIVE_AD_FAILED = 5;
    
    private InterstitialAd admob;
    public static final int GAMECOUNT_SHOWAD = 5;
    
    /**
     * Unit id used when load receives a null idApp.
     */
    public static final String MY_INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
    /**
	 * Singleton
	 */
	private static AdMobHelper myself = null;

	/**
	 * Singleton call.
	 */
	public static AdMobHelper getInstance(){
		// Created on the first call and kept for the life of the process.
		if(myself == null){
			myself = new AdMobHelper();
		}
		return myself;
	}        
        
    public static AdView requestAdForLayout(Activity act, int layoutId){
    	// layoutId must be the id of an AdView in the activity's content view.
    	AdView adView = (AdView) act.findViewById(layoutId);
        AdRequest.Builder adbuilder = new AdRequest.Builder();
        // Devices listed here are served test ads rather than live ones.
        adbuilder.addTestDevice("F286ABEC479E17CCC0BD40EAFD9B1A01"); // HTC-Discovery
        adbuilder.addTestDevice("8D0CF76F8883B073D304C25A0B7981BD"); // Samsung-Galaxy-SII
        adbuilder.addTestDevice("A8964320B8D9089D4967B142E59568B4"); // Samsung-NexusS        
        AdRequest adRequest = adbuilder.build();
        adView.loadAd(adRequest);                        
        return adView;
    }    

    private AdMobHelper(){
    }

    public void showInterstitialAd(){
    	// bShown is set before show, so further calls while the ad is up do nothing until
    	// onAdClosed clears it.
    	if(admob != null && !bExit && !bShown && bAdLoaded){
    		bShown = true;
    		admob.show();
    	}
    }
    
    public boolean isReadyToShow(){
    	return bAdLoaded;
    }
    
    /**
     * Replaces the handler and what code used for later events.
     */
    public void setEventHandler(Handler handler, int what){
    	this.handler = handler;
    	this.what = what;
    }
    
    public void load(Activity act){ 
    	// A null handler means events are not reported.
    	load(act, null, null, 0);
    }    
    
    public void load(Activity act, Handler handler, int what){
    	load(act, null, handler, what);
    }
    
    public void load(Activity act, String idApp, Handler handler, int what){
    	// After cancelLoading, load does nothing; bExit is only ever set to true, so the singleton
    	// stays cancelled.
    	if(!bExit){
	    	this.handler = handler;
	    	this.what = what;
	    	// bAdLoaded is cleared so isReadyToShow returns false until the new ad's onAdLoaded.
	    	bLoading = true;
	    	bAdLoaded = false;
	    	String s = idApp == null ? MY_INTERSTITIAL_UNIT_ID : idApp;
	    	// Each load replaces the previous InterstitialAd object.
	    	admob = new InterstitialAd(act);
	    	admob.setAdUnitId(s);
	    	AdRequest.Builder builder = new AdRequest.Builder();
		    builder.addTestDevice("F286ABEC479E17CCC0BD40EAFD9B1A01"); // HTC-Discovery
		    builder.addTestDevice("8D0CF76F8883B073D304C25A0B7981BD"); // Samsung-Galaxy-SII
		    builder.addTestDevice("A8964320B8D9089D4967B142E59568B4"); // Samsung-NexusS
		    AdRequest adRequest = builder.build();
		    if(admob != null && adRequest != null){
		    	admob.setAdListener(adlistener);
		    	admob.loadAd(adRequest);
			}
    	}
    }

    public void sendMessageToParent(int event){
    	if(handler != null ){
			// Message.obtain takes a pooled message; what tells the receiver which caller it is,
			// and arg1 carries the event.
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = event;
			handler.sendMessage(msg);
		}
    }
    
    public void cancelLoading(){
    	bExit = true;
    }

    private boolean bExit = false;
	private boolean bShown = false;
	private boolean bLoading;
	private boolean bAdLoaded = false; 
	private Handler handler;
	private int what;

	/**
     * AdMob interstitial ad event handling.
     */
    private AdListener adlistener = new AdListener() {
		@Override
        public void onAdLoaded() {
			// A loaded ad makes isReadyToShow true and ends the loading state.
			bAdLoaded = true;
			bLoading = false;
			sendMessageToParent(ADMOB_EVENT_AD_RECEIVED);
	   }

	   @Override
       public void onAdFailedToLoad(int errorCode) {
   	       bAdLoaded = false;
   	       bLoading = false;
   	       sendMessageToParent(ADMOB_EVENT_RECEIVE_AD_FAILED);
       }

	   @Override
       public void onAdOpened() {
   	       bShown = true;
           sendMessageToParent(ADMOB_EVENT_SCREEN_PRESENTED);
	   }

	   @Override
       public void onAdClosed() {
   	       // Clearing bShown lets showInterstitialAd proceed again.
   	       bShown = false;
           sendMessageToParent(ADMOB_EVENT_DISMISS_SCREEN);
       }

	   @Override
       public void onAdLeftApplication() {
           sendMessageToParent(ADMOB_EVENT_LEAVE_APPLICATION);
       }
    };

	/**
	 * True from load until the listener reports loaded or failed.
	 */
	public boolean isLoadingInterstitialAd() {
		return bLoading;
	}

}
