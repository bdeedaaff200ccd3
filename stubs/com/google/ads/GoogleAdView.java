package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's view (stubs/): the ad service is not rebuilt here, so the view
 * that the game layout holds stays empty and showAds fetches nothing.
 */
public class GoogleAdView extends View {

	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showAds(AdSenseSpec adSpec) {
	}
}
