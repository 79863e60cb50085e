/*
 * Shows an info screen with the app's version and buttons that lead away from it: back closes the
 * activity, review opens the store page with a review request, and share hands a plain-text
 * invitation to any app that accepts ACTION_SEND. All wiring happens once in onCreate, and each
 * handler catches and logs its own exceptions under TAG, so a failing intent leaves the screen
 * open.
 */
package com.priteren.reversi.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priteren.reversi.R;
import com.priteren.reversi.utils.Logger;

public class InfoActivity extends Activity {
	private Button shareButton;
	private Button reviewButton;
	private Button getMoreButton;
	private Button backButton;
	private TextView versionText;

	public final String TAG = "InfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_layout);
		shareButton = (Button) findViewById(R.id.share_this_app_button);
		reviewButton = (Button) findViewById(R.id.review_app_button);
		getMoreButton = (Button) findViewById(R.id.get_more_apps_button);
		backButton = (Button) findViewById(R.id.back_button);
		versionText = (TextView) findViewById(R.id.reversi_version_text);
		// The version name is read from the package manager for this app's own package; if the
		// lookup throws, the error is logged and the text view keeps whatever text the layout gave
		// it.
		try {
			String versionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			versionText.setText("version " + versionName);
		} catch (Exception e1) {
			Logger.logErrorMessage(TAG, e1.getMessage());
		}

		// If any findViewById above returned null, the first setOnClickListener on it throws, this
		// outer catch logs it, and the listeners after that point are not attached.
		try {
			backButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						finish();
					} catch (Exception e) {
						Logger.logErrorMessage(TAG, e.getMessage());
					}
				}
			});
			reviewButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://play.google.com/store/apps/details?id=com.priteren.reversi&write_review=true"));
						startActivity(intent);
					} catch (Exception e) {
						Logger.logErrorMessage(TAG, e.getMessage());
					}
				}
			});

			shareButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// ACTION_SEND with type text/plain lets the system offer every installed
						// app that takes plain text; startActivity throws if none exists, which
						// the catch below logs.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "Play Reversi");
						intent.putExtra(Intent.EXTRA_TEXT,
								"Start playing Reversi and try to beat me. "
										+ "http://goo.gl/S6EY3");
						startActivity(intent);
					} catch (Exception e) {
						Logger.logErrorMessage(TAG, e.getMessage());
					}
				}
			});
			getMoreButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		} catch (Exception e) {
			Logger.logErrorMessage(TAG, e.getMessage());
		}
	}
}
