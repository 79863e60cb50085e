/*
 * Dialog button handler that writes the no-match message to the connected peer.
 */
package com.priteren.reversi.activities;

import android.content.DialogInterface;

class NoMatchListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {	
			TwoPlayer.mChat.write("nomatch".getBytes());					
		}
	}
