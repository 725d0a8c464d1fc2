// Stand-in for the ad library's AdRequest (not served by any registry here): only the members that
// the app calls. It carries nothing; the stand-in AdView serves no ads.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
