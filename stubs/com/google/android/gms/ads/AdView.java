// Stand-in for the ad library's AdView (not served by any registry here): an empty view that
// records the request it was given and the screen's life cycle calls. It serves no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private AdRequest request;
	private String state = "created";

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		request = adRequest;
	}

	public void pause() {
		state = "paused";
	}

	public void resume() {
		state = "resumed";
	}

	public void destroy() {
		state = "destroyed";
	}

	/**
	 * getRequest and getState exist only in this stub; the real AdView has neither.
	 */
	public AdRequest getRequest() {
		return request;
	}

	public String getState() {
		return state;
	}
}
