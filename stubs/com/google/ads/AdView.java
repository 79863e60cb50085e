/*
 * Stand-in for AdMob's com.google.ads.AdView, which cannot be had here: a plain banner that shows
 * the word "Advertisement" where the ad would be. It loads and shows no ads.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
