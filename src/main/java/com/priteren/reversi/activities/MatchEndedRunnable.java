/*
 * Runs the end of a remotely ended multiplayer match. It dismisses Board's progress dialog if it
 * is showing, toasts either the terminated or the denied message using Board.firstName, and after
 * 1600 ms opens MainScreen and finishes Board.localActivity.
 */
package com.priteren.reversi.activities;

import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.priteren.reversi.utils.Logger;

class MatchEndedRunnable implements Runnable {
	private final boolean terminated;

	MatchEndedRunnable(boolean terminated) {
		this.terminated = terminated;
	}

	public void run() {
		if (Board.multiplayerProgressDialog != null) {
			if (Board.multiplayerProgressDialog.isShowing())
				Board.multiplayerProgressDialog.dismiss();
		}

		Toast notificationToast;
		if (terminated)
			notificationToast = Toast.makeText(Board.localActivity,
					Board.firstName + " has ended the match.", Toast.LENGTH_SHORT);
		else
			notificationToast = Toast.makeText(Board.localActivity,
					Board.firstName + " denied your game request.", Toast.LENGTH_SHORT);

		notificationToast.setGravity(Gravity.CENTER, 0, 0);
		notificationToast.show();

		// The flag stays true until the delayed step has opened MainScreen.
		Board.isToastShowing = true;

		// A Handler made with no arguments binds to the calling thread's Looper, so run must
		// execute on a thread that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				try {
					Intent i = new Intent(Board.localActivity, MainScreen.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Board.localActivity.startActivity(i);

					Board.isToastShowing = false;
					Board.localActivity.finish();
				} catch (Exception e) {
					Logger.logException("Board", e);
				}
			}
		}, 1600);

	}
}
