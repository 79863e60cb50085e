/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which cannot be had here: it keeps
 * the registration id it is given and dispatches each GCM intent to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	/**
	 * Gives an empty array here, where the library throws IllegalStateException if no sender ids
	 * were passed to its constructor.
	 */
	protected String[] getSenderIds(Context context) {
		return new String[0];
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String id = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (id != null) {
				GCMRegistrar.preferences(context).edit().putString(GCMRegistrar.PROPERTY_REG_ID, id).commit();
				onRegistered(context, id);
			} else if (intent.hasExtra("unregistered")) {
				String old = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.preferences(context).edit().remove(GCMRegistrar.PROPERTY_REG_ID).commit();
				onUnregistered(context, old);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				// The return value is ignored here; the library retries registration with backoff
				// when this gives true.
				onRecoverableError(context, error);
			} else {
				onError(context, error);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				onDeletedMessages(context, Integer.parseInt(intent.getStringExtra("total_deleted")));
			} else {
				onMessage(context, intent);
			}
		}
	}
}
