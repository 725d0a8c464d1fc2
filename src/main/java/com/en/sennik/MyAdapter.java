/*
 * Feeds a ListView with strings, showing each row as a black, size-36 TextView in a font from
 * SettingsHandler, wrapped in a vertical LinearLayout. A new row is made by letting ArrayAdapter
 * inflate the item layout and fill its text, then wrapping it. A recycled row is unwrapped to its
 * first child and given the text from the texts array, so that path relies on the array
 * constructor having been used.
 */
package com.en.sennik;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MyAdapter extends ArrayAdapter<String> {
    

    Context appContext;
    private Typeface font;
    
    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 
            AbsListView.LayoutParams.WRAP_CONTENT);
    
    /**
     * Set only by the array constructor; the List constructors leave it null, and the recycled-row
     * branch of getView reads from it.
     */
    private String[] texts;

    public MyAdapter(Context context, int resource, int textViewResourceId,
            List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        appContext = context;
        font = SettingsHandler.GetCurrentFont(context, false, false, true);
    }
    public MyAdapter(Context context, int textViewResourceId,
            List<String> objects) {
        super(context, textViewResourceId, objects);
        appContext = context;
        font = SettingsHandler.GetCurrentFont(context, false, false, true);
    }
    
    /**
     * Keeps the same array that is handed to super, so a position indexes the same string in both.
     */
    public MyAdapter(Context context, int resource, String[] texts) {
        super(context, resource, texts);
        this.texts = texts;
        appContext = context;
        font = SettingsHandler.GetCurrentFont(context, false, false, true);
    } 

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        LinearLayout itemView;
        
        // New row: with a null convertView, super.getView inflates the layout resource and sets
        // its text, so the root of that resource must be a TextView for the cast to hold.
        if (convertView == null) {
            
            itemView = new LinearLayout(appContext);
            itemView.setOrientation(LinearLayout.VERTICAL);
            // Constructor view, constructs each item in list view
            TextView tv = (TextView) super.getView(position, convertView, parent);
            tv.setTypeface(font);
            tv.setTextSize(36);
            tv.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams sumParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            sumParams.setMargins(0,0,0,0);
            tv.setLayoutParams(sumParams);

            itemView.addView(tv);
        }
        
        else {
            // A recycled row was built by the branch above, so it is a LinearLayout whose child 0
            // is the styled TextView; only its text needs replacing.
            itemView = (LinearLayout) convertView;
            TextView tv = (TextView) itemView.getChildAt(0);
            tv.setText(texts[position]);
        }

        return itemView;
        }
    
}
