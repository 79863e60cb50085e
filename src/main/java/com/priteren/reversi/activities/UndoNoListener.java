/*
 * Dismisses the pressed dialog, then writes "undono" to the peer; a null dialog throws before the
 * write, and the exception is logged.
 */
package com.priteren.reversi.activities;

import android.content.DialogInterface;

import com.priteren.reversi.utils.Logger;

class UndoNoListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id){			
			try{
				dialog.dismiss();
				TwoPlayer.mChat.write("undono".getBytes());
			} catch(Exception e){
              	Logger.logException("DeviceListActivity", e);
			}
		}
	}
