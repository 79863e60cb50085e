/*
 * Main menu activity: onCreate caches the display metrics, the device's Android ID for
 * HttpConnection, the sound preference and a click sound, then binds buttons that open Board,
 * OnePlayer, HowTo, Statistics and InfoActivity. The two-player button needs a network connection
 * and a Facebook login: an already open session goes straight to the friends list, a cached one is
 * reopened, and otherwise the Facebook dialog authorizes, after which GetFacebookDetails fetches
 * the profile, registers it with the server and opens the friends list. onResume re-reads the
 * sound setting, attaches the ad view, registers for GCM when no registration id exists and
 * creates the two-player database; onPause removes the ad view again.
 */
package com.priteren.reversi.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priteren.reversi.R;
import com.priteren.reversi.db.TwoPlayerHelper;
import com.priteren.reversi.http.HttpConnection;
import com.priteren.reversi.utils.AdViewController;
import com.priteren.reversi.utils.Logger;
import com.priteren.reversi.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class MainScreen extends Activity {

	// Variable Declarations
	Button play, settings, howTo, statistics;
	Button twoPlayer;
	ImageView chainImage;
	LinearLayout linear;
	LinearLayout buttonsLayout;
	LinearLayout mainLayout;
	Ringtone selectionSound;
	/**
	 * Filled in onCreate with the default display's metrics and kept static so other classes can
	 * read the screen size; it stays null until a MainScreen has been created.
	 */
	public static DisplayMetrics dp;

	ImageView infoButton;
	/**
	 * Editor used only to persist the Facebook token and expiry after a dialog login.
	 */
	SharedPreferences.Editor editor;

	/**
	 * Set to the newest MainScreen in onCreate; the two-player flow, GCM registration and the
	 * progress dialog use it as their context.
	 */
	public static Activity localActivity;
	/**
	 * Created on the first two-player tap and kept static so the login listener, onActivityResult
	 * and GetFacebookDetails share one client holding the same token.
	 */
	public static Facebook facebook;
	SharedPreferences preferences;

	/**
	 * Values put on this editor are written only when commit is called, which happens in
	 * GetFacebookDetails.
	 */
	SharedPreferences.Editor preferencesEditor;

	// Exception tag used in logger class for debugging log
	private static String TAG = "Exception ";
	AudioManager manager;
	int count = 0;
	/**
	 * Cached copy of the "prefSound" preference, default true; read again in onResume so a change
	 * made on another screen applies after returning here.
	 */
	boolean prefSound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main_screen);

		try {

			dp = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dp);

			// Assign main activty instance to the local activity object
			localActivity = MainScreen.this;

			preferences = PreferenceManager.getDefaultSharedPreferences(this);

			preferencesEditor = preferences.edit();

			prefSound = preferences.getBoolean("prefSound", true);
			manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// The Android ID is stored in the static HttpConnection.UDID_VALUE, which
			// GetFacebookDetails sends as the UDID when the preferences hold none.
			String UDID = Settings.System.getString(getContentResolver(),
					Settings.System.ANDROID_ID);

			HttpConnection.UDID_VALUE = UDID;

			// The click sound is addressed by an android.resource URI built from the package name
			// and the raw resource id, so RingtoneManager can play it like a ringtone.
			selectionSound = RingtoneManager.getRingtone(MainScreen.this, Uri
					.parse("android.resource://" + getPackageName() + "/"
							+ R.raw.selection_sound));
			// ADVIEW
			linear = (LinearLayout) findViewById(R.id.main_screen_adview);

			// Button Assignments
			play = (Button) findViewById(R.id.btn_play);
			settings = (Button) findViewById(R.id.btn_settings);
			howTo = (Button) findViewById(R.id.btn_how_to);
			statistics = (Button) findViewById(R.id.btn_statistics);

			chainImage = (ImageView) findViewById(R.id.chain_image);
			buttonsLayout = (LinearLayout) findViewById(R.id.buttons_layout);
			mainLayout = (LinearLayout) findViewById(R.id.main_screen_imgs_layout);

			twoPlayer = (Button) findViewById(R.id.btn_player2);
			infoButton = (ImageView) findViewById(R.id.info_button);

			// Committing an untouched editor writes no new values; the editor is kept for storing
			// the token later.
			editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.commit();
			Utils.addAllNumbers(MainScreen.this);

			infoButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MainScreen.this,
							InfoActivity.class);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			// If any exception occurs during initializations then print the
			// message in the log
			Logger.logException(TAG, e);
		}

		// The menu listeners are registered in their own try, so they are still attempted if the
		// setup above failed partway; a null button here throws and stops the registrations after
		// it.
		try {
			twoPlayer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Play the selection sound only when sound is on
					if (prefSound)
						selectionSound.play();

					try {
						// Without a connection the flow goes to the else branch, which only shows
						// a non-cancelable alert with an OK button.
						if (Utils.checkInternetConnection(localActivity)) {
							// A token and expiry saved by an earlier dialog login are restored
							// onto the client; a null token or a zero expiry means none was saved,
							// so the client keeps its own values.
							String accessToken = preferences.getString(
									"access_token", null);
							long expires = preferences.getLong(
									"access_expires", 0);
							if (facebook == null) {
								facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
							}
							// This entry stays pending on preferencesEditor until
							// GetFacebookDetails commits it.
							preferencesEditor.putString("facebook_app_id",
									facebook.getAppId());

							if (accessToken != null) {
								facebook.setAccessToken(accessToken);
							}
							if (expires != 0) {
								facebook.setAccessExpires(expires);
							}

							Session session = Session.getActiveSession();

							// An open active session already exists, so the login steps are skipped.
							if (session != null && session.isOpened()) {

								Intent intent = new Intent(MainScreen.this,
										FriendsListActivity.class);
								startActivity(intent);

							} else {
								// Passing false as allowLoginUI only reopens a cached session
								// without showing a login screen, and the call returns null when
								// there is none, which leads to the dialog authorization below.
								// The callback starts FriendsListActivity whenever it is called,
								// whatever state or exception it receives.
								Session session1 = Session.openActiveSession(
										localActivity, false,
										new Session.StatusCallback() {
											@Override
											public void call(
													Session session,
													SessionState state,
													Exception exception) {

												Intent intent = new Intent(
														MainScreen.this,
														FriendsListActivity.class);
												startActivity(intent);
											}
										});
								if (session1 == null) {
									// The login dialog's result comes back through
									// onActivityResult, which forwards it to authorizeCallback so
									// the client can finish the login and call this listener.
									facebook.authorize(MainScreen.this,
											new String[] {
													"publish_checkins",
													"publish_actions",
													"publish_stream" }, -1,
											new Facebook.DialogListener() {

												@Override
												public void onComplete(
														Bundle values) {
													// Token and expiry are committed at once so the next
													// tap restores them before checking the session.
													editor.putString(
															"access_token",
															facebook.getAccessToken());
													editor.putLong(
															"access_expires",
															facebook.getAccessExpires());
													editor.commit();
													try {
														String accessToken = preferences
																.getString(
																		"access_token",
																		null);

														// The stored token is wrapped in an AccessToken with
														// the same three permissions and opened on a Session
														// that is made active, so a later tap finds an open
														// session and skips this login.
														Session session = Session
																.getActiveSession();

														// A closed session cannot be opened again.
														if (session == null || session.getState().isClosed()) {
															session = new Session(
																	getApplicationContext());
														}
														AccessToken accessToken1 = AccessToken
																.createFromExistingAccessToken(
																		accessToken,
																		null,
																		null,
																		null,
																		Arrays.asList(new String[] {
																				"publish_checkins",
																				"publish_actions",
																				"publish_stream" }));

														if (!session
																.isOpened()) {
															session.open(
																	accessToken1,
																	null);
														}
														Session
																.setActiveSession(session);

													} catch (Exception e1) {
														Logger.logException(
																TAG,
																e1);
													}

													// The profile fetch starts even when the session
													// step above threw, because that catch only logs.
													new GetFacebookDetails()
															.execute();
												}

												@Override
												public void onFacebookError(
														FacebookError e) {
													// Errors and cancellation are only printed to
													// standard error; the user stays on the menu.
													System.err
															.println("Facebook Error");
												}

												@Override
												public void onError(
														DialogError e) {
													System.err
															.println("Error");
												}

												@Override
												public void onCancel() {
													System.err
															.println("Cancel");
												}
											});

								}
							}
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									localActivity);
							builder.setTitle("Alert");
							builder.setMessage("No Internet Connection");
							builder.setCancelable(false);
							builder.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												dialog.dismiss();
											} catch (Exception e) {
												Logger.logException(TAG, e);
											}
										}
									});

							AlertDialog dialog = builder.create();
							dialog.show();
						}
					} catch (Exception e) {
						Logger.logErrorMessage(TAG, e.getMessage());
					}
				}
			});

			// FLAG_ACTIVITY_CLEAR_TOP reuses a Board already in the task and finishes the
			// activities above it, instead of stacking a second board.
			play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					/*
					 * Cancel the running animation of the main layout.
					 */
					try {
						mainLayout.clearAnimation();
						// Play the selection sound only when sound is on
						if (prefSound)
							selectionSound.play();
						Intent intent = new Intent(MainScreen.this, Board.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} catch (Exception e) {
						Logger.logException(TAG, e);
					}
				}
			});

			settings.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (prefSound)
							selectionSound.play();
						/*
						 * Cancel the running animation of the main layout.
						 */
						mainLayout.clearAnimation();
						Intent intent = new Intent(MainScreen.this,
								OnePlayer.class);
						startActivity(intent);
					} catch (Exception e) {
						Logger.logException(TAG, e);
					}
				}
			});

			howTo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (prefSound)
							selectionSound.play();
						/*
						 * Cancel the running animation of the main layout.
						 */
						mainLayout.clearAnimation();
						Intent intent = new Intent(MainScreen.this, HowTo.class);
						startActivity(intent);
					} catch (Exception e) {
						Logger.logException(TAG, e);
					}
				}
			});

			statistics.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (prefSound)
							selectionSound.play();

						/*
						 * Cancel the running animation of the main layout.
						 */
						mainLayout.clearAnimation();
						Intent intent = new Intent(MainScreen.this,
								Statistics.class);
						startActivity(intent);
					} catch (Exception e) {
						Logger.logException(TAG, e);
					}
				}
			});

		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		try {
			// The ad view is attached on each resume and removed in onPause, so it exists only
			// while the menu is visible.
			AdViewController.addAdview(MainScreen.this, linear);

			prefSound = preferences.getBoolean("prefSound", true);

		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		try {
			// GCM INTREGRATION CODE
			if (Utils.checkInternetConnection(this)) {
				String userString = GCMRegistrar
						.getRegistrationId(localActivity);

				if (userString.equals("")) {
					GCMRegistrar.checkDevice(localActivity);
					GCMRegistrar.checkManifest(localActivity);

					GCMRegistrar.register(localActivity,
							"YOUR_GCM_SENDER_ID");

				} else {
					Logger.logData(TAG, userString);
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		/*
		 * Open database and close it here to create this database
		 * automatically.
		 */
		try {
			TwoPlayerHelper temphelper = new TwoPlayerHelper(localActivity);
			temphelper.open();
			temphelper.close();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

	}

	@Override
	protected void onPause() {

		super.onPause();

		try {
			AdViewController.removeView(linear);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// When no two-player tap has created the client yet, facebook is null and the
			// resulting exception is caught and logged.
			facebook.authorizeCallback(requestCode, resultCode, data);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

	}

	/**
	 * Runs after a successful dialog login: shows a non-cancelable progress dialog, fetches and
	 * stores the user's profile and registers it off the UI thread, then dismisses the dialog and
	 * opens the friends list.
	 */
	public class GetFacebookDetails extends AsyncTask<Void, Void, Void> {

		Bitmap bitmap = null;
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(localActivity);
			mProgressDialog.setTitle("");
			mProgressDialog.setMessage("Requesting...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpConnection connection = new HttpConnection();
			HashMap<String, String> parameter = new HashMap<String, String>();

			try {
				// The "me" request returns the profile as a JSON string, saved raw under
				// facebook_values and then parsed for the id, username and email.
				String facebookValues = facebook.request("me");
				Logger.logData(TAG, "facebookValues " + facebookValues);

				preferencesEditor.putString("facebook_values", facebookValues);

				JSONObject json = new JSONObject(facebookValues);
				// The UDID sent is the saved "UDID" preference when present, otherwise the Android
				// ID captured in onCreate. getString on "id" throws when the profile has no id, so
				// the outer catch then skips the commit, the registration and GCM.
				parameter.put("UDID", preferences.getString("UDID",
						HttpConnection.UDID_VALUE));
				parameter.put("user_fb_id", json.getString("id"));

				// Each field is stored only when the profile contains it, and this inner catch
				// keeps a failure here from skipping the commit and registration below.
				try {
					if (json.has("id") && json.getString("id") != null) {
						preferencesEditor
								.putString("user_fb_id",
										json.getString("id"));
					}
					if (json.has("username")
							&& json.getString("username") != null) {
						preferencesEditor.putString("user_fb_name",
								json.getString("username"));
					}
					if (json.has("email") && json.getString("email") != null) {
						preferencesEditor.putString("facebook_email",
								json.getString("email"));
					}

				} catch (Exception e) {
					Logger.logException(TAG, e);
				}

				// One commit writes the profile fields together with the earlier facebook_values
				// and facebook_app_id entries.
				preferencesEditor.commit();

				Logger.logData(TAG, "FB user id "
						+ preferences.getString("user_fb_id", "not available"));
				connection.registerFacebookID(parameter);

				// GCM REGISTRATION CODE
				String userString = GCMRegistrar
						.getRegistrationId(localActivity);
				// Same registration check as in onResume, repeated here so a login also triggers
				// GCM registration.
				if (userString.equals("")) {
					// Call GCMRegistrar.resiter to register the device to GCM
					// service
					GCMRegistrar.checkDevice(localActivity);
					GCMRegistrar.checkManifest(localActivity);

					GCMRegistrar.register(localActivity,
							"YOUR_GCM_SENDER_ID");

				} else {
					Logger.logData(TAG, "GCM ID" + userString);
				}
				// END OF GCM REGISTRATION CODE

			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// The friends list opens whether or not the background work succeeded, since
			// doInBackground catches its own exceptions and returns normally.
			try {
				Intent intent = new Intent(MainScreen.this,
						FriendsListActivity.class);
				startActivity(intent);

			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
