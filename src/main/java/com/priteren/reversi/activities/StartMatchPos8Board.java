/*
 * Starts a multiplayer Board with colour 1 and grid size 8, launched through
 * TwoPlayer.localActivity, then writes the start message to the peer. Exceptions are not caught
 * here and reach the caller.
 */
package com.priteren.reversi.activities;

import android.content.DialogInterface;
import android.content.Intent;

class StartMatchPos8Board implements DialogInterface.OnClickListener {		// Intent is built from the board activity
		public void onClick(DialogInterface dialog, int id) {
			Intent intent = new Intent(Board.localActivity, Board.class);
			intent.putExtra("color", 1);
			intent.putExtra("gridsize", 8);
			intent.putExtra("multiplayer", true);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TwoPlayer.localActivity.startActivity(intent);
			TwoPlayer.mChat.write("startmatch".getBytes());
		}
	}
