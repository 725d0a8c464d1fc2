package com.en.sennik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Splash screen: shows the current background in the logo view, counts launches toward the review
 * prompt, then opens Search after a delay.
 */
public class Default extends SennikActivity{

    /**
     * True from onCreate until the first onResume, which starts the timer and clears it; any later
     * resume sends the task back instead, unless a pause took back the timer before it ran.
     */
    private Boolean justCreated = false;
    /**
     * True while the timer waits to open Search, and in a screen rebuilt from saved state (after a
     * rotation), which counts no new launch.
     */
    private Boolean searchPending = false;
    private Handler h = new Handler();
	
	public void onCreate(Bundle savedInstanceState){
		justCreated = true;
		searchPending = savedInstanceState != null;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		SharedPreferences settings  = getSharedPreferences("PrefFile",MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    Boolean reviewed = settings.getBoolean("reviewed", false);
	    // "asked" counts launches only while "reviewed" is false. onResume adds one more on a
	    // fresh start, so each launch raises it by 2.
	    if (!reviewed && !searchPending){
	    	int asked = settings.getInt("asked", 0);
            asked++;        
            editor.putInt("asked", asked);
            editor.commit();
	    }
	    ImageView imgv = (ImageView) findViewById(R.id.imgLogo);
		int backgNr = SettingsHandler.GetCurrentBackground(getApplicationContext(), false, true);
		imgv.setImageResource(backgNr);
	}

    @Override
    protected void onResume() {

        super.onResume();

        // Coming back to the splash screen sends the app to the background
        if(!justCreated){
            // Sets the flag again so that the next resume starts the timer rather than hiding the
            // task a second time.
            moveTaskToBack(true);
            justCreated = true;
        }
        else{
            justCreated = false;

            // Opens Search after 3500 ms.
            h.postDelayed(new Runnable() {
                public void run() {
                    searchPending = false;
                    Intent tostart = new Intent();
                    tostart.setClass(getApplicationContext(),Search.class);
                    startActivity(tostart);
                }
            }, 3500);

            SharedPreferences settings  = getSharedPreferences("PrefFile",MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            Boolean reviewed = settings.getBoolean("reviewed", false);
            // A timer started again after a pause counts no new launch.
            if (!reviewed && !searchPending){
                int asked = settings.getInt("asked", 0);
                asked++;
                editor.putInt("asked", asked);
                editor.commit();
            }
            searchPending = true;
        }
        ImageView imgv = (ImageView) findViewById(R.id.imgLogo);
        int backgNr = SettingsHandler.GetCurrentBackground(getApplicationContext(), false, true);
        imgv.setImageResource(backgNr);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Takes back a timer that has not run, so Search opens neither after leaving nor twice
        // after a rotation; the next resume starts it again.
        h.removeCallbacksAndMessages(null);
        if (searchPending) {
            justCreated = true;
        }
    }
}
