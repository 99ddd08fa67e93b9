/*
 * Gathers static helpers that an Android app calls with its own Context or Activity: window and
 * screen setup, music volume and sound playback, wake locks, dialogs that report the user's choice
 * through a Handler, store links and share intents, bitmap decoding, scaling and saving, file
 * cleanup, and haptic feedback. Most methods call a system service and return at once, keeping
 * nothing between calls. The only shared state is one lazily created Random and three lazily
 * created Paint objects, each built on its first request and then handed to every later caller.
 * Several helpers build on each other: the store and share helpers pick a URI scheme through the
 * installer and package checks, the checkAndVibrate variants gate the vibrate variants on the
 * system haptic setting, and both loadScaledBitmap variants read the bounds first and then decode
 * with a sample size from calculateInSampleSize.
 */
package com.brivovo.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brivovo.app.flashlight.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

/**
 * Every member is static, so callers use the class name and never create an instance; the shared
 * paints and the Random are created on first request by their getters.
 */
public class Utility {
	/**
	 * The dialog helpers put these codes in Message.arg1: the positive button sends
	 * USER_CONFIRMED, the negative button USER_DENIED, and back or touch-outside USER_CANCELLED.
	 * The three values differ, so a handler can switch on arg1 while using msg.what to tell
	 * dialogs apart.
	 */
	public final static int USER_CONFIRMED                  = 111;
	public final static int USER_DENIED                     = 222;
	public final static int USER_CANCELLED                  = 333;
	/**
	 * Named values to pass as the bLoop argument of playSoundByResource and
	 * playSoundByResourceBasic.
	 */
	public final static boolean LOOP 						= true;
	public final static boolean NOLOOP 						= false;
	public final static int TRUE 							= 1;
	public final static int FALSE							= 0;
	public static final String SLIDEME_APP_MANAGER			= "com.slideme.sam.manager";
    /**
     * Length in milliseconds of the single pulse that vibrate(Context) passes to
     * Vibrator.vibrate(long).
     */
    private final static long VIBRATE_DELAY                 = 20;
	/**
	 * Stays null until getRandom is first called, which creates it and keeps it for every later
	 * call.
	 */
	private static Random random 							= null;

	// shared paints
	public static Paint paintNoDither 						= null;
	/**
	 * Like paintNoDither, this and the next paint are created on the first call to their getter
	 * and then reused; the same Paint object goes to every caller, so a setting changed by one
	 * caller is seen by all others that draw with it.
	 */
	public static Paint paintNoDitherNoAntiAlias 			= null;
	public static Paint paintDitherNoAntiAlias 			= null;
    //-------------------------------------------------------------------------
	public static void setFullscreenMode(Activity act) {
		// make it FULL SCREEN
		final Window win = act.getWindow();
		// requestWindowFeature has to run before the Activity's content view is set, or the
		// platform throws, so this helper belongs early in onCreate, before setContentView.
		act.requestWindowFeature(Window.FEATURE_NO_TITLE );
        // Passing FLAG_FULLSCREEN as both value and mask turns on that one flag and leaves every
        // other window flag as it was.
        win.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
	}
	//-------------------------------------------------------------------------
	/**
	 * Hides the navigational buttons and the status bar.
	 * @param act
	 */
	//-------------------------------------------------------------------------
	public static void hideNavigationBar(Activity act) {
		final View decorView = act.getWindow().getDecorView();
		// Both flags are ORed so the navigation buttons and the status bar hide together. Without
		// an immersive flag the system clears these flags as soon as the user touches the screen,
		// and the bars come back then.
		final int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN; 
		decorView.setSystemUiVisibility(uiOptions);
	}
	//-------------------------------------------------------------------------
    /**
     * Sets the music stream to half of its maximum volume.
     * @param c
     * @return the previous volume
     */
    //-------------------------------------------------------------------------
    public static int initMediaPlayer(Context c) {
    	// The same AudioManager serves both the read and the write below; only the music stream is
    	// changed, so ring and alarm volumes stay as the user set them.
    	AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    	
        // Read before any change so the caller can hand it to resetMediaPlayer later; this is the
        // value returned.
        int iPrevVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int iVol =  am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer division rounds down: a stream maximum of 15 sets the level to 7, a maximum of
        // 10 sets it to 5.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, iVol / 2, AudioManager.FLAG_VIBRATE);
        
        return iPrevVolume;
    }
    //-------------------------------------------------------------------------
    /**
     * Restores the music stream volume.
     * @param c
     * @param iPrevVolume
     */
    //-------------------------------------------------------------------------
    public static void resetMediaPlayer(Context c, int iPrevVolume) {
    	AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    	// Expects the level that initMediaPlayer returned; the value is written back to the music
    	// stream as passed.
    	am.setStreamVolume(AudioManager.STREAM_MUSIC, iPrevVolume, AudioManager.FLAG_VIBRATE);
    }

	//-------------------------------------------------------------------------
    public static MediaPlayer playSoundByResource(Context c, int idSoundResource, boolean bLoop) {
    	// Stays null when sound is switched off or the player can't be created, so every caller
    	// has to check the result before using it.
    	MediaPlayer mplayer = null;
	    
    	    // The sound switch held by Registry gates all playback here; when it is off nothing is
    	    // created and null is returned.
    	    if (Registry.getInstance(c).isSoundEnabled()) {
    	    	// MediaPlayer.create prepares the player synchronously and returns null on
    	    	// failure, which the next check handles.
    	    	mplayer = MediaPlayer.create(c, idSoundResource);
    			if(mplayer != null) {
    				mplayer.setLooping(bLoop);
    			    // The player stops and releases itself when playback ends, so the reference
    			    // returned to the caller is unusable after that point. A looping player never
    			    // reaches completion, so for bLoop true the caller has to stop and release it.
    			    mplayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {						
    			        public void onCompletion(MediaPlayer mp )  {
    			        	mp.stop();
    			        	mp.release();
    			        }
    			      });
    			    
    			    // On a playback error the player is stopped and released the same way as on
    			    // completion.
    			    mplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							mp.stop();
    			        	mp.release();
    			        	return false;
						}
					});
    			    
    			    // Playback starts before the method returns, so the caller receives a player
    			    // that is already running.
    			    mplayer.start();
    			}
    	    }

	    return mplayer;
    }
	//-------------------------------------------------------------------------
    public static MediaPlayer playSoundByResourceBasic(Context c, int idSoundResource, boolean bLoop) {
    	// Same sound gate and creation as playSoundByResource, but no listeners are attached, so
    	// the caller owns the player and has to stop and release it itself, looping or not.
    	MediaPlayer mplayer = null;
	    
    	    if (Registry.getInstance(c).isSoundEnabled()) {
    	    	mplayer = MediaPlayer.create(c, idSoundResource);
    			if(mplayer != null) {
    				mplayer.setLooping(bLoop);
    			    mplayer.start();
    			}
    	    }

	    return mplayer;
    }

    // ------------------------------------------------------------------------
	@SuppressLint("Wakelock")
    public static PowerManager.WakeLock enableScreenDim(Activity act, boolean bEnable, PowerManager.WakeLock wl) {
		// Two-call protocol: bEnable false acquires a new lock and returns it; bEnable true
		// releases the lock passed in as wl and returns that same object. A caller keeps the
		// result of the first call, say lock = enableScreenDim(act, false, null), and later passes
		// it back as enableScreenDim(act, true, lock).
		PowerManager.WakeLock retval = wl;
		
		if(!bEnable) {
			// keep the screen from dimming
			final PowerManager pm = (PowerManager)act.getSystemService(Context.POWER_SERVICE);
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held; the tag
			// string names the lock in system wake-lock listings.
			retval = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DoNotDimTheScreen");
			retval.acquire();
		} else {
			// let the screen dim again
			retval.release();
		}
		
		return retval;
    }

	//-------------------------------------------------------------------------
    public static void showVirtualKeyboard(Activity act, View view, boolean bShow) {
    	final InputMethodManager imm = (InputMethodManager)act.getSystemService( Context.INPUT_METHOD_SERVICE );
        // The window token is fetched on both paths, but only the hide path below uses it.
        final IBinder binder = view.getApplicationWindowToken();
        if (bShow) {
        	// SHOW_IMPLICIT makes a non-forced request; the keyboard normally appears only when
        	// the view can take input focus.
        	imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
        else {
        	// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        	imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    //-------------------------------------------------------------------------
    public static Point getScreenDimension(Context c) {
    	WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Width and height are the current display size in pixels and swap with rotation: a screen
        // that reports 480x800 in portrait reports 800x480 in landscape.
        final int w    = display.getWidth();
        final int h    = display.getHeight();
		Point p 	   = new Point(w, h);

		return p;
    }
    //-------------------------------------------------------------------------
    public static void sleep(long ms) {
    	// An interrupt cuts the sleep short and only prints the stack trace; the method then
    	// returns normally, so the caller can't tell a full sleep from an interrupted one.
    	try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    //-------------------------------------------------------------------------
    /**
     * Gets the display metrics of the current screen density
     * @param c
     * @return
     */
    public static DisplayMetrics getScreenDensity(Context c) {
    	// Besides density and densityDpi, the returned metrics also carry the screen's width and
    	// height in pixels and the font scaling density.
    	DisplayMetrics m = c.getResources().getDisplayMetrics();
    	return m;
    }
    //-------------------------------------------------------------------------
    /**
     * dp to pixels 
     * @param c
     * @param value
     * @return
     */
    public static int dpiToPixels(Context c, int value) {
    	final float scale = c.getResources().getDisplayMetrics().density;
    	// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
    	// 0.5 = 5.0, giving 5, where plain truncation would give 4.
    	final int pixels = (int) (value * scale + 0.5f);
    	
    	return pixels;
    }
	//-------------------------------------------------------------------------
    /**
     * get screen size : 
     * 					0: unknown: SCREENLAYOUT_SIZE_UNDEFINED
     * 					1: small:   SCREENLAYOUT_SIZE_SMALL
     * 				    2: normal:  SCREENLAYOUT_SIZE_NORMAL
     * 					3: large:   SCREENLAYOUT_SIZE_LARGE
     * 					4: xlarge:  SCREENLAYOUT_SIZE_XLARGE
     * @param c
     * @return
     */
	//-------------------------------------------------------------------------
    public static int getScreenSize(Context c) {
    	final int sl   = c.getResources().getConfiguration().screenLayout;
    	// screenLayout packs several fields into one int; the mask keeps only the size bits, so
    	// the result is one of the five values listed above.
    	final int size = sl & Configuration.SCREENLAYOUT_SIZE_MASK;
    	return size;
    }
    //-------------------------------------------------------------------------
    /**
     * MD5 conversion to a lowercase hex string
     * @param string
     * @return
     */
    //-------------------------------------------------------------------------
	public static String md5(final String string) {
		final String emptyString = "";
		
		try {
		    // Any failure, including a missing algorithm or a null string, lands in the catch
		    // below and yields the empty string instead of an exception.
		    final MessageDigest digest = MessageDigest.getInstance("MD5");
		    // getBytes uses the platform default charset, which is UTF-8 on Android.
		    digest.update(string.getBytes());
		    final byte[] messageDigest = digest.digest();
		
		    final StringBuffer hexString = new StringBuffer();
		
		    for (int i = 0; i < messageDigest.length; i++) {
		        // Integer.toHexString drops leading zeros, so bytes below 0x10 get a padding 0:
		        // 0x0a becomes "0a", keeping the 16-byte digest at 32 characters. The & 0xff turns
		        // a negative byte such as -1 into 255, so it prints as "ff" and not as a
		        // sign-extended int.
		        if ((messageDigest[i] & 0xff) < 0x10) {
		            hexString.append("0");
		        }
		        hexString.append(Integer.toHexString(messageDigest[i] & 0xFF));
		    }
		
		    return hexString.toString();
		} catch (Exception e) {
		    e.printStackTrace();
		    return emptyString;
		}
	}
	//-------------------------------------------------------------------------
    /**
     * Deletes the application's cache folder.
     * @param context
     */
    //-------------------------------------------------------------------------
    public static void trimCache(Context context) {
        try {
        	// getCacheDir is the app's private cache folder; deleteDir removes its contents and
        	// then the folder itself, and any exception is printed and ignored.
        	final File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    //-------------------------------------------------------------------------
    /**
     * Recursive deletion of the files/folders. 
     * @param dir
     * @return
     */
    //-------------------------------------------------------------------------
    public static boolean deleteDir(File dir) {
        // Children go first because File.delete fails on a directory that still has entries. For a
        // plain file the loop is skipped and the file is deleted directly. The first child that
        // can't be deleted ends the walk and returns false, so later siblings and every parent
        // stay in place.
        if (dir != null && dir.isDirectory()) {
        	final String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }
    // ----------- SAMSUNG APPS
    //-------------------------------------------------------------------------
	public static boolean isSamsungMarketInstalled(Context c) {
		// Assumes installed; the lookup below throws NameNotFoundException only when the package
		// is absent, which flips the result to false.
		boolean ret = true;
		try {
			final PackageManager pm = c.getPackageManager();
			pm.getPackageInfo("com.sec.android.app.samsungapps", PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// not installed
			ret = false;
		}
		
		return ret;
	}
	//-------------------------------------------------------------------------
	/**
	 * Currently checks if application is installed via Samsung Apps 
	 * @param c
	 * @param strPackage
	 * @return
	 */
	//-------------------------------------------------------------------------
	public static boolean isSamsungMarketInstalledApp(Context c, String strPackage) {
		boolean ret = false;
		final PackageManager pkm = c.getPackageManager();
		// getInstallerPackageName gives the package that installed strPackage, or null for
		// side-loaded apps. It throws IllegalArgumentException when strPackage itself is not
		// installed, so strPackage has to name an installed package.
		final String strMarket = pkm.getInstallerPackageName(strPackage);
		// A substring test, so any installer whose package name contains samsungapps counts.
		if(strMarket != null && strMarket.contains("samsungapps")) {
			ret = true;
		}
		
		return ret;
	}
	//-------------------------------------------------------------------------
    /**
     * Opens the specified app's page on the Market (Samsung Apps)
     * @param c
     * @param strPackage
     */
    //-------------------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static void rateThisApplication(Context c, String strPackage) {
    	if(isSamsungMarketInstalledApp(c, strPackage)) {
    		// Samsung Apps
    		final String uri = "samsungapps://ProductDetail/" + strPackage;
			final Intent intent = new Intent();
			intent.setData(Uri.parse(uri));
			// NEW_TASK lets this intent start from a non-Activity Context; CLEAR_TOP clears any
			// activities above the target if it is already in the task.
			int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
			// FLAG_INCLUDE_STOPPED_PACKAGES exists only from API 12 (HONEYCOMB_MR1), so it is
			// added only when SDK_INT is above HONEYCOMB (11); the TargetApi annotation matches
			// that check.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				flags |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
			}
			intent.addFlags(flags);
			c.startActivity(intent);
    	}
    	else {
    		// default market
			String strUri = "market://details?id=" + strPackage;
			
			if(isApplicationInstalledByPackageName(c, SLIDEME_APP_MANAGER)) {
				strUri = "sam://details?id=" + strPackage;
			}
			// If no installed app handles the chosen scheme, startActivity throws
			// ActivityNotFoundException, which is not caught here; this intent also carries no
			// NEW_TASK flag, unlike the branch above.
			final Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(strUri));
			c.startActivity(i);
    	}
    }
	//-------------------------------------------------------------------------
    /**
     * Starts the market (Samsung Apps) and shows the publisher's applications.
     * @param c
     */
    //-------------------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static void showMoreApplications(Context c) {
		// The store is picked from whoever installed this app itself, not from a package passed
		// in.
		final String strPackage = c.getPackageName();
    	if(isSamsungMarketInstalledApp(c, strPackage)) {
    		// Samsung Apps seller page
    		final String uri = "samsungapps://SellerDetail/1uhpfqgrnx"; 
			final Intent intent = new Intent();
			intent.setData(Uri.parse(uri));
			int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				flags |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
			}
			intent.addFlags(flags);
			c.startActivity(intent);
    	} 
    	else {
    		// default market
        	final Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://search?q=pub:Acme+Apps+Studio"));
            c.startActivity(i);
    	}
    }
	//-------------------------------------------------------------------------
    /**
     * Share the default market link of the current application. 
     * @param c
     */
    //-------------------------------------------------------------------------
    public static void shareThisApplication(Context c, String title, String message) {
		String strMarket = "http://market.android.com/details?id=";
		final String strPackage = c.getPackageName();

		if(isSamsungMarketInstalledApp(c, strPackage)) {
			strMarket = "samsungapps://ProductDetail/";
		}
		else if(isApplicationInstalledByPackageName(c, SLIDEME_APP_MANAGER)) {
			strMarket = "sam://details?id=";
		}
		
		// The link is appended to message with no separator, so message has to end with a space or
		// newline: "Try it: " becomes "Try it: " + prefix + package name.
		shareMessageToSocialize(c, title, message + strMarket + c.getPackageName());
	}
    //-------------------------------------------------------------------------
    /**
     * Detects if the debugging is enabled. 
     * @param c : Context
     * @return boolean : true (debugging enabled), false (debugging is not enabled)
     */
    //-------------------------------------------------------------------------
	public static boolean isDebugModeEnabled(Context c) {
	    // FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute, which debug builds set; the
	    // mask is nonzero exactly when that bit is on.
	    return (0 != (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
	//-------------------------------------------------------------------------
    /**
     * Checks the Network status
     * @param c : Context
     * @return boolean 
     */
    //-------------------------------------------------------------------------
	public static boolean isNetworkAvailable(Context c) {
	    final ConnectivityManager connectivityManager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission and returns null when
	    // there is no default network, so both checks below are required; connected means a link
	    // is up, not that a given server can be reached.
	    final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	//-------------------------------------------------------------------------
	/**
	 * Shows a message dialog with a Close button.
	 * @param c
	 * @param title
	 * @param message
	 * @return
	 */
	//-------------------------------------------------------------------------
	public static AlertDialog showMessageDialog(Context c, String title, String message) {
		// Delegates with the platform alert icon as the default.
		return showMessageDialog(c, title, message, android.R.drawable.ic_dialog_alert);
	}
	//-------------------------------------------------------------------------
	/**
	 * Shows a message dialog with a Close button.
	 * @param c
	 * @param title
	 * @param message
	 * @param idIcon
	 * @return
	 */
	//-------------------------------------------------------------------------
	public static AlertDialog showMessageDialog(Context c, String title, String message, int idIcon) {
		// The dialog is created and shown in one call; it is returned so the caller can dismiss it
		// later, for example before its Activity goes away. The button text "Close" is fixed.
		final AlertDialog dlg = 
				new AlertDialog.Builder(c)
				.setIcon(idIcon)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		dlg.show();
		return dlg;
	}
	//-------------------------------------------------------------------------
	/**
	 * Shows a message dialog with a Close button and reports the result to the handler.
	 * @param c
	 * @param title
	 * @param message
	 * @param handler
	 * @param what
	 * @return
	 */
	//-------------------------------------------------------------------------
	public static AlertDialog showMessageDialog(Context c, String title, String message, final Handler handler, final int what) {
		// Delegates with the platform alert icon as the default.
		return showMessageDialog(c, title, message, handler, what, android.R.drawable.ic_dialog_alert);
	}
	//-------------------------------------------------------------------------
	/**
	 * Shows a message dialog with a Close button and reports the result to the handler.
	 * @param c
	 * @param title
	 * @param message
	 * @param handler
	 * @param what
	 * @param idIcon
	 * @return
	 */
	//-------------------------------------------------------------------------
	public static AlertDialog showMessageDialog(Context c, String title, String message, final Handler handler, final int what, int idIcon) {
		// Same dialog as the plain variant, plus a report through the handler; a null handler
		// gives the plain behaviour with no message.
		final AlertDialog dlg = 
				new AlertDialog.Builder(c)
				.setIcon(idIcon)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(handler != null) {
							// Message.obtain takes a message from the shared pool; sendMessage
							// queues it on the handler's thread, so the handler runs after this
							// click returns.
							Message msg = Message.obtain();
							msg.what    = what;
							msg.arg1    = USER_CONFIRMED;
							handler.sendMessage(msg);
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if(handler != null) {
							Message msg = Message.obtain();
							msg.what 	= what;
							msg.arg1 	= USER_CANCELLED;
							handler.sendMessage(msg);
						}
					}
				})
				.create();
		dlg.show();
		return dlg;
	}
	//-------------------------------------------------------------------------
	/**
	 * Displays a Cancelable progress dialog
	 * @param c
	 * @param message
	 * @return
	 */
	//-------------------------------------------------------------------------
	public static AlertDialog showProgressDialog(Context c, String title, String message, final Handler handler, final int whatCancel) {
		// Delegates with the platform alert icon as the default.
		return showProgressDialog(c, title, message, handler, whatCancel, android.R.drawable.ic_dialog_alert);
	}
	//-------------------------------------------------------------------------
	/**
	 * Displays a Cancelable progress dialog
	 * @param c
	 * @param message
	 * @return
	 */
	//-------------------------------------------------------------------------
	public static AlertDialog showProgressDialog(Context c, String title, String message, final Handler handler, final int whatCancel, int idIcon) {
		final LayoutInflater inflater  = (LayoutInflater) c.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent and then handed to the dialog as its whole
		// content; txtProgressMessage shows the message text.
		final View view = inflater.inflate(R.layout.dlg_progress, null);
		final TextView tv = (TextView)view.findViewById(R.id.txtProgressMessage);
		tv.setText(message);
		
		final AlertDialog dlg = 
				new AlertDialog.Builder(c)
				.setView(view)
				.setIcon(idIcon)
				.setTitle(title)
				.setCancelable(whatCancel != 0)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// A back or touch-outside cancel sends what = whatCancel with arg1 left at
						// 0, while the Cancel button below sets arg1 to whatCancel as well, so
						// arg1 tells the two apart. With a nonzero whatCancel the handler has to
						// be non-null.
						final Message msg = Message.obtain();
						msg.what = whatCancel;
						handler.sendMessage(msg);
						dialog.dismiss();
					}
				})
				.create();
		if(whatCancel != 0) {
			// The button depends on whatCancel, so it is added to the created dialog and must be
			// set before show() to appear. Clicking it dismisses rather than cancels, so the
			// cancel listener above does not also fire and one message goes out.
			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Message msg = Message.obtain();
						msg.what = whatCancel;
						msg.arg1 = whatCancel;
						handler.sendMessage(msg);
						dialog.dismiss();
					}
			});
		}
		dlg.show();

		return dlg;
	}
	//-------------------------------------------------------------------------
	/**
	 * Shows a yes/no dialog and reports the choice to the handler.
	 * @param c
	 * @param title
	 * @param message
	 * @param yes
	 * @param no
	 * @param handler
	 * @param what
	 */
	//-------------------------------------------------------------------------
	public static void showChoiceMessageDialog(Context c, String title, String message, String yes, String no, final Handler handler, final int what) {
		// Delegates with the platform alert icon as the default.
		showChoiceMessageDialog(c, title, message, yes, no, handler, what, android.R.drawable.ic_dialog_alert);
	}
	//-------------------------------------------------------------------------
	/**
	 * Shows a yes/no dialog and reports the choice to the handler.
	 * @param c
	 * @param title
	 * @param message
	 * @param yes
	 * @param no
	 * @param handler
	 * @param what
	 * @param idIcon
	 */
	//-------------------------------------------------------------------------
	public static void showChoiceMessageDialog(Context c, String title, String message, String yes, String no, final Handler handler, final int what, int idIcon) {
		// Each dialog reports once with the caller's what: yes sends USER_CONFIRMED, no sends
		// USER_DENIED, back or touch-outside sends USER_CANCELLED. Button clicks dismiss rather
		// than cancel, so they never also trigger the cancel listener. Nothing is returned, so the
		// caller can't dismiss this dialog itself.
		final AlertDialog dlg = 
				new AlertDialog.Builder(c)
				.setIcon(idIcon)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The message is queued before dismiss, and the handler runs only after
						// this click returns; a null handler just closes the dialog.
						if(handler != null) {
							Message msg = Message.obtain();
							msg.what    = what;
							msg.arg1    = USER_CONFIRMED;
							handler.sendMessage(msg);
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(handler != null) {
							Message msg = Message.obtain();
							msg.what = what;
							msg.arg1 = USER_DENIED;
							handler.sendMessage(msg);
						}
						dialog.dismiss();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(handler != null) {
							Message msg = Message.obtain();
							msg.what = what;
							msg.arg1 = USER_CANCELLED;
							handler.sendMessage(msg);
						}
						dialog.dismiss();
					}
				})
				.create();
		dlg.show();
	}
	//-------------------------------------------------------------------------
	/**
	 * Returns the MD5 hash of the device's ANDROID_ID
	 * @return
	 */
	//-------------------------------------------------------------------------
	public static String readEncryptedDeviceId(Context context) {
		// ANDROID_ID comes back as a string; md5 turns it into a 32-character lowercase hex id, or
		// into the empty string when md5 fails, for example when the setting is null.
		final String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		final String id = md5(android_id);
		return id;
	}
	//-------------------------------------------------------------------------
	/**
	 * share a message to some social network
	 * @param c
	 * @param subject
	 * @param message
	 */
	//-------------------------------------------------------------------------
	public static void shareMessageToSocialize(Context c, String subject, String message) {
		// ACTION_SEND with type text/plain reaches any app that accepts shared text; subject and
		// body travel as EXTRA_SUBJECT and EXTRA_TEXT.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		// createChooser shows the picker on every share instead of using a default the user saved
		// earlier.
		c.startActivity(Intent.createChooser(intent, "Share using:"));
	}
	//-------------------------------------------------------------------------
	/**
	 * Can share an image to social network
	 * @param c
	 * @param pathFile
	 */
	//-------------------------------------------------------------------------
	public static void shareImageToSocialize(Context c, String pathFile) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// The type is image/png whatever the file holds.
		intent.setType("image/png");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.parse("file://"+pathFile);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		c.startActivity(Intent.createChooser(intent,"Share Score Image"));
	}
	//-------------------------------------------------------------------------
	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		final int width       = bm.getWidth();
		final int height      = bm.getHeight();
		// Separate factors per axis, so the aspect ratio is not kept: 200x100 resized to 100x100
		// gives scales 0.5 and 1.0. The float cast avoids integer division, which would give 0 for
		// any shrink.
		final float scaleWidth    = ((float) newWidth) / width;
		final float scaleHeight   = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
	
		// "RECREATE" THE NEW BITMAP
		final Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		// filter was passed as false above, so the scaled pixels are picked nearest-neighbour
		// rather than smoothed.
		return resizedBitmap;
	}
	//-------------------------------------------------------------------------
    public static Bitmap flipHorizontal(Bitmap src) {  
		final Matrix m = new Matrix();
		// preScale(-1, 1) mirrors across the vertical axis; createBitmap shifts the mirrored
		// result back into positive coordinates, so the output keeps the source size.
		m.preScale(-1, 1);
		final Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
		// DENSITY_DEFAULT is 160 dpi, so the flipped bitmap is treated as medium density when
		// drawn with density scaling.
		dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		
		return dst;
    }
    //-------------------------------------------------------------------------
    public static boolean hasExternalStoragePublicPicture() {
    	boolean ret = false;
    	// Needs external storage to exist; the result is true only when the public Pictures folder
    	// already exists, as this neither creates it nor checks the mount state.
    	File path   = Environment.getExternalStoragePublicDirectory(
    	          Environment.DIRECTORY_PICTURES);

    	// Just check to make sure it's available
    	if(path != null) {
    		ret = path.exists();
    	}
    	
    	return ret;
    }
	//-------------------------------------------------------------------------
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height 	 = options.outHeight;
	    final int width 	 = options.outWidth;
	    // 1 means full size; it stays 1 when the image already fits inside the requested box.
	    int inSampleSize = 1;
	
	    // Example: a 2000x1000 image asked for 500x500 gives heightRatio round(2.0) = 2 and
	    // widthRatio round(4.0) = 4; the smaller, 2, keeps both sides at or above the request
	    // (1000x500). A 600-high image asked for 500 rounds 1.2 to 1, so no reduction. The decoder
	    // also rounds the value down to a power of two, so 3 acts as 2.
	    if (height > reqHeight || width > reqWidth) {
	        final int heightRatio = Math.round(((float) height) / ((float) reqHeight));
	        final int widthRatio  = Math.round(((float) width) / ((float) reqWidth));
	        // use the smaller ratio
	        if (heightRatio < widthRatio) {
	            inSampleSize = heightRatio;
	        } else {
	            inSampleSize = widthRatio;
	        }
	    }
	    return inSampleSize;
    }
    //-------------------------------------------------------------------------
    public static Bitmap loadScaledBitmap(Resources r, int idRes, int w, int h) {
        // First decode with inJustDecodeBounds = true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels; outWidth stays
        // -1 when the resource can't be decoded, and then null is returned with no second pass.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(r, idRes, options);
    
        Bitmap bitmap = null;
        
        // check if the style image has been found
        if(options.outWidth != -1) {
	        // Calculate inSampleSize
	        options.inSampleSize = calculateInSampleSize(options, w, h);
	    
	        // Decode bitmap with inSampleSize set
	        options.inJustDecodeBounds = false;
	        bitmap = BitmapFactory.decodeResource(r, idRes, options);
        }
        return bitmap;
    }
    //-------------------------------------------------------------------------
    public static Bitmap loadScaledBitmap(String filePath, int w, int h) {
    
        // First decode with inJustDecodeBounds = true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Same two-pass scheme as the resource variant: bounds first, then a sampled decode; a
        // missing or unreadable file leaves outWidth at -1 and returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        
        Bitmap bitmap = null;
        // check if the style image has been found
        if(options.outWidth != -1) {
	        // Calculate inSampleSize
	        options.inSampleSize = calculateInSampleSize(options, w, h);
	        
	        // Decode bitmap with inSampleSize set
	        options.inJustDecodeBounds = false;
	        bitmap = BitmapFactory.decodeFile(filePath, options);
        }
        return bitmap;
    }
    //-------------------------------------------------------------------------
    public static Bitmap loadBitmapFromFile(final String folder, final String fname) {
    	Bitmap ret = null;
    	
    	try {
            // The path is the external storage root + "/" + folder, with fname inside it; any
            // failure, a missing file included, ends in the catch and returns null.
            String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folder;
            File dir 		 = new File(file_path);
            
            if(dir.exists()) {
	            final File file  = new File(dir, fname);
	            final FileInputStream fis   = new FileInputStream(file);
	            final BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inSampleSize = 1;
	            // inSampleSize 1 and inScaled false decode at full resolution with no density
	            // scaling, so the bitmap has the file's exact pixel size.
	            options.inScaled 	 = false;
	    	    ret = BitmapFactory.decodeStream(fis, null, options);
	    	    fis.close();
            }
    	}
		catch(Exception ignore) {
			ret = null;
		}
    	return ret;
    }
    //-------------------------------------------------------------------------
    public static String saveBitmapToInternalFile(Context c, final String fname, final Bitmap bmp) {
    	String ret = null;
    	
    	try {
            // The app's private files folder, the same one getFilesFolder reports; a file of the
            // same name is overwritten.
            final String file_path = c.getFilesDir().getAbsolutePath();
            final File dir 	 	   = new File(file_path);
            if(!dir.exists()) {
            	dir.mkdirs();
            }
            
            final File file  = new File(dir, fname);
            final FileOutputStream fos = new FileOutputStream(file);
    	    // PNG is lossless, so the quality value 85 has no effect. The absolute path is
    	    // returned on success, null on any failure.
    	    bmp.compress(Bitmap.CompressFormat.PNG, 85, fos);
    	    fos.flush();
    	    fos.close();
    	    ret = file.getAbsolutePath();
    	}
		catch(Exception ignore) {/* don't care */}
    	return ret;
    }
    //-------------------------------------------------------------------------
    public static String saveBitmapToExternalFile(final String folder, final String fname, final Bitmap bmp) {
    	String ret = null;
    	
    	try {
            // A null folder writes straight into the external storage root; mkdirs creates every
            // missing folder on the way. Writing needs external-storage write permission, and on
            // failure null is returned.
            String file_path 	   = Environment.getExternalStorageDirectory().getAbsolutePath();
            if(folder != null) {
            	file_path 	       += "/" + folder;
            }
            final File dir 		   = new File(file_path);
            if(!dir.exists()) {
            	dir.mkdirs();
            }
            
            final File file  = new File(dir, fname);
            final FileOutputStream fos = new FileOutputStream(file);
    	    bmp.compress(Bitmap.CompressFormat.PNG, 85, fos);
    	    fos.flush();
    	    fos.close();
    	    ret = file.getAbsolutePath();
    	}
		catch(Exception ignore) {/* don't care */}
    	return ret;
    }
	//---------------------------------------------------------------------------------------------
    public static void deleteFile(final String folder, final String fname) {
    
    	try {
            // Does nothing when the folder or the file is missing; the delete result and any
            // exception are not reported to the caller.
            String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folder;
            
            File dir 		 = new File(file_path);
            if(dir.exists()) {
	            File file  = new File(dir, fname);
	            
	            if(file.exists()) {
	            	file.delete();
	            }
            }
    	}
		catch(Exception ignore) {/* don't care */}
    }
    //-------------------------------------------------------------------------
	public static Point getResourceSize(Context c, int id) {
	    final BitmapFactory.Options dimensions = new BitmapFactory.Options();
	    // A bounds-only decode allocates no pixels; for an id that can't be decoded both fields
	    // stay -1, so the point is (-1, -1).
	    dimensions.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(c.getResources(), id, dimensions);
	    Point ret  = new Point(dimensions.outWidth, dimensions.outHeight);
	    
	    return ret;
	}
    //-------------------------------------------------------------------------
    public static boolean isStorageReadable() {
    	final String state = Environment.getExternalStorageState();

    	// Mounted read-only still counts as readable; every other state, such as removed or
    	// unmounted, returns false.
    	if (Environment.MEDIA_MOUNTED.equals(state) ||
    	    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    		return true;
    	}
    	
        return false;
    }
	//---------------------------------------------------------------------------------------------
    public static Bitmap rotateBitmap(Bitmap bmp, float angle) {
    	Matrix matrix = new Matrix();
    	// For 90° the sides swap, so 100x50 becomes 50x100; other angles grow the result to the
    	// rotated bounding box, and filter true smooths the resampled pixels.
    	matrix.postRotate(angle);
    	
    	final Bitmap ret = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    	
    	return ret;
    }
	//---------------------------------------------------------------------------------------------------
	/**
	 * Returns the contents of: "/proc/cpuinfo" 
	 * @return
	 */
	//---------------------------------------------------------------------------------------------------
	public static String readCpuInfo() {
		String result = "";
		final ProcessBuilder cmd;
	
		try {
			// Runs cat as a child process and reads its standard output until end of stream; on
			// IOException the text read so far, possibly the empty string, is returned.
			final String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
			cmd                 = new ProcessBuilder(args);
			final Process process =cmd.start();
			final InputStream in  =process.getInputStream();
			final byte[] re  	  = new byte[1024];
			int count;
			
			while((count = in.read(re)) != -1){
				// Each chunk of up to 1024 bytes is turned into text with the default charset and
				// appended to the result.
				result = result + new String(re, 0, count);
			}
			
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} 
		
		return result;
	}	
	//---------------------------------------------------------------------------------------------------
	/**
	 * Extracts the value of BogoMips the "/proc/cpuinfo" 
	 * @return
	 */
	//---------------------------------------------------------------------------------------------------
	public static float readBogoMips() {
		// The key must match exactly, including case and the tab before the colon; on a device
		// whose cpuinfo uses other spacing or case the result stays 0.
		final String BOGOMIPS = "BogoMIPS\t:";
		float ret = 0.0f;
		
		String cpuInfo = Utility.readCpuInfo();
		if(cpuInfo != null) {
			// BogoMIPS	: 1179.64
			// BogoMIPS	: 1176.88
			int idx = cpuInfo.indexOf(BOGOMIPS);
			if(idx > 0) {
				String bogo = cpuInfo.substring(idx + BOGOMIPS.length());
				idx = bogo.indexOf("\n");
				if(idx > 0) {
					// The substring ends at the newline; Float.valueOf accepts surrounding
					// spaces, and any parse failure leaves the result at 0.
					cpuInfo = bogo.substring(0, idx);
					if(cpuInfo != null) {
						try {
							ret = Float.valueOf(cpuInfo);
						}
						catch(Exception ignore) {
							
						}
					}
				}
			}
		}
		return ret;
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static Typeface getFont(Context c, String font) {
		// Each call loads the font file from the assets again, so callers that draw often keep the
		// returned Typeface.
		final Typeface ret = Typeface.createFromAsset(c.getAssets(), font);
		return ret;
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static String getFilesFolder(Context c) {
		// The app's private internal files folder, the one saveBitmapToInternalFile writes into.
		final String strFolder = c.getFilesDir().getPath();
		return strFolder;
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static Paint getNoDitherPaint() {
		// Built on the first call and reused afterwards; every caller gets the same object.
		if(paintNoDither == null) {
			paintNoDither = new Paint();
			paintNoDither.setDither(false);                   // set the dither to false
			paintNoDither.setAntiAlias(true);                 // set anti alias so it smooths the rendered font
		}
		return paintNoDither;
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static Paint getNoDitherNoAntiAliasPaint() {
		// Same lazy build as getNoDitherPaint, with anti-aliasing off as well.
		if(paintNoDitherNoAntiAlias == null) {
			paintNoDitherNoAntiAlias = new Paint();
			paintNoDitherNoAntiAlias.setDither(false);                   // set the dither to false
			paintNoDitherNoAntiAlias.setAntiAlias(false);                 // no anti alias
		}
		return paintNoDitherNoAntiAlias;
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static Paint getDitherNoAntiAliasPaint() {
		// Same lazy build, with dithering on and anti-aliasing off.
		if(paintDitherNoAntiAlias == null) {
			paintDitherNoAntiAlias = new Paint();
			paintDitherNoAntiAlias.setDither(true);                   // set the dither to true
			paintDitherNoAntiAlias.setAntiAlias(false);                 // no anti alias
		}
		return paintDitherNoAntiAlias;
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static Random getRandom() {
		// Seeded once with the time of first use; every later call returns that same generator and
		// continues its sequence.
		if(random == null) {
			random = new Random(System.currentTimeMillis());
		}
		return random;
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static boolean isApplicationInstalledByPackageName(Context c, String packageName) {
		boolean found = false;
		
		 // Scans the full list of installed packages one by one; a null packageName returns false
		 // without scanning.
		 List<PackageInfo> packages = c.getPackageManager().getInstalledPackages(0);
		 if(packages != null && packageName != null) {
		    for(PackageInfo packageInfo : packages) {
		        if(packageName.equals(packageInfo.packageName)) {
		        	found = true;
		        	break;
		        }
		    }
		 }

		 return found;
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static void setBackgroundColor(Activity act, int id, int color) {
		// The id has to exist in the Activity's current content, otherwise findViewById returns
		// null and the next call throws.
		View v = act.findViewById(id);
		v.setBackgroundColor(color);
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static void setTextColor(Activity act, int id, int color) {
		// The id has to name a TextView or a subclass of it, otherwise the cast throws
		// ClassCastException.
		TextView v = (TextView)act.findViewById(id);
		v.setTextColor(color);
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static boolean isHapticEnabled(Context act) {
	   // Reads the system haptic feedback switch, with 0 as the default when the setting is
	   // absent; only the exact value 1 counts as enabled.
	   final int haptic = android.provider.Settings.System.getInt(act.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
	   return haptic == 1;
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static void vibrate(Context c) {
		final Vibrator vib = (Vibrator)c.getSystemService(Context.VIBRATOR_SERVICE);
		// hasVibrator skips devices without vibration hardware; calling vibrate needs the VIBRATE
		// permission.
		if(vib.hasVibrator()) {
			vib.vibrate(VIBRATE_DELAY);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static void vibrate(Context c, long delay) {
		final Vibrator vib = (Vibrator)c.getSystemService(Context.VIBRATOR_SERVICE);
		if(vib.hasVibrator()) {
			// delay is passed as the vibration length in milliseconds.
			vib.vibrate(delay);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	/**
	 * 
	 * @param c
	 * @param pattern
	 * @param repeat (-1) to play once or 0 to repeat
	 */
	//-----------------------------------------------------------------------------------------------------------------------------
	public static void vibrate(Context c, long[] pattern, int repeat) {
		final Vibrator vib = (Vibrator)c.getSystemService(Context.VIBRATOR_SERVICE);
		if(vib.hasVibrator()) {
			// pattern alternates wait and vibrate lengths in milliseconds, starting with a wait:
			// {0, 50, 100, 50} buzzes twice. repeat is an index into pattern; 0 loops the whole
			// pattern until it is cancelled, and none of these methods cancels it.
			vib.vibrate(pattern, repeat);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static void checkAndVibrate(Context c) {
		// Each checkAndVibrate variant vibrates only when the system haptic setting is on, so the
		// app's feedback follows the user's device choice.
		if(isHapticEnabled(c)) {
			vibrate(c);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static void checkAndVibrate(Context c, long delay) {
		if(isHapticEnabled(c)) {
			vibrate(c, delay);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	public static void checkAndVibrate(Context c, long[] pattern, int repeat) {
		if(isHapticEnabled(c)) {
			vibrate(c, pattern, repeat);
		}
	}
}
