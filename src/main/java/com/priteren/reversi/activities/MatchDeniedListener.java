/*
 * Sends the peer the match-refusal message, then cancels the dialog whose button was pressed.
 */
package com.priteren.reversi.activities;

import android.content.DialogInterface;

class MatchDeniedListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {				
			TwoPlayer.mChat.write("initialMatchRequestDenied".getBytes());
			dialog.cancel();
		}
	}
