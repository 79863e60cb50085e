/*
 * Posts a user-edited tweet with an attached image through TwitterApp. shareToTwitter stores the
 * text, then opens the compose dialog at once when an access token exists, or else starts
 * authorization; the listener opens the dialog on success and resets the token on failure. The
 * dialog's Post button checks the text and starts PostTwittTask. That task appends APP_LINK,
 * downloads the image named by the twitt.image.url system property, posts through updateStatus and
 * reports the outcome as a toast.
 */
package com.twitter.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.priteren.reversi.R;
import com.priteren.reversi.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import twitter4j.StatusUpdate;

public class Twitt {
	private TwitterApp mTwitter;
	private Activity activity;
	/**
	 * Text prefilled in the compose dialog; replaced by the trimmed edited text when Post is
	 * pressed.
	 */
	private  String twitt_msg;
	// Added to every tweet, so the typed text has 140 characters less this suffix
	private static final String APP_LINK = ". Get the app now " + "http://goo.gl/S6EY3";
	
	public Twitt(Activity act,String consumer_key,String consumer_secret){
		this.activity=act;
		mTwitter = new TwitterApp(activity, consumer_key,consumer_secret);
	}

	/**
	 * The listener is set on every call before either branch, so a successful authorization opens
	 * this instance's dialog with the stored message.
	 */
	public void shareToTwitter(String msg) {
		this.twitt_msg=msg;
		mTwitter.setListener(mTwLoginDialogListener);
		if (mTwitter.hasAccessToken()) {
			showTwittDialog();
		} else {
			mTwitter.authorize();
		}
	}

	/**
	 * On login failure the stored token is reset and no dialog opens.
	 */
	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			showTwittDialog();
		}
		@Override
		public void onError(String value) {
			showToast("Login Failed");
			mTwitter.resetAccessToken();
		}
	};

	private void showTwittDialog() {
		// Full-screen translucent dialog without a title, built from twitter_temp; the cancel
		// button only dismisses it.
		final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.twitter_temp);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}

		});

		Button btnPost = (Button) dialog.findViewById(R.id.btnpost);
		final TextView et = (TextView) dialog.findViewById(R.id.twittext);
		et.setText(twitt_msg);
		btnPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The trimmed text must not be empty, and with APP_LINK it must fit in 140
				// characters; otherwise the dialog stays open for editing.
				twitt_msg = et.getText().toString().trim();
				// Empty text is rejected first. After that, the 37-character APP_LINK leaves room
				// for 103 typed characters, so 104 gives 141 and is refused.
				if(twitt_msg.length() == 0){
					showToast("Twitt is empty!!!");
				}else if (twitt_msg.length() + APP_LINK.length() > 140) {
					showToast("Twitt is more than 140 characters not allowed!!!");
				} else {
					dialog.dismiss();
					// The compose dialog closes before the task starts; the task then shows its
					// own progress dialog.
					new PostTwittTask().execute(twitt_msg);
				}

			}
		});

		dialog.show();
	}

	private Activity getWindow() {
		return null;
	}

	protected void finish() {

	}

	private Context getApplicationContext() {
		return null;
	}

	/**
	 * Goes through runOnUiThread, so it can be called from any thread.
	 */
	void showToast(final String msg){
		activity.runOnUiThread(
				new Runnable() {           
					@Override
					public void run() {
						Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	class PostTwittTask extends AsyncTask<String, Void, String> {
		
		ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			// A non-cancelable progress dialog blocks input until onPostExecute dismisses it.
			pDialog = new ProgressDialog(activity);
    	     	pDialog.setMessage("  Posting Tweet...  ");
    	     	pDialog.setCancelable(false);
    	     	pDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... twitt) {
			try {

				StringBuffer stb = new StringBuffer();
				// The 140-character check counted this suffix.
				stb.append(twitt[0] + APP_LINK);

				StatusUpdate statusUpdate = new StatusUpdate(stb.toString());
				
				// The system property can override the image source. The stream is handed to
				// setMedia and closed only after updateStatus returns.
				URL imageUrl = new URL(System.getProperty("twitt.image.url", "http://media.example/logo.png"));
				HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
				con.connect();
				InputStream is = con.getInputStream();

				statusUpdate.setMedia("Image", is);
				twitter4j.Status updatedStatus = mTwitter.updateStatus(statusUpdate);
				is.close();
				con.disconnect();
				if(updatedStatus.getId()>0){
					return "Posted Successfully";
				}
			} catch (Exception e) {
				Logger.logException("Twitt", e);
				String message = e.getMessage();
				// An error message mentioning "duplicate" gets its own text; every other failure
				// returns the generic failure text.
				if(message != null && message.contains("duplicate")){
					return "Posting Failed because of Duplicate message...";
				}
				e.printStackTrace();
				return "Posting Failed!!!";
			}

			return "Posted Successfully";
		}
		@Override
		protected void onPostExecute(final String result) {
			
			pDialog.dismiss();
			
			// Whatever doInBackground returned is shown as the toast, except that the literal
			// "success" maps to the fixed success text.
			if (result != null && result.equals("success")) {
				showToast("Posted Successfully");
			}else{
				showToast(result);
			}
			
			super.onPostExecute(result);
		}
		
	}
	



}
