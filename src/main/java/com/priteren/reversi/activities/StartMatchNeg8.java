/*
 * Opens a multiplayer Board with colour -1 and grid size 8, then writes the start message so the
 * peer opens its board too. Exceptions are not caught here and reach the caller.
 */
package com.priteren.reversi.activities;

import android.content.DialogInterface;
import android.content.Intent;

class StartMatchNeg8 implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			Intent intent = new Intent(TwoPlayer.localActivity, Board.class);	
			intent.putExtra("color", -1);
			intent.putExtra("gridsize", 8);
			intent.putExtra("multiplayer", true);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TwoPlayer.localActivity.startActivity(intent);
			TwoPlayer.mChat.write("startmatch".getBytes());
		}
	}
