package com.priteren.reversi.utils;

import android.app.Activity;
import android.widget.LinearLayout;

import com.priteren.reversi.R;

/**
 * Puts the banner (layout adview, view id advertisement) into a screen's ad area and takes it out.
 */
public class AdViewController {

	public static void addAdview(Activity activity, LinearLayout layout) {
		layout.removeAllViews();
		activity.getLayoutInflater().inflate(R.layout.adview, layout, true);
	}

	public static void removeView(LinearLayout layout) {
		layout.removeAllViews();
	}
}
