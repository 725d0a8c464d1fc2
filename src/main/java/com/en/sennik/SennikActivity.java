/*
 * Base activity that sets the layMain view's background to the drawable SettingsHandler picks for
 * the stored style, the details flag and the start-page flag.
 */
package com.en.sennik;

import android.app.Activity;
import android.widget.LinearLayout;

public class SennikActivity extends Activity
{
  public SennikActivity()
  {
    super();
  }
  
  public void SetBackground(Boolean isDetails, Boolean isStartPage)
  {
	  LinearLayout layMain = (LinearLayout)findViewById(R.id.layMain);

	  int currentBackground = SettingsHandler.GetCurrentBackground(getApplicationContext(), isDetails, isStartPage);
	  layMain.setBackgroundResource(currentBackground);
  }
  
}
