/*
 * Writes "undoyes" to the peer and leaves the dialog untouched, so a null dialog also works; a
 * failed write is logged.
 */
package com.priteren.reversi.activities;

import android.content.DialogInterface;

import com.priteren.reversi.utils.Logger;

class UndoYesListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id){
			try{						
					TwoPlayer.mChat.write("undoyes".getBytes());		
			} catch(Exception e){
              	Logger.logException("DeviceListActivity", e);
			}
		}
	}
