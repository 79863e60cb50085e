package com.priteren.reversi.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priteren.reversi.R;
import com.priteren.reversi.utils.AdViewController;
import com.priteren.reversi.utils.Logger;
import com.priteren.reversi.utils.Utils;

/**
 * Menu for single-player and Bluetooth games, statistics and leaving. The device back button is
 * ignored here, so only btn_back leaves.
 */
public class SelectPlayer extends Activity
{
	// Variable declaration
	private static String EXCEPTION_TAG = "Exception ";
	Button btn_1player, btn_2player, btn_statistics, btn_back;
	LinearLayout linear;
	/**
	 * Request code matched in onActivityResult to open TwoPlayer.
	 */
	private static final int REQUEST_ENABLE_BT = 3;
	BluetoothAdapter mBluetoothAdapter;

	/* Function call when the SelectPlayer class loads */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_player_type);

		try
		{
			// Initialize variable
			linear = (LinearLayout) findViewById(R.id.main_screen_adview);
			btn_1player = (Button) findViewById(R.id.btn_player1);
			btn_2player = (Button) findViewById(R.id.btn_player2);
			btn_statistics = (Button) findViewById(R.id.btn_statistics);
			btn_back = (Button) findViewById(R.id.btn_back);
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// This screen can start the app, so it sets up the digit pictures as MainScreen does
			MainScreen.dp = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(MainScreen.dp);
			Utils.addAllNumbers(SelectPlayer.this);

			// Function call when member of the SelectPlayer class calls the player with CPU 
			btn_1player.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						Intent intent = new Intent(SelectPlayer.this, Board.class);
						// If a Board already runs in this task, CLEAR_TOP removes the activities
						// above it instead of stacking another copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					catch (Exception e)
					{
						Logger.logException(EXCEPTION_TAG, e);
					}
				}
			});
			
			btn_2player.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						// The result opens TwoPlayer in onActivityResult.
						startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
					}
					catch (Exception e)
					{
						Logger.logException(EXCEPTION_TAG, e);
					}
				}
			});

			// Function call when member of the SelectPlayer class calls the display of statistics
			btn_statistics.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						Intent intent = new Intent(SelectPlayer.this, Statistics.class);
						startActivity(intent);
					}
					catch (Exception e)
					{
						Logger.logException(EXCEPTION_TAG, e);
					}
				}
			});
			
			// Function call when member of the SelectPlayer class calls to go back from the current activity
			btn_back.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						finish();
					}
					catch (Exception e)
					{
						Logger.logException(EXCEPTION_TAG, e);
					}
				}
			});
		}
		catch (Exception e)
		{
			Logger.logException(EXCEPTION_TAG, e);
		}
	}

	// Function call when member of the SelectPlayer class use the back button of the device
	@Override
	public void onBackPressed()
	{
	}

	// Result from the bluetooth activity about how to process further
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result for REQUEST_ENABLE_BT opens TwoPlayer. resultCode and data are not read.
		switch (requestCode)
		{
			case REQUEST_ENABLE_BT:
				try
				{
					Intent intent = new Intent(this, TwoPlayer.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				catch (Exception e)
				{
					try
					{
						Logger.logException(EXCEPTION_TAG, e);
					}
					catch (Exception e2)
					{
						Logger.logException(EXCEPTION_TAG, e2);
					}
				}
				break;
		}
	}
	
	/**
	 * Removing the ad here and adding it in onResume keeps it attached only while the screen is
	 * visible. The two calls must stay paired.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			AdViewController.removeView(linear);
		}
		catch (Exception e)
		{
			Logger.logException(EXCEPTION_TAG, e);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			AdViewController.addAdview(this, linear);
		}
		catch (Exception e)
		{
			Logger.logException(EXCEPTION_TAG, e);
		}
	}
}
