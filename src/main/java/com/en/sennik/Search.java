/*
 * Main search screen. A text box, a button and a letter list each pass a non-empty string to
 * SearchResults in the "input" extra. onCreate wires the button and the Enter key to the same
 * search. refreshLayout builds the list and the background; onResume and each style menu choice
 * run it again, so a new style shows at once. The screen also reads launch counts from the
 * "PrefFile" preferences to decide whether to ask for a store review, and it opens the options
 * menu once when the window first gains focus.
 */
package com.en.sennik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

public class Search extends SennikActivity
{
	/**
	 * One-shot flag for each instance; a recreated activity starts false, so the menu opens again.
	 */
	private Boolean optionsShown = false;
	private ImageButton button = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshLayout();
	}
		 
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        button = (ImageButton) findViewById(R.id.btnSearch);

        button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText inputBox = (EditText) findViewById(R.id.etxtInput);
		        String input = inputBox.getText().toString();
		        
		        search(input);
			}
		});
        
        EditText searchBox = (EditText) findViewById(R.id.etxtInput); 
        searchBox.setOnKeyListener(new OnKeyListener() {
			
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                  // Enter on key-down goes through the button so both paths share one lookup;
                  // returning true marks the key handled.
                  button.performClick();
                  return true;
                }
                return false;
            }
        });
        
        refreshLayout();
        // Runs after the layout is built, so the dialog appears over the finished screen.
        handleReviewDialog();
        
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The four style items store style numbers 1 to 4 and then rebuild the list and background
	    // to show the choice.
	    switch (item.getItemId()) {
	    case R.id.menu_rate:
	    	// Marks the app as reviewed before opening the store page for this package, so
	    	// handleReviewDialog stops prompting.
	    	SettingsHandler.SetReviewed(getApplicationContext());
	        String originalUrl = "market://details?id="+getPackageName();
	        Uri marketUri = Uri.parse(originalUrl);
	        
	        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
	        marketIntent.setData(marketUri);
	        startActivity(marketIntent);
	    	break;
	    case R.id.menu_fb:
	    	Uri uri = Uri.parse(getString(R.string.fburl));
	        Intent intent = new Intent( Intent.ACTION_VIEW, uri );
	        startActivity(intent);
	    	break;
	    case R.id.menu_style_artistic:
	    	SettingsHandler.SetStyle(getApplicationContext(), 1);
	    	refreshLayout();
	        break;
	    case R.id.menu_style_classic:
	    	SettingsHandler.SetStyle(getApplicationContext(), 2);
	    	refreshLayout();
	    	break;
	    case R.id.menu_style_artistic_blue:
	    	SettingsHandler.SetStyle(getApplicationContext(), 3);
	    	refreshLayout();
	    	break;
	    case R.id.menu_style_classic_blue:
	    	SettingsHandler.SetStyle(getApplicationContext(), 4);
	    	refreshLayout();
	    	break;
	    case R.id.menu_exit:
	    	finish();
	    	break;
	    }
	    return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // hasFocus is true once the window is shown; the flag limits the automatic menu to the
	    // first time.
	    if (hasFocus && !optionsShown) {
	    	optionsShown = true;
	        openOptionsMenu();
	    }
	}
  
	private void onItemClickInternal(AdapterView<?> adapter, View v, int position,
			long id) {
		// The list items are strings from the alphabet array, so the cast holds, and a tapped
		// letter is searched like typed input.
		String letter = (String) adapter.getItemAtPosition(position);
		search(letter);
	}
	
	private void search(String input){
		// Any exception from the check or from startActivity shows the invalid_values toast
		// instead of ending the screen.
		try {
			// Whitespace-only input counts as empty: "  " trims to length 0 and only shows the
			// make_selection toast.
			if (input.trim().length() == 0){
				Toast mToast = Toast.makeText(getApplicationContext(),getString(R.string.make_selection), Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			}
			else{
				Intent tostart = new Intent();
	        	tostart.putExtra("input", input);
	            tostart.setClass(getApplicationContext(),SearchResults.class);
	            startActivity(tostart);            
	        }
        }
        catch (Exception e){
        	Toast mToast = Toast.makeText(getApplicationContext(),getString(R.string.invalid_values), Toast.LENGTH_SHORT);
        	mToast.setGravity(Gravity.CENTER, 0, 0);
        	mToast.show();
        }
	}
	
	/**
	 * Launches raise "asked", and the prompt appears once it reaches "caller", which defaults to
	 * 5. For example, asked 5 with no stored caller gives 5 >= 5, so the dialog shows; asked 3
	 * shows nothing. Once "reviewed" is true, no prompt appears.
	 */
	private void handleReviewDialog(){
		SharedPreferences settings  = getSharedPreferences("PrefFile",MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    Boolean reviewed = settings.getBoolean("reviewed", false);
	    if (!reviewed){
	    	int asked = settings.getInt("asked", 0);
	    	int caller = settings.getInt("caller", 5);
	    	if (asked >= caller){
	    		// The counter is reset before the dialog appears, so whichever button is pressed
	    		// the next prompt waits for another caller-many launches.
	    		asked = 0;
	    		editor.putInt("asked", asked);
	            editor.commit();
	            alertbox(getString(R.string.reviewtitle), getString(R.string.reviewtext));
	    	}
	    }
	}
	
	private void setUpAlphabeth(){
		String[] alphabethItems = getResources().getStringArray(R.array.alphabet);
		
		// A new adapter on each refresh picks up the current font from SettingsHandler.
		MyAdapter adapter = new MyAdapter(this, android.R.layout.simple_list_item_1, alphabethItems);

		ListView alphabethList = (ListView) findViewById(R.id.ALPHABETH);
		alphabethList.setAdapter(adapter);
		alphabethList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				onItemClickInternal(parent, v, position, id);
			}
		});
	}
	
	private void refreshLayout(){
		setUpAlphabeth();
        SetBackground(false, false);
	}
	
	private void alertbox(String title, String mymessage)
	{
	   new AlertDialog.Builder(this)
	      .setMessage(mymessage)
	      .setTitle(title)
	      .setCancelable(true)
	      .setPositiveButton(android.R.string.ok,
	         new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton){
		        	SharedPreferences settings  = getSharedPreferences("PrefFile",MODE_PRIVATE);
		    	    SharedPreferences.Editor editor = settings.edit();
		    	    // OK stores reviewed as true so handleReviewDialog never prompts again, then
		    	    // opens this package's store page.
		    	    editor.putBoolean("reviewed", true);
		    	    editor.commit();
		        	String originalUrl = "market://details?id="+getPackageName();
		        	Uri marketUri = Uri.parse(originalUrl);
		        	Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		            marketIntent.setData(marketUri);
		            startActivity(marketIntent);
		        	dialog.cancel();
		         }
	         })
	         .setNegativeButton(android.R.string.no,
	      	         new DialogInterface.OnClickListener() {
	      	         public void onClick(DialogInterface dialog, int whichButton){
	      	           // No leaves reviewed false; since asked is already reset, the prompt
	      	           // returns after later launches.
	      	           dialog.cancel();
	      	         }
	      	         }).show();
	   }

}
