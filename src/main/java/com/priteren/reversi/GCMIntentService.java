/*
 * Turns GCM push messages into app actions. On registration it saves the registration ID in the
 * default shared preferences under "GCM_ID" and then posts it to the server along with the stored
 * "UDID". Every incoming message is reported to the server on a background task. It is then
 * checked against a local database of notification ID and type pairs, and only a first-seen
 * message is handled, according to its "type" extra. Invitations become status-bar notifications,
 * moves and approvals become broadcasts limited to this app's package, and terminations or
 * rejections call Board's static match-ended method.
 */
package com.priteren.reversi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.priteren.reversi.activities.Board;
import com.priteren.reversi.activities.RequestActivity;
import com.priteren.reversi.db.TwoPlayerHelper;
import com.priteren.reversi.http.HttpConnection;
import com.priteren.reversi.utils.Logger;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;
import java.util.Iterator;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";

	String SENDER_ID;

	@Override
	protected String[] getSenderIds(Context context) {
		// Place your Google GCM sender ID here
		String[] arr = { "YOUR_GCM_SENDER_ID" };
		return arr;
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Saving the ID and uploading it sit in separate try blocks, so an exception in one is
		// logged without skipping the other; the upload reads the preferences field that this
		// block assigns.
		try {
			Logger.logData("GCMIntentService", "registrationId " + registrationId);

			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			preferencesEditor = preferences.edit();
			preferencesEditor.putString("GCM_ID", registrationId);
			preferencesEditor.commit();

		} catch (Exception e) {
			Logger.logException("GCMIntentService", e);
		}

		try {
			// send registrationId to server
			HttpConnection connection = new HttpConnection();
			HashMap<String, String> parameter = new HashMap<String, String>();
			// Before any UDID has been stored, HttpConnection.UDID_VALUE is sent in its place.
			parameter.put("UDID", preferences.getString("UDID", HttpConnection.UDID_VALUE));
			parameter.put("user_fb_id", "0");
			// This reads back the value just committed and falls back to the incoming registration
			// ID.
			parameter.put("GCM", preferences.getString("GCM_ID", registrationId));
			connection.registerOnGCM(parameter);

		} catch (Exception e) {
			Logger.logException("GCMIntentService", e);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	@Override
	protected void onMessage(Context context, final Intent intent) {
		Bundle bundle = intent.getExtras();
		Iterator<String> it = bundle.keySet().iterator();
		try {
			// Every extra is printed to stderr as a string before any handling.
			while (it.hasNext()) {
				String key = it.next();
				System.err.println("Key " + key + " value " + bundle.getString(key));
			}

			try {
				// Each message's background task gets its own map, so a later message cannot
				// overwrite it before the task runs.
				final HashMap<String, String> parameter = new HashMap<String, String>();
				try {
					parameter.put("type", intent.getStringExtra("type"));
					// A "type_id" extra wins; "game_id" is used as the type_id only when "type_id"
					// is absent, and with neither the map has no type_id key.
					if (intent.hasExtra("type_id"))
						parameter.put("type_id", intent.getStringExtra("type_id"));
					else if (intent.hasExtra("game_id"))
						parameter.put("type_id", intent.getStringExtra("game_id"));
				} catch (Exception e) {
					Logger.logException("GCMIntentService", e);
				}

				// The server update is started and not awaited, so it goes out for every message,
				// including repeats that the check below then ignores.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							HttpConnection connection = new HttpConnection();
							connection.sendNotificationUpdate(parameter);
						} catch (Exception e) {
							Logger.logException("GCMIntentService", e);
						}
						return null;
					}

				}.execute();
			} catch (Exception e) {
				Logger.logException("GCMIntentService", e);
			}

			// The helper is opened and closed around each database call rather than held open
			// across the method.
			boolean notificationReceivedBefore = false;
			TwoPlayerHelper tempHelper = new TwoPlayerHelper(context);
			tempHelper.open();
			notificationReceivedBefore = tempHelper.containsNotification(intent.getStringExtra("notification_id"),
					intent.getStringExtra("type"));
			tempHelper.close();

			System.err.println("Notification received");

			// The pair is recorded before dispatch, with an empty third value, so a redelivered
			// message with the same notification_id and type is ignored from then on.
			if (!notificationReceivedBefore) {
				System.err.println("Notification received first time");

				try {
					tempHelper.open();
					tempHelper.addType(intent.getStringExtra("notification_id"), intent.getStringExtra("type"), "");
					tempHelper.close();
				} catch (Exception e) {
					Logger.logException("GCMIntentService", e);
				}

				try {
					if (intent.getStringExtra("type").equals("request")) {
						Bundle extras = new Bundle();
						extras.putString("type", "request");
						extras.putString("type_id", intent.getStringExtra("type_id"));
						extras.putString("game_disk_type", intent.getStringExtra("game_disk_type"));
						extras.putString("game_revolution_mode", intent.getStringExtra("game_revolution_mode"));
						extras.putString("game_grid", intent.getStringExtra("game_grid"));
						extras.putString("sender_udid_id", intent.getStringExtra("sender_udid_id"));

						tempHelper.open();
						// The invitation title uses the friend row for sender_fb_id, joining
						// non-null columns 0 and 1 with a space; for example, values A and B give
						// "A B invites you to play a game of Reversi".
						Cursor cursor = tempHelper.getFrienData(intent.getStringExtra("sender_fb_id"));
						tempHelper.close();

						StringBuilder notificationTitle;
						notificationTitle = new StringBuilder("");
						if (cursor != null) {
							if (cursor.getString(0) != null)
								notificationTitle.append(cursor.getString(0) + " ");
							if (cursor.getString(1) != null)
								notificationTitle.append(cursor.getString(1));
							notificationTitle.append(" invites you to play a game of Reversi");
							cursor.close();
						} else {
							notificationTitle.append("You have been invited to a game of Reversi");
						}
						generateNotification(context, notificationTitle.toString(), intent.getStringExtra("sender_fb_id"), extras);
					} else if (intent.getStringExtra("type").equals("move")) {
						// setPackage keeps this broadcast within this app's receivers.
						Intent gameMove = new Intent();
						gameMove.setAction("com.priteren.reversi.GameMove");
						gameMove.setPackage(context.getPackageName());
						gameMove.putExtra("game_move", intent.getStringExtra("game_move"));
						sendBroadcast(gameMove);
					} else if (intent.getStringExtra("type").equals("terminate")) {

						// The argument true means the opponent ended the match.
						Board.multiplayerMatchTerminated(true);

					} else if (intent.getStringExtra("type").equals("request_rejected")) {
						// The argument false means the opponent denied the request.
						Board.multiplayerMatchTerminated(false);
						NotificationManager notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// The invitation notification was posted under the numeric type_id, so
						// cancelling that number removes it.
						notificationManager.cancel(Integer.parseInt(intent.getStringExtra("type_id")));
					} else if (intent.getStringExtra("type").equals("game_approved")) {

						Intent gameApproved = new Intent();
						gameApproved.setAction("com.priteren.reversi.RequestApproved");
						gameApproved.setPackage(context.getPackageName());
						gameApproved.putExtra("token", intent.getStringExtra("token"));
						gameApproved.putExtra("game_id", intent.getStringExtra("game_id"));
						gameApproved.putExtra("sender_udid_id", intent.getStringExtra("sender_udid_id"));
						gameApproved.putExtra("receiver_udid_id", intent.getStringExtra("receiver_udid_id"));
						sendBroadcast(gameApproved);
					} else if (intent.getStringExtra("type").equals("discard")) {
						NotificationManager notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(Integer.parseInt(intent.getStringExtra("type_id")));
					}
				} catch (Exception e) {
					Logger.logException("GCMIntentService", e);
				}
			}
		} catch (Exception e) {
			Logger.logException("GCMIntentService", e);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
		// Only the error ID is logged; no retry or re-registration happens here.
		Logger.logErrorMessage("GCMIntentService", errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	HttpConnection connection;
	HashMap<String, String> parameter;

	/**
	 * The tapped notification opens Board when Board.localActivity is null and RequestActivity
	 * otherwise. Clear-top with single-top reuses an existing instance instead of stacking a new
	 * one. For requests, the grid, revolution mode, type_id and sender UDID are copied so that the
	 * opened screen can answer the invitation.
	 */
	private void generateNotification(Context context, String message, String data, Bundle extras) {
		try {
			int icon = R.drawable.notification_image;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);
			String title = context.getString(R.string.app_name);
			Intent notificationIntent;
			if (Board.localActivity == null)
				notificationIntent = new Intent(context, Board.class);
			else
				notificationIntent = new Intent(context, RequestActivity.class);

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notificationIntent.putExtra("multiplayerNotification", true);
			if (extras != null) {
				if (extras.getString("type").equals("request")) {
					notificationIntent.putExtra("game_grid", extras.getString("game_grid"));
					notificationIntent.putExtra("game_revolution_mode", extras.getString("game_revolution_mode"));
					notificationIntent.putExtra("type_id", extras.getString("type_id"));
					notificationIntent.putExtra("sender_udid_id", extras.getString("sender_udid_id"));
				}
			}
			notificationIntent.putExtra("sender_fb_id", data);

			// Because the request code is always 0 and FLAG_CANCEL_CURRENT is set, each new
			// invitation replaces the previous pending intent together with its extras.
			PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			notification.setLatestEventInfo(context, title, message, intent);
			// The notification ID is the parsed type_id, so a later notification with the same
			// type_id replaces this one, and the "request_rejected" and "discard" cases can cancel
			// it.
			notificationManager.notify(Integer.parseInt(extras.getString("type_id")), notification);
		} catch (Exception e) {
			// The notification text itself is passed as the log tag.
			Logger.logException(message, e);
		}
	}
}
