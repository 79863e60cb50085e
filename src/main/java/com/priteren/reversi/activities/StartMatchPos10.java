/*
 * Opens a multiplayer Board with colour 1 and grid size 10, then sends the peer the start message.
 * The board launches first, and any exception, such as a null activity or chat service, is only
 * logged.
 */
package com.priteren.reversi.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.priteren.reversi.utils.Logger;

class StartMatchPos10 implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			try{
				Intent intent = new Intent(TwoPlayer.localActivity, Board.class);
				intent.putExtra("color", 1);
				intent.putExtra("gridsize", 10);
				intent.putExtra("multiplayer", true);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				TwoPlayer.localActivity.startActivity(intent);
				TwoPlayer.mChat.write("startmatch".getBytes());	
			} catch(Exception e){
              	Logger.logException("DeviceListActivity", e);
			}
		}
	}
