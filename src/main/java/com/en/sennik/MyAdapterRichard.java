/*
 * Adapts a list of string maps to ListView rows, showing each map's "name" value as a black,
 * size-24 TextView inside a vertical LinearLayout. The count and the items come straight from the
 * list handed to the constructor, which is kept by reference, and each item id is just its
 * position. A row is built once and then recycled by rewriting the text of its first child.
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

public class MyAdapterRichard extends BaseAdapter {
    
	/**
	 * The empty list from this initializer is replaced by the constructor's argument.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	
    Context appContext;
    private Typeface font;
    
    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 
            AbsListView.LayoutParams.WRAP_CONTENT);
    
    public MyAdapterRichard(ArrayList<HashMap<String, String>> data, Context context) {
        mData = data;  
        font = SettingsHandler.GetCurrentFont(context, false, false, false);
        appContext = context;
    } 
    
    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * The id equals the position, so it changes whenever the list is reordered.
     */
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
            // Map.get returns null for a map with no "name" key.
            tv.setText(mData.get(position).get("name"));
            tv.setTypeface(font);
            tv.setTextSize(24);
            tv.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams sumParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            sumParams.setMargins(0,0,0,0);
            tv.setLayoutParams(sumParams);

            itemView.addView(tv);
        }
        
        else {
            // A recycled row came from the branch above, so child 0 is the TextView; only the text
            // changes, and font and size are kept.
            itemView = (LinearLayout) convertView;
            TextView tv = (TextView) itemView.getChildAt(0);
            tv.setText(mData.get(position).get("name"));
        }

        return itemView;
    }
}
