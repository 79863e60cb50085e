package com.priteren.reversi.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.priteren.reversi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shares the end of a game against the stand-in server; the run plays the browser's part. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private StandInServer server;
	/**
	 * The latest dialog after the ending move; if the game does not end, this is null and the
	 * tests fail on their first click.
	 */
	private Dialog result;

	@Before
	public void endAGame() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		server = new StandInServer("stubs/server/users.json")
				.start(new URL(System.getProperty("reversi.server.url")).getPort());
		MainScreen.facebook = null;
		Board board = Robolectric.buildActivity(Board.class, new Intent().putExtra("gridsize", 6)).setup().get();
		board.board = new int[6][6];
		board.board[0][0] = Board.BLACK;
		board.board[0][1] = Board.WHITE;
		((GridView) board.findViewById(R.id.grid_view)).performItemClick(null, 2, 0);
		result = ShadowDialog.getLatestDialog();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Twenty passes of 100 ms give background work about two seconds, draining the main looper
	 * after each.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Depth-first search returning the first WebView found; on a hit the matching child is
	 * searched a second time to return it.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (webView(((ViewGroup) view).getChildAt(i)) != null)
				return webView(((ViewGroup) view).getChildAt(i));
		return null;
	}

	@Test
	public void theResultIsPostedToTheFacebookFeed() throws Exception {
		result.findViewById(R.id.fb_share_button).performClick();
		settle();
		assertEquals("me/feed: You won 3 - 0 at Reversi", server.posts.get(0));
		assertEquals("Posted on Facebook", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theResultIsTweetedAfterTheLoginAndOnlyOnce() throws Exception {
		result.findViewById(R.id.twitter_share_button).performClick();
		settle();
		WebView login = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(login).getLastLoadedUrl()).openConnection();
		// With redirects not followed, the Location header keeps the callback address the login
		// would send the browser to.
		browser.setInstanceFollowRedirects(false);
		// true means the client takes over the callback address itself instead of letting the
		// WebView load it.
		assertTrue(shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, browser.getHeaderField("Location")));
		settle();
		Dialog compose = ShadowDialog.getLatestDialog();
		EditText text = compose.findViewById(R.id.twittext);
		assertEquals("You won 3 - 0 at Reversi", text.getText().toString());
		// 104 characters are refused although below 140, which agrees with the posted status
		// having text added after the message, as the startsWith check below shows.
		text.setText(new String(new char[104]).replace('\0', 'x'));
		compose.findViewById(R.id.btnpost).performClick();
		assertEquals("Twitt is more than 140 characters not allowed!!!", ShadowToast.getTextOfLatestToast());
		text.setText("You won 3 - 0 at Reversi");
		compose.findViewById(R.id.btnpost).performClick();
		settle();
		assertEquals("Posted Successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(server.statuses.get(0).startsWith("You won 3 - 0 at Reversi. Get the app now"));

		// Sharing again opens the compose dialog directly, with no login step; the server refuses
		// the identical message, so only one status stays recorded.
		result.findViewById(R.id.twitter_share_button).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.btnpost).performClick();
		settle();
		assertEquals("Posting Failed because of Duplicate message...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.statuses.size());
	}
}
