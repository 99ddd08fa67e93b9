/*
 * Keeps one shared Camera in static fields. getCameraInstance opens it lazily and, from Honeycomb
 * on, attaches a kept SurfaceTexture as the preview target. The torch methods act on that same
 * object. closeCameraInstance stops the preview, releases the camera and clears the reference so
 * the next get opens it again.
 */
package com.brivovo.lib;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import java.util.List;

/**
 * Helper class to manage camera instance and flash hardware. For now helper methods cover single
 * camera only. 
 * 
 */
public class CameraUtil {
	private static Camera cam = null;
	private static SurfaceTexture st = null;
	
	@SuppressLint("NewApi")
	public static Camera getCameraInstance(){
		if(cam == null){
			try{
				// On any exception the stack trace is printed and cam is returned as it stands,
				// null if open failed.
				cam = Camera.open();
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
					if(st == null){
						st = new SurfaceTexture(0x5555);
					}
					cam.setPreviewTexture(st);
				}
			}			
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return cam;
	}
	
	@SuppressLint("NewApi")
	public static void setFlashModeEnable(boolean bTurnOn){
		// Does nothing unless getCameraInstance has opened a torch-capable camera.
		if(cam != null && isFlashCapable(cam)){
			Camera.Parameters p;
			if(bTurnOn){
				p = cam.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				cam.setParameters(p);
				// The preview starts after torch mode is set; turning off leaves the preview
				// running until closeCameraInstance.
				cam.startPreview();
			}
			else{
				if(cam != null){
					p = cam.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					cam.setParameters(p);
				}
			}
		}		
	}
	
	public static boolean isFlashCapable(Camera camera){
		boolean ret = false;
		if(camera != null){
			Camera.Parameters p = camera.getParameters();
			List<String> fmodes = p.getSupportedFlashModes();
			if(fmodes != null){
				// Only torch mode counts; a null list of flash modes gives false.
				ret = fmodes.contains(Camera.Parameters.FLASH_MODE_TORCH);
			}
		}
		return ret;
	}

	public static void closeCameraInstance() {
		if(cam != null){
			cam.stopPreview();
			cam.release();
		}
		// The reference is cleared even when it is already null, so the next getCameraInstance
		// opens the camera again; st is kept for reuse.
		cam = null;
	}

	public static boolean isLedFlashEnabled() {
		boolean ret = false;
		if(cam != null){
			Camera.Parameters p = cam.getParameters();
			// A camera without a flash has no flash mode, and so no LED lit.
			if(Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode())){
				ret = true;
			}
		}
		return ret;
	}
}
