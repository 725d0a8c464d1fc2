/*
 * Adapts a list of string maps to two-line ListView rows. Each row shows the "name" value in bold
 * size-24 text, with the "description" value in size-16 text below it; both are black and each
 * uses its own font from SettingsHandler. The count and the items read the passed list directly,
 * and each id is its position. A new row builds both TextViews inside a vertical LinearLayout. A
 * recycled row finds them again as children 0 and 1 and rewrites their text and fonts.
 */
package com.en.sennik;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAdapterRichard2 extends BaseAdapter {
    
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	
    Context appContext;
    /**
     * Font for the name line, which is always applied with the BOLD style.
     */
    private Typeface font;
    /**
     * Font for the description line; it comes from GetCurrentFont with a different second flag
     * than the name font.
     */
    private Typeface fontd;
    
    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 
            AbsListView.LayoutParams.WRAP_CONTENT);
    
    public MyAdapterRichard2(ArrayList<HashMap<String, String>> data, Context context) {
        mData = data;  
        // Both fonts are read once per adapter, so a later style change shows only in adapters
        // created after it.
        font = SettingsHandler.GetCurrentFont(context, true, true, false);
        fontd = SettingsHandler.GetCurrentFont(context, true, false, false);
        appContext = context;
    } 
    
    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	LinearLayout itemView;
        if (convertView == null) {
            
            itemView = new LinearLayout(appContext);
            itemView.setOrientation(LinearLayout.VERTICAL);
            // Constructor view, constructs each item in list view
            TextView tv = new TextView(appContext);
            TextView tv2 = new TextView(appContext);
            // A map that lacks either key yields null from get for that line.
            tv.setText(mData.get(position).get("name"));
            tv2.setText(mData.get(position).get("description"));
            tv.setTypeface(font,Typeface.BOLD);
            tv2.setTypeface(fontd);
            tv.setTextSize(24);
            tv2.setTextSize(16);
            tv.setTextColor(Color.BLACK);
            tv2.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams sumParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            sumParams.setMargins(0,0,0,0);
            tv.setLayoutParams(sumParams);

            itemView.addView(tv);
            
            LinearLayout.LayoutParams sumParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins of left 15, top 5, right 10 and bottom 10 set the description in from the
            // name and space the rows apart.
            sumParams2.setMargins(15,5,10,10);
            tv2.setLayoutParams(sumParams2);
            
            itemView.addView(tv2);
        }
        
        else {
            itemView = (LinearLayout) convertView;
            TextView tv = (TextView) itemView.getChildAt(0);
            // The addView order above fixes the name at index 0 and the description at index 1.
            TextView tv2 = (TextView) itemView.getChildAt(1);
            tv.setText(mData.get(position).get("name"));
            tv2.setText(mData.get(position).get("description"));
            
            // The fonts are set again so a reused row matches this adapter's fonts.
            tv.setTypeface(font,Typeface.BOLD);
            tv2.setTypeface(fontd);
        }

        return itemView;
    }
}
