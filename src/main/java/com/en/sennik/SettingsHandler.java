package com.en.sennik;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

/**
 * Settings handler singleton
 *
 */
public class SettingsHandler {
	private static SettingsHandler _instance = null;

	private SettingsHandler() {
	}

	/**
	 * Created on the first call; the static methods below never use the instance.
	 */
	public static SettingsHandler GetInstance() {
		if (_instance == null) {
			_instance = new SettingsHandler();
		}
		
		return _instance;
	}

	/**
	 * Gets current background
	 * 
	 * @param activityContext
	 *            Context
	 * @param isSubItem
	 *            Is subitem selected
	 * @param isStartup
	 *            Is start-up
	 * @return Image resource ID
	 */
	public static int GetCurrentBackground(Context activityContext, Boolean isSubItem, Boolean isStartup) {
		// A style never saved defaults to 2, which is not a blue style.
		SharedPreferences settings = activityContext.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
		int style = settings.getInt("style", 2);

		// Startup takes precedence over isSubItem. Styles 3 and 4 pick the blue drawable of each
		// pair.
		if (isStartup) {
			return (style == 3 || style == 4) ? R.drawable.frontpage_blue : R.drawable.frontpage;
		}
		else {
			if (isSubItem) {
				return (style == 3 || style == 4) ? R.drawable.background_blue : R.drawable.background;
			} else {
				return (style == 3 || style == 4) ? R.drawable.background2_blue : R.drawable.background2;
			}
		}
		
	}
	
	/**
	 * Gets current font
	 * 
	 * @param activityContext
	 *            Context
	 * @param useGali
	 *            Is details view displayed
	 * @param useHeader
	 *            Use header font
	 * @param useAlhabet
	 *            Use alphabet font
	 * @return Typeface for the current style
	 */
	public static Typeface GetCurrentFont(Context activityContext, Boolean useGali, Boolean useHeader, Boolean useAlhabet) {
	   SharedPreferences settings = activityContext.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
	   int style = settings.getInt("style", 2);
		
	   // Only styles 1 and 3 use asset fonts, and the alphabet font takes precedence over the
	   // header choice. Each call loads the typeface from assets again.
	   if (style == 1 || style == 3) {
		   if(useAlhabet) {
			   return Typeface.createFromAsset(activityContext.getAssets(), "gigi.ttf");
		   }
		   else {
				if (useGali) {
					return (useHeader) ? Typeface.createFromAsset(activityContext.getAssets(), "gali.ttf") : Typeface.createFromAsset(activityContext.getAssets(), "smolna.ttf");
				} else {
					return Typeface.createFromAsset(activityContext.getAssets(), "gali.ttf");
				}
		   }
	   }
	   else {
		   return Typeface.DEFAULT;
	   }
	}

	/**
	 * Sets style
	 * 
	 * @param activityContext
	 *            Context
	 * @param styleID
	 *            Style ID
	 */
	public static void SetStyle(Context activityContext, int styleID) {
		SharedPreferences settings = activityContext.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("style", styleID);
		// commit writes synchronously and its result is ignored. GetCurrentBackground and
		// GetCurrentFont read this same key.
		editor.commit();
	}
	
	/**
	 * Sets reviewed
	 * 
	 * @param activityContext
	 *            Context
	 */
	public static void SetReviewed(Context activityContext) {
		// This method only ever sets the flag to true, in the same preferences file as the style.
		SharedPreferences settings = activityContext.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("reviewed", true);
		editor.commit();
	}

}
