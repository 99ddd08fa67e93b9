package com.brivovo.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Some constants and utility methods to simplify handling of SharedPreferences
 * are found here, together with data structure versioning of stored values.
 * 
 * Registry numeric values are limited by Integer.MAX_VALUE  = 0x7FFFFFFF.
 * 
 * Registry provides a Singleton access to Brivovo_Game2048 information.
 */
public class Registry {
	/**
	 * This name selects the SharedPreferences file; changing it discards everything already
	 * stored.
	 */
	static final String REGISTRY_NAME = "Brivovo_Game2048";
	//
	public static final String KEY_VERSION = "version";
	/**
	 * Stored values older than this version go through upgradeRegistry() when the registry is
	 * built.
	 */
	public static final int VERSION_CURRENT = 2;
	public static final String KEY_SOUND = "sound";
	public static final int FIRST_RUN_COUNT = 2;
	public static final String KEY_FIRST_RUN = "first_run";
	public static final String KEY_LICENSED = "licensed";
	public static final String KEY_USAGE_COUNT = "usage_count";
	public static final int GAME_USAGE_COUNT_THRESHOLD = 3;
	public static final int MOREAPPS_COUNT_THRESHOLD = 11;
	public static final int RATEUS_COUNT_THRESHOLD = 10;
	/**
	 * Sentinel in KEY_RATEUS_COUNT meaning the app was rated; incrementRateusCount() leaves it
	 * alone.
	 */
	public static final int APP_RATED = -2;
	//
	public static final String KEY_RATEUS_COUNT = "rateus_count";
	public static final String KEY_BEST_SCORE = "best_score";
	public static final String KEY_SCORE = "score";
	public static final String KEY_GRID_TYPE = "grid_type";
	public static final String KEY_FONT_SIZE = "font_size";
	public static final String KEY_FONT_NAME = "font_name";
	public static final String KEY_BG_COLOR = "bg_color";
	public static final String KEY_TEXT_COLOR = "text_color";
	public static final String KEY_GAME_SAVED = "game_saved";
	public static final String KEY_SHOW_ARROWS = "show_arrows";
	public static final String KEY_GAME_SAVED_GRID = "game_saved_grid_";
	public static final String KEY_GAME_SAVED_GRID_SIZE = "game_saved_grid_size";
	public static final String KEY_GAME_SAVED_SCORE = "game_saved_score";
	public static final String KEY_WHATSNEW_SHOWN = "whatsnew_shown";
	public static final int MODE_EASY = 0;
	public static final int MODE_MEDIUM = 1;
	public static final int MODE_HARD = 2;
	public static final String KEY_TUTORIAL_SHOWN = "tutored";
	public static final int MODE_COUNT = 3;
	public static final String KEY_ACCEL_USED = "accel_used";
	public static final String KEY_TOP_LEVEL = "top_level";
	
	SharedPreferences sp;
	Context c;
	
	/**
	 * Registry is Singleton and this is first access to it. 
	 * @param c is reference to Context to be used to access SharedPreferences.
	 * @return an instance of Registry class.
	 */
	static Registry myself = null;
	/**
	 * The first Context passed in is kept for the life of the process; contexts passed later are
	 * ignored.
	 */
	public static Registry getInstance(Context c)
	{
		if(myself == null){
			myself = new Registry(c);
		}
		return myself;
	}

	private Registry(Context c)
    {
		this.c = c;
    	sp = c.getSharedPreferences(REGISTRY_NAME, Context.MODE_PRIVATE);
        int version = sp.getInt(KEY_VERSION, -1);
    	// A missing version means first run, so defaults are written; versions 0 and 1 are
    	// upgraded.
    	if(version < 0){
    		initializeRegistry(sp.edit());
    	}
    	else if (version < VERSION_CURRENT){
        	upgradeRegistry(sp.edit());    		
    	}
    }

    /**
     * Initialize values!
     * @param ed
     */
    private void initializeRegistry(SharedPreferences.Editor ed){
    	initializeRegistry(ed, false, 0);
    }
    
    private void initializeRegistry(SharedPreferences.Editor ed, 
    								boolean bLicensed, int countGameUsage){
    	// The first commit wipes every stored key, including scores and saved games, before the
    	// defaults are written.
    	ed.clear();
    	ed.commit();
        ed.putInt(KEY_VERSION, VERSION_CURRENT);
    	ed.putBoolean(KEY_LICENSED, bLicensed);
    	ed.putBoolean(KEY_SOUND, true);
    	ed.putInt(KEY_USAGE_COUNT, 0);
    	ed.putInt(KEY_RATEUS_COUNT, 0);
    	ed.commit();
    }
    
    /**
     * Upgrade values from older version.
     * @param ed
     */
    private void upgradeRegistry(SharedPreferences.Editor ed){
    	if(sp != null){
            ed.putInt(KEY_VERSION, VERSION_CURRENT);
            ed.putBoolean(KEY_WHATSNEW_SHOWN, false);
            ed.commit();    		
    	}
    }
    
    
    /**
     * Reset registry to factory default values.
     */
    public void resetRegistry(){
    	// Only the license flag survives a reset. The rate-us count is passed along but this
    	// overload ignores it and writes 0.
    	initializeRegistry(sp.edit(), 
    					   sp.getBoolean(KEY_LICENSED, false), 
    					   sp.getInt(KEY_RATEUS_COUNT, 0));
    }

    /**
     * @return true if application is licensed, false otherwise.
     */
    public boolean isLicensed()
	{
    	return sp.getBoolean(KEY_LICENSED, false);
	}

    /** 
     * Set license state.
     * 
     * @param bLicensed license value to set.
     */
    public void setLicensed(boolean bLicensed)
	{
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(KEY_LICENSED, bLicensed);
		ed.commit();
	}

    /**
     * @return instance of SharedPreferences. 
     */
    public SharedPreferences getHandle()
    {
        return sp;
    }

    /**
     * @return sound preference from registry.
     */ 
    public boolean isSoundEnabled()
    {
    	boolean bSounded = false;
    	if(sp != null){
    		bSounded = sp.getBoolean(KEY_SOUND, false);
    	}
        return bSounded;
    }

    /**
     * Set sound preference.
     * 
     * @param bEnable whether to play sounds or not.
     */
	public void enableSound(boolean bEnable) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(KEY_SOUND, bEnable);
		ed.commit();
	}
	
	/**
	 * @return usage count accumulated so far.
	 */
	public int getUsageCount(){
		int ret = 0;
		if(sp != null){
			ret = sp.getInt(KEY_USAGE_COUNT, 0);
		}
		return ret;
	}
	
	public void incrementUsageCount(){
		if(sp != null){
			int count = sp.getInt(KEY_USAGE_COUNT, 0);
			// A negative or missing count restarts at 1.
			if(count < 1){
				count = 1;
			}
			else{
				count ++;
			}
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt(KEY_USAGE_COUNT, count);
			ed.commit();
		}
	}
	
	public void resetUsageCount(){
		if(sp != null){
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt(KEY_USAGE_COUNT, 0);
			ed.commit();
		}
	}
	
	/** 
	 * @return rateus count accumulated so far.
	 */
	public int getRateusCount(){
		int ret = 0;
		if(sp != null){
			ret = sp.getInt(KEY_RATEUS_COUNT, 0);
		}
		return ret;
	}
	
	public void incrementRateusCount(){
		if(sp != null){
			int count = sp.getInt(KEY_RATEUS_COUNT, 0);
			// After the rated sentinel is stored, the count stops changing until
			// resetRateusCount().
			if(count != Registry.APP_RATED){
				if(count < 1){
					count = 1;
				}
				else{
					count ++;
				}
				SharedPreferences.Editor ed = sp.edit();
				ed.putInt(KEY_RATEUS_COUNT, count);
				ed.commit();
			}
		}
	}
	
	public void updateRateusCountRated(){
		if(sp != null){
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt(KEY_RATEUS_COUNT, Registry.APP_RATED);
			ed.commit();
		}
	}
	
	public void resetRateusCount(){
		if(sp != null){
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt(KEY_RATEUS_COUNT, 0);
			ed.commit();
		}
	}
}
