/*
 * Shows an incoming two-player game invitation and sends the player's answer. onCreate reads the
 * invitation from the launching intent's extras and fills dialogParameter with those ids, the
 * stored user_fb_id and the device UDID. It also builds the prompt text from the inviter's name in
 * the local friend table. The OK and Cancel buttons add rejected=0 or rejected=1 to that same map
 * and start AcceptGame or CancelGame, which pass the map to HttpConnection. Accepting first sends
 * a terminate call for the game held by Board.localActivity, and on success restarts Board with
 * the new game's token.
 */
package com.priteren.reversi.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priteren.reversi.R;
import com.priteren.reversi.db.TwoPlayerHelper;
import com.priteren.reversi.http.HttpConnection;
import com.priteren.reversi.pojo.Response;
import com.priteren.reversi.utils.Logger;

import java.util.HashMap;

public class RequestActivity extends Activity
{
	// Variable
	public static final String TAG = "RequestActivity";
	TextView titleText;
	Button okButton;
	Button cancelButton;
	String senderID;
	String receiverUDID;
	SharedPreferences preferences;
	/**
	 * Shared by both tasks below; each task replaces it with a new HttpConnection before every
	 * request.
	 */
	HttpConnection dialogConnection = new HttpConnection();
	/**
	 * Request body for sendGameRequestStatus. onCreate fills it, and the pressed button completes
	 * it with a rejected flag, so it must be filled before either task runs.
	 */
	HashMap<String, String> dialogParameter = new HashMap<String, String>();
	/**
	 * Raw intent extras kept as strings; they are parsed only for the prompt and are passed
	 * unchanged to Board on acceptance.
	 */
	String gridSize;
	String gameRevolutionString;
	String gameIDString;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.multiplayer_request_layout);
		try
		{
			// Initialize views
			titleText = (TextView) findViewById(R.id.multiplayer_request_text);
			okButton = (Button) findViewById(R.id.multiplayer_request_ok_button);
			cancelButton = (Button) findViewById(R.id.multiplayer_request_cancel_button);
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}

		// Filled from the device's android_id setting only when it is still null, so
		// sender_udid_id below has a value.
		if (HttpConnection.UDID_VALUE == null)
		{
			HttpConnection.UDID_VALUE = Settings.System.getString(getContentResolver(), "android_id");
		}

		try
		{
			if (this.getIntent() != null)
			{
				if (this.getIntent().hasExtra("sender_fb_id"))
					senderID = this.getIntent().getStringExtra("sender_fb_id");
				if (this.getIntent().hasExtra("game_grid"))
					gridSize = this.getIntent().getStringExtra("game_grid");
				if (this.getIntent().hasExtra("game_revolution_mode"))
					gameRevolutionString = this.getIntent().getStringExtra("game_revolution_mode");
				if (this.getIntent().hasExtra("type_id"))
					gameIDString = this.getIntent().getStringExtra("type_id");
				// The inviter's udid arrives as sender_udid_id and is kept as receiverUDID,
				// because the inviter is the receiver of this device's reply.
				if (this.getIntent().hasExtra("sender_udid_id"))
					receiverUDID = this.getIntent().getStringExtra("sender_udid_id");
			}
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}
		try
		{
			// The roles swap here: the inviter's ids go under receiver_ keys and this user's ids
			// under sender_ keys. A missing extra leaves a null value in the map.
			dialogParameter.put("game_req_id", gameIDString);
			dialogParameter.put("receiver_fb_id", senderID);
			dialogParameter.put("sender_fb_id", preferences.getString("user_fb_id", null));
			dialogParameter.put("sender_udid_id", HttpConnection.UDID_VALUE);
			dialogParameter.put("receiver_udid_id", receiverUDID);
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}
		try
		{
			StringBuilder stringBuilder = new StringBuilder();
			TwoPlayerHelper tempHelper = new TwoPlayerHelper(Board.localActivity);
			tempHelper.open();
			// Looks up the inviter by senderID; the cursor's first two columns are read as first
			// and last name.
			Cursor cursor = tempHelper.getFrienData(senderID);
			tempHelper.close();
			String firstName = null;
			String lastName = null;
			// A null or non-numeric game_grid throws here, which skips the whole prompt and leaves
			// the layout's own text in titleText.
			int GRIDSIZE = Integer.parseInt(gridSize);
			boolean gameRevolution = Boolean.parseBoolean(gameRevolutionString);
			if (cursor != null)
			{
				firstName = cursor.getString(0);
				lastName = cursor.getString(1);
				cursor.close();
			}
			// A missing name part falls back to the other part; with neither, the prompt starts
			// with "Opponent".
			if (firstName == null && lastName == null)
				stringBuilder.append("Opponent ");
			else if (lastName == null)
				stringBuilder.append(firstName + " ");
			else if (firstName == null)
				stringBuilder.append(lastName + " ");
			else
				stringBuilder.append(firstName + " " + lastName);
			stringBuilder.append(" wants to play a game of Reversi in ");
			// Only 6, 8 and 10 are named, e.g. 8 with revolution mode gives "... Reversi in 8x8
			// grid in revolution mode with you. Start match?"; any other size adds no grid text.
			if (GRIDSIZE == 6)
				stringBuilder.append("6x6 grid ");
			else if (GRIDSIZE == 8)
				stringBuilder.append("8x8 grid ");
			else if (GRIDSIZE == 10)
				stringBuilder.append("10x10 grid ");
			if (gameRevolution)
				stringBuilder.append("in revolution mode ");
			stringBuilder.append("with you. Start match?");
			titleText.setText(stringBuilder.toString());
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogParameter.put("rejected", "0");
				try
				{
					new AcceptGame().execute();
				}
				catch (Exception e)
				{
					Logger.logException(TAG, e);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogParameter.put("rejected", "1");
				try
				{
					new CancelGame().execute();
				}
				catch (Exception e)
				{
					Logger.logException(TAG, e);
				}
			}
		});
	}

	/**
	 * Ends the game currently held by Board, reports the acceptance, and on a success reply
	 * replaces Board with a new one for the accepted game.
	 */
	public class AcceptGame extends AsyncTask<Void, Void, Void>
	{
		Response response;
		HashMap<String, String> terminateParameter = new HashMap<String, String>();
		ProgressDialog progress = new ProgressDialog(RequestActivity.this);

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progress.setTitle("");
			progress.setMessage("Processing...");
			progress.setCancelable(false);
			progress.show();
			// Board.localActivity must be a Board here; its token, game id and opponent ids are
			// read on the UI thread before the background work starts.
			Board tempBoard = (Board) Board.localActivity;
			String gameToken = tempBoard.getGameToken();
			String gameID = tempBoard.getGameID();
			String receiverFacebookId = tempBoard.getReceiverFacebookID();
			String receiverUDID = tempBoard.getReceiverUDID();
			terminateParameter.put("token", gameToken);
			terminateParameter.put("game_id", gameID);
			terminateParameter.put("receiver_fb_id", receiverFacebookId);
			terminateParameter.put("sender_fb_id", preferences.getString("user_fb_id", null));
			terminateParameter.put("sender_udid_id", HttpConnection.UDID_VALUE);
			terminateParameter.put("receiver_udid_id", receiverUDID);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The two requests are tried separately, so a failed terminate call still lets the
			// acceptance status be sent.
			try
			{
				dialogConnection = new HttpConnection();
				dialogConnection.sendGameTerminate(terminateParameter);
			}
			catch (Exception e)
			{
				Logger.logException(TAG, e);
			}
			try
			{
				dialogConnection = new HttpConnection();
				response = dialogConnection.sendGameRequestStatus(dialogParameter);
			}
			catch (Exception e)
			{
				Logger.logException(TAG, e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			progress.dismiss();
			// A null response, left when the request threw, or any success value other than 1 only
			// dismisses the dialog and keeps this screen open.
			if (response != null && response.getSuccess() == 1)
			{
				try
				{
					// The old Board is finished before the new one starts. The extras repeat the
					// invitation and add the server token from the first game_data entry.
					Board.localActivity.finish();
					Intent intent = new Intent(RequestActivity.this, Board.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("level", "beginner");
					intent.putExtra("game_grid", gridSize);
					intent.putExtra("sender_fb_id", senderID);
					// The inviter's udid goes back under sender_udid_id, the key onCreate read it
					// from.
					intent.putExtra("sender_udid_id", receiverUDID);
					intent.putExtra("game_revolution_mode", gameRevolutionString);
					intent.putExtra("type_id", gameIDString);
					intent.putExtra("multiplayerNotification", "true");
					intent.putExtra("isAlreadyPlaying", true);
					intent.putExtra("token", response.getGame_data()[0].getToken());
					startActivity(intent);
					finish();
				}
				catch (Exception e)
				{
					Logger.logException(TAG, e);
				}
			}
		}
	}

	/**
	 * Sends the rejected=1 status and then closes this screen; finish is reached only if the
	 * request did not throw.
	 */
	public class CancelGame extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				dialogConnection = new HttpConnection();
				dialogConnection.sendGameRequestStatus(dialogParameter);
				finish();
			}
			catch (Exception e)
			{
				Logger.logException(TAG, e);
			}
			return null;
		}
	}
}
