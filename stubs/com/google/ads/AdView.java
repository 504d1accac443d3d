/*
 * Stand-in for the old Google AdMob SDK's AdView: a banner-sized box that shows the ad unit id it
 * was given and, once loadAd is called, that a request was made. It reaches no ad server.
 */
package com.google.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private final String adUnitId;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		float density = activity.getResources().getDisplayMetrics().density;
		setMinHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFF303030);
		setTextColor(0xFFFFFFFF);
		setText("Ad: " + adUnitId);
	}

	public void loadAd(AdRequest request) {
		setText("Ad: " + adUnitId + " (stand-in, no ad server)");
	}
}
