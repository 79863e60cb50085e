/*
 * Dialog button handler that sends the peer the message accepting its match request.
 */
package com.priteren.reversi.activities;

import android.content.DialogInterface;

	class MatchAcceptedListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {				
			TwoPlayer.mChat.write("initialMatchRequestAccepted".getBytes());		
		}
	}
