/*
 * Robolectric tests that drive the app's screens through their views. They click buttons and then
 * read back the intent each click starts, the preferences the settings write, the layout rules
 * HowTo changes, and the numbers the Statistics screen renders as image spans. The statistics
 * tests seed the database through StatisticsSource before the screen is built. They then poll the
 * main looper until the screen's loading dialog closes. The @Before hook runs ahead of each test
 * so that sounds played by the screens can be prepared.
 */
package com.priteren.reversi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priteren.reversi.activities.Board;
import com.priteren.reversi.activities.HowTo;
import com.priteren.reversi.activities.InfoActivity;
import com.priteren.reversi.activities.MainScreen;
import com.priteren.reversi.activities.OnePlayer;
import com.priteren.reversi.activities.SelectPlayer;
import com.priteren.reversi.activities.Statistics;
import com.priteren.reversi.db.StatisticsSource;
import com.priteren.reversi.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs each test in a simulated Android, so real layouts, preferences and SQLite work
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Robolectric's media player plays a sound only when told what the sound is. */
	@Before
	public void knowTheSounds() {
		// The provider answers for any data source, so every sound the screens load gets the same
		// playable info.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/**
	 * Returns the intent the click asked to start, or null if it started none.
	 * getNextStartedActivity also removes that intent, so each call sees only what was started
	 * since the previous one.
	 */
	private static Intent clickAndGetStarted(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void mainMenuShowsItsBannerAndOpensEveryScreen() {
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		// The banner is inflated into the main screen's ad area, so its view is found under
		// main_screen_adview.
		assertNotNull(main.findViewById(R.id.main_screen_adview).findViewById(R.id.advertisement));
		assertEquals(Board.class.getName(), clickAndGetStarted(main, R.id.btn_play).getComponent().getClassName());
		assertEquals(OnePlayer.class.getName(), clickAndGetStarted(main, R.id.btn_settings).getComponent().getClassName());
		assertEquals(HowTo.class.getName(), clickAndGetStarted(main, R.id.btn_how_to).getComponent().getClassName());
		assertEquals(Statistics.class.getName(), clickAndGetStarted(main, R.id.btn_statistics).getComponent().getClassName());
		assertEquals(InfoActivity.class.getName(), clickAndGetStarted(main, R.id.info_button).getComponent().getClassName());
	}

	@Test
	public void settingsAreSavedAtOnceAndTheRevolutionHelpOpensAndCloses() {
		OnePlayer settings = Robolectric.buildActivity(OnePlayer.class).setup().get();
		// Each click has to save its own setting; no save button is pressed before the preferences
		// are read.
		for (int id : new int[] { R.id.img_white_disk, R.id.radio_grid10_temp, R.id.radio_btn_hard_temp,
				R.id.radio_sound_off, R.id.radio_revolution_on })
			settings.findViewById(id).performClick();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
		assertEquals("white", preferences.getString("prefDiskColor", null));
		assertEquals("10", preferences.getString("prefGridSize", null));
		// The hard radio button is stored as the level expert.
		assertEquals("expert", preferences.getString("prefLevel", null));
		assertFalse(preferences.getBoolean("prefSound", true));
		assertTrue(preferences.getBoolean("prefRevolution", false));

		settings.findViewById(R.id.question_btn).performClick();
		// The help appears as a dialog, so the latest dialog shown is the one the question button
		// opened.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.revolution_ok_button).performClick();
		assertFalse(help.isShowing());
		// Leaving the settings goes on to the board, not back to the menu.
		assertEquals(Board.class.getName(), clickAndGetStarted(settings, R.id.btn_back_settings).getComponent().getClassName());
	}

	@Test
	public void theInviteScreenStartsABoardWithTheChosenDiskAndGrid() {
		// The multiplayer extra turns the settings screen into the invite screen with its own
		// start button.
		OnePlayer invite = Robolectric.buildActivity(OnePlayer.class, new Intent().putExtra("multiplayer", true)).setup().get();
		invite.findViewById(R.id.img_white_disk).performClick();
		invite.findViewById(R.id.radio_grid6_temp).performClick();
		Intent board = clickAndGetStarted(invite, R.id.btn_start_temp);
		// White is passed as colour 1, and the 6 radio button as gridsize 6.
		assertEquals(1, board.getIntExtra("color", 0));
		assertEquals(6, board.getIntExtra("gridsize", 0));
	}

	@Test
	public void howToSectionsOpenAndClose() {
		HowTo howTo = Robolectric.buildActivity(HowTo.class).setup().visible().get();
		View nextSection = howTo.findViewById(R.id.how_to_where_dark_full);
		howTo.findViewById(R.id.how_to_starting_position_title).performClick();
		// The section changes through work posted on the main looper; idling two seconds runs that
		// work before the layout rules are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// When the section is open, the next section sits below the full text; once it is closed,
		// the next section sits below the title again.
		assertEquals(R.id.how_to_starting_position_full,
				((RelativeLayout.LayoutParams) nextSection.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
		howTo.findViewById(R.id.how_to_starting_position_arrow).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(R.id.how_to_starting_position_title,
				((RelativeLayout.LayoutParams) nextSection.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
	}

	/**
	 * The screen draws numbers as pictures, so the text holds image spans; joining their source
	 * strings in order reads the number back. For example, spans with sources 6, 7 and % give 67%.
	 */
	private static String digits(Activity activity, int id) {
		CharSequence text = ((TextView) activity.findViewById(id)).getText();
		StringBuilder shown = new StringBuilder();
		for (ImageSpan span : ((Spanned) text).getSpans(0, text.length(), ImageSpan.class))
			shown.append(span.getSource());
		return shown.toString();
	}

	@Test
	public void statisticsShowTheGamesPerLevelAndTheirPercentages() throws Exception {
		StatisticsSource source = new StatisticsSource(RuntimeEnvironment.getApplication());
		source.open();
		// This match is added and then wiped by dropTable. Beginner must therefore read 0, and the
		// table must still accept rows afterwards.
		source.addMatch("cpu", "beginner", 1, 0, 0);
		source.dropTable();
		source.addMatch("cpu", "novice", 1, 0, 0);
		source.addMatch("cpu", "novice", 1, 0, 0);
		source.addMatch("cpu", "expert", 0, 1, 0);
		// Three cpu games with 2 won give 2/3, rounded to 67%, and 1/3, rounded to 33%. Counting
		// this multiplayer win would give 75%, so the percentages cover cpu games only.
		source.addMatch("multiplayer", null, 1, 0, 0);
		source.close();
		Statistics statistics = Robolectric.buildActivity(Statistics.class).setup().get();
		// The screen loads in the background behind a dialog. The loop waits up to fifty rounds of
		// 100 ms, about five seconds, idling the main looper so the result can be posted, until
		// the dialog closes.
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("2", digits(statistics, R.id.cpu_won_novice_txt));
		assertEquals("1", digits(statistics, R.id.cpu_lost_expert_txt));
		assertEquals("0", digits(statistics, R.id.cpu_won_beginner_txt));
		assertEquals("67%", digits(statistics, R.id.win_percentage_txt));
		assertEquals("33%", digits(statistics, R.id.lost_percentage_txt));
	}

	@Test
	@Config(qualifiers = "large")
	public void selectPlayerStartingTheAppShowsTheStatisticsAsDigitPictures() throws Exception {
		// A fresh process: nothing has set up the digit pictures yet
		Utils.characterMap.clear();
		Utils.imageGetter = null;
		MainScreen.dp = null;
		// One cpu win and one cpu loss make a 50% win rate, which is drawn as the pictures 5, 0
		// and %.
		StatisticsSource source = new StatisticsSource(RuntimeEnvironment.getApplication());
		source.open();
		source.addMatch("cpu", "novice", 1, 0, 0);
		source.addMatch("cpu", "beginner", 0, 1, 0);
		source.close();
		SelectPlayer select = Robolectric.buildActivity(SelectPlayer.class).setup().get();
		Statistics statistics = Robolectric.buildActivity(Statistics.class,
				clickAndGetStarted(select, R.id.btn_statistics)).setup().get();
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The expected picture width is 20 dp in pixels, rounded; for example, density 1.5 gives
		// 20 * 1.5 + 0.5 = 30.5, truncated to 30.
		int width = (int) (20 * statistics.getResources().getDisplayMetrics().density + 0.5f);
		Spanned text = (Spanned) ((TextView) statistics.findViewById(R.id.win_percentage_txt)).getText();
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		int[] pictures = { R.drawable.imgselect5, R.drawable.imgselect0, R.drawable.imgselectpercentage };
		assertEquals(pictures.length, spans.length);
		for (int i = 0; i < spans.length; i++) {
			// Each span must come from the right drawable, in order, and be scaled to that width.
			assertEquals(pictures[i], shadowOf(spans[i].getDrawable()).getCreatedFromResId());
			assertEquals(width, spans[i].getDrawable().getBounds().width());
		}
	}

	@Test
	public void infoShowsTheVersionAndSharesAndReviews() {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertEquals("version 1.0", ((TextView) info.findViewById(R.id.reversi_version_text)).getText().toString());
		Intent share = clickAndGetStarted(info, R.id.share_this_app_button);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Start playing Reversi"));
		Intent review = clickAndGetStarted(info, R.id.review_app_button);
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		// The review address must name the app's own package.
		assertTrue(review.getDataString().contains("com.priteren.reversi"));
		info.findViewById(R.id.back_button).performClick();
		// Back finishes the info screen rather than starting another one.
		assertTrue(info.isFinishing());
	}
}
