/*
 * Shows the player's record against the computer: wins, losses and draws at three levels, plus the
 * share of each outcome. onCreate binds the views and starts GetData. GetData reads three
 * comma-separated strings from StatisticsSource in the background and keeps them and their sum in
 * activity fields for onPostExecute to read. Every number is drawn as a row of images by
 * getSpannedText rather than as plain text. A progress dialog covers the screen from onPreExecute
 * until the views are filled.
 */
package com.priteren.reversi.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priteren.reversi.R;
import com.priteren.reversi.db.StatisticsSource;
import com.priteren.reversi.utils.AdViewController;
import com.priteren.reversi.utils.Logger;
import com.priteren.reversi.utils.Utils;

import java.text.NumberFormat;

public class Statistics extends Activity
{
	private static final String TAG = "Statistics";
	StatisticsSource source;
	LinearLayout linear;
	TextView winPercentage;
	TextView lossPercentage;
	TextView drawPercentage;
	TextView wonBeginner;
	TextView wonNovice;
	TextView wonExpert;
	TextView lostBeginner;
	TextView lostNovice;
	TextView lostExpert;
	TextView drawBeginner;
	TextView drawNovice;
	TextView drawExpert;
	NumberFormat formatter;
	/**
	 * Each string holds three counts separated by commas, in beginner, novice, expert order, as
	 * the split indices in GetData map them to the views.
	 */
	String cpuWon;
	String cpuLost;
	String cpuDraw;
	/**
	 * Sum of all nine counts; it stays 0 if the read fails, which selects the all-zero display.
	 */
	int total;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.statistics);
		try
		{
			linear = (LinearLayout) findViewById(R.id.main_screen_adview);

			winPercentage = (TextView) findViewById(R.id.win_percentage_txt);
			lossPercentage = (TextView) findViewById(R.id.lost_percentage_txt);
			drawPercentage = (TextView) findViewById(R.id.draw_percentage_txt);

			wonBeginner = (TextView) findViewById(R.id.cpu_won_beginner_txt);
			wonNovice = (TextView) findViewById(R.id.cpu_won_novice_txt);
			wonExpert = (TextView) findViewById(R.id.cpu_won_expert_txt);
			lostBeginner = (TextView) findViewById(R.id.cpu_lost_beginner_txt);
			lostNovice = (TextView) findViewById(R.id.cpu_lost_novice_txt);
			lostExpert = (TextView) findViewById(R.id.cpu_lost_expert_txt);
			drawBeginner = (TextView) findViewById(R.id.cpu_draw_beginner_txt);
			drawNovice = (TextView) findViewById(R.id.cpu_draw_novice_txt);
			drawExpert = (TextView) findViewById(R.id.cpu_draw_expert_txt);
			formatter = NumberFormat.getNumberInstance();
			formatter.setMinimumFractionDigits(2);
			formatter.setMaximumFractionDigits(2);
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}
		try
		{
			new GetData().execute("");
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Turns each character into its own img tag and lets Utils.imageGetter supply the drawable for
	 * that character, e.g. "75%" becomes three images for '7', '5' and '%'. An empty string gives
	 * empty text.
	 */
	public Spanned getSpannedText(String tempString)
	{
		StringBuilder stb = new StringBuilder();
		for (int index = 0; index < tempString.length(); index++)
		{
			stb.append("<img src='");
			stb.append(tempString.charAt(index));
			stb.append("'/>");
		}
		Spanned cs = Html.fromHtml(stb.toString(), Utils.imageGetter, null);
		return cs;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// The ad view is added on resume and removed in onPause, so it is attached only while
			// the screen is in the foreground.
			AdViewController.addAdview(Statistics.this, linear);
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}
	}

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
			Logger.logException(TAG, e);
		}
	}

	public class GetData extends AsyncTask<String, Void, String>
	{
		ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
			dialog = new ProgressDialog(Statistics.this);
			dialog.setTitle("");
			dialog.setMessage("Processing...");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// The source is opened and closed within this one call; an exception between the
				// two skips close and leaves total at 0.
				source = new StatisticsSource(Statistics.this);
				source.open();
				cpuWon = source.getCPUWon();
				cpuLost = source.getCPULost();
				cpuDraw = source.getCPUDraw();
				// Each string must split into at least three integer fields; fewer fields or a
				// non-number throws before total is set. E.g. "2,1,0", "1,0,0" and "0,0,0" give a
				// total of 4.
				total = Integer.parseInt(cpuWon.split(",")[0]) + Integer.parseInt(cpuWon.split(",")[1]) + Integer.parseInt(cpuWon.split(",")[2]) + Integer.parseInt(cpuLost.split(",")[0]) + Integer.parseInt(cpuLost.split(",")[1])
						+ Integer.parseInt(cpuLost.split(",")[2]) + Integer.parseInt(cpuDraw.split(",")[0]) + Integer.parseInt(cpuDraw.split(",")[1]) + Integer.parseInt(cpuDraw.split(",")[2]);
				source.close();
			}
			catch (Exception e)
			{
				Logger.logException(TAG, e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				// Keeps a zero total out of the percentage division; with no games, all twelve
				// views show a literal 0.
				if (total > 0)
				{
					wonBeginner.setText(getSpannedText(cpuWon.split(",")[0]));
					wonNovice.setText(getSpannedText(cpuWon.split(",")[1]));
					wonExpert.setText(getSpannedText(cpuWon.split(",")[2]));
					lostBeginner.setText(getSpannedText(cpuLost.split(",")[0]));
					lostNovice.setText(getSpannedText(cpuLost.split(",")[1]));
					lostExpert.setText(getSpannedText(cpuLost.split(",")[2]));
					drawBeginner.setText(getSpannedText(cpuDraw.split(",")[0]));
					drawNovice.setText(getSpannedText(cpuDraw.split(",")[1]));
					drawExpert.setText(getSpannedText(cpuDraw.split(",")[2]));
					// Each percentage is that row's sum times 100 over total, rounded on its own.
					// With the example above, wins are 3*100/4 = 75%, losses 25% and draws 0%; one
					// game of each outcome gives 33% three times, so the three shares need not add
					// to 100.
					winPercentage.setText(getSpannedText(Math.round((Integer.parseInt(cpuWon.split(",")[0]) + Integer.parseInt(cpuWon.split(",")[1]) + Integer.parseInt(cpuWon.split(",")[2])) * 100f / total) + "%"));
					lossPercentage.setText(getSpannedText(Math.round((Integer.parseInt(cpuLost.split(",")[0]) + Integer.parseInt(cpuLost.split(",")[1]) + Integer.parseInt(cpuLost.split(",")[2])) * 100f / total) + "%"));
					drawPercentage.setText(getSpannedText(Math.round((Integer.parseInt(cpuDraw.split(",")[0]) + Integer.parseInt(cpuDraw.split(",")[1]) + Integer.parseInt(cpuDraw.split(",")[2])) * 100f / total) + "%"));
				}
				else
				{
					wonBeginner.setText(getSpannedText("0"));
					wonNovice.setText(getSpannedText("0"));
					wonExpert.setText(getSpannedText("0"));
					lostBeginner.setText(getSpannedText("0"));
					lostNovice.setText(getSpannedText("0"));
					lostExpert.setText(getSpannedText("0"));
					drawBeginner.setText(getSpannedText("0"));
					drawNovice.setText(getSpannedText("0"));
					drawExpert.setText(getSpannedText("0"));
					winPercentage.setText(getSpannedText("0%"));
					lossPercentage.setText(getSpannedText("0%"));
					drawPercentage.setText(getSpannedText("0%"));
				}
				// Dismissed only after every view has been set; an exception while setting a view
				// skips this line.
				dialog.dismiss();
			}
			catch (Exception e)
			{
				Logger.logException(TAG, e);
			}
		}
	}
}
