package com.priteren.reversi.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.priteren.reversi.GCMIntentService;
import com.priteren.reversi.R;
import com.priteren.reversi.db.TwoPlayerHelper;
import com.priteren.reversi.http.HttpConnection;
import com.priteren.reversi.pojo.Response;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs against the stand-in server; pushes arrive as the GCM service sends them, to the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/**
	 * Started fresh in setUp and stopped in tearDown, so no devices, posts or games carry over
	 * from one test to the next.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Gives every data source a 100 ms duration and no preparation delay, so sounds the
		// activities play can be prepared under ShadowMediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// The port is read from the reversi.server.url system property; if the property is
		// missing, new URL fails and setUp throws.
		server = new StandInServer("stubs/server/users.json")
				.start(new URL(System.getProperty("reversi.server.url")).getPort());
		// Fixes the device id to "ada-device", the key the tests later look up in server.devices.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ANDROID_ID,
				"ada-device");
		// These statics outlive a single test, so they are cleared here to keep one test's sign-in
		// or board from leaking into the next.
		Board.localActivity = null;
		MainScreen.facebook = null;
		Session.setActiveSession(null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Each pass sleeps 100 ms and then drains the main looper, so settle(10) gives background work
	 * about a second to finish.
	 */
	private static void settle(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Hands each intent the GCM receiver started to GCMIntentService, as the system would. */
	private static void runServices() {
		Intent intent;
		// Loops until no started service is left; each intent gets a freshly created service whose
		// handleIntent runs synchronously on this thread.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	/**
	 * Extras come as alternating key and value, so push("type", "move", "game_id", "1") puts two
	 * extras; an odd count throws on the missing value.
	 */
	private static void push(String... extras) throws InterruptedException {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.priteren.reversi");
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// The first wait lets the receiver run and start the service, and the second lets work the
		// service posted to the UI run.
		settle(2);
		runServices();
		settle(3);
	}

	/**
	 * Header rows show as "[text]" and friend rows as their name, each followed by ';', giving for
	 * example "[Reversi Users];Abel Quint;". A row with neither view throws.
	 */
	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView header = row.findViewById(R.id.separator_text);
			rows.append(header != null ? "[" + header.getText() + "]" : ((TextView) row.findViewById(R.id.friend_name_text)).getText()).append(';');
		}
		return rows.toString();
	}

	/**
	 * Polls for up to 100 settle passes (about ten seconds) for the activity the button starts,
	 * then builds that activity visibly and waits a second more for its friend list to load.
	 */
	private FriendsListActivity signIn(MainScreen main) throws Exception {
		main.findViewById(R.id.btn_player2).performClick();
		for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivity() == null; i++)
			settle(1);
		FriendsListActivity friends = Robolectric.buildActivity(FriendsListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().visible().get();
		settle(10);
		return friends;
	}

	@Test
	public void signingInRegistersAndListsReversiUsersFirst() throws Exception {
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		settle(2);
		runServices();
		// The registration the app makes on launch is stored under the device id set in setUp,
		// with a GCM id beginning "gcm-".
		assertTrue(server.devices.get("ada-device").get("GCM").getAsString().startsWith("gcm-"));
		FriendsListActivity friends = signIn(main);
		assertEquals("1001", server.devices.get("ada-device").get("user_fb_id").getAsString());
		assertEquals("1001", PreferenceManager.getDefaultSharedPreferences(main).getString("user_fb_id", null));
		// Reversi users are listed before friends to invite, six rows in all with the two headers,
		// which aClosedSessionSignsInAgain counts.
		assertEquals("[Reversi Users];Abel Quint;Ben Stone;[Invite Friends];Cora Lind;Dan Moor;",
				rows(friends.findViewById(R.id.friends_list)));
	}

	@Test
	public void aClosedSessionSignsInAgain() throws Exception {
		// The Session stub's open throws on a closed session, so this test passes only if the app
		// replaces the closed one instead of reusing it.
		Session closed = new Session(RuntimeEnvironment.getApplication());
		closed.closeAndClearTokenInformation();
		Session.setActiveSession(closed);
		FriendsListActivity friends = signIn(Robolectric.buildActivity(MainScreen.class).setup().get());
		assertEquals("1001", server.devices.get("ada-device").get("user_fb_id").getAsString());
		assertEquals(6, ((ListView) friends.findViewById(R.id.friends_list)).getAdapter().getCount());
	}

	@Test
	public void friendsAreInvitedWithAPhotoAndChallenged() throws Exception {
		FriendsListActivity friends = signIn(Robolectric.buildActivity(MainScreen.class).setup().get());
		ListView list = friends.findViewById(R.id.friends_list);
		// Positions 4 and 5 are Cora Lind and Dan Moor in the layout the first test asserts (0
		// header, 1 Abel, 2 Ben, 3 header, 4 Cora, 5 Dan).
		for (int i = 4; i <= 5; i++)
			((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.friends_check)).setChecked(true);
		friends.findViewById(R.id.invite_button).performClick();
		settle(10);
		assertEquals(2, server.posts.size());
		assertTrue(server.posts.get(0), server.posts.get(0).matches("1003/photos: Hey Cora Lind, .*\\[photo, \\d+ bytes\\]"));
		assertEquals("Posted on Friends' Wall", ShadowToast.getTextOfLatestToast());

		// Row 1 is Abel Quint, a Reversi user; picking one relabels the invite button to
		// Challenge, and Abel's id 1004 becomes the receiver.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals("Challenge", ((TextView) friends.findViewById(R.id.invite_button)).getText().toString());
		friends.findViewById(R.id.invite_button).performClick();
		settle(10);
		Intent board = shadowOf(friends).getNextStartedActivity();
		assertEquals("1004", board.getStringExtra("receiver_fb_id"));
		assertEquals("waiting", server.requestStatus(board.getStringExtra("game_req_id")));
	}

	@Test
	public void anOnlineMatchPlaysMovesBothWaysAndSendsTheScore() throws Exception {
		// The initializer of this anonymous subclass opens the table, adds Abel as 1004 and closes
		// it, so the Board finds the friend locally.
		new TwoPlayerHelper(RuntimeEnvironment.getApplication()) {{ open(); addFriend("1004", "abel", "Abel", "Quint", ""); close(); }};
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("sender_fb_id", "1001");
		request.put("receiver_fb_id", "1004");
		// The request is created through HttpConnection directly, as the sending app would, to get
		// a real request id from the server.
		String id = new HttpConnection().sendGameRequest(request).getGame_request_data()[0].getGame_req_id();
		Board board = Robolectric.buildActivity(Board.class, new Intent().putExtra("color", -1)
				.putExtra("receiver_fb_id", "1004").putExtra("game_req_id", id)).setup().visible().get();
		assertTrue(Board.multiplayerProgressDialog.isShowing());
		HashMap<String, String> accept = new HashMap<String, String>();
		accept.put("game_req_id", id);
		accept.put("rejected", "0");
		// Accepting on the server yields the game token, which the game_approved push then carries
		// to the waiting board.
		String token = new HttpConnection().sendGameRequestStatus(accept).getGame_data()[0].getToken();
		push("type", "game_approved", "notification_id", "1", "token", token, "game_id", id, "sender_udid_id", "abel-device");
		assertFalse(Board.multiplayerProgressDialog.isShowing());

		((GridView) board.findViewById(R.id.grid_view)).performItemClick(null, 2 * 8 + 3, 0);
		settle(3);
		assertEquals(List.of("2,3"), server.moves(token));
		// The opponent's reply at (2,2) must place white there, flip (3,3) as well, and hand the
		// turn back to black.
		push("type", "move", "notification_id", "2", "game_move", "2,2", "game_id", id);
		assertEquals(Board.WHITE, board.board[2][2]);
		assertEquals(Board.WHITE, board.board[3][3]);
		assertEquals(Board.BLACK, Board.player);

		// A hand-made board where black's move at position 2, (0,2), flanks the only white disc at
		// (0,1), leaving no white discs so the game ends.
		board.board = new int[8][8];
		board.board[0][0] = Board.BLACK;
		board.board[0][1] = Board.WHITE;
		((GridView) board.findViewById(R.id.grid_view)).performItemClick(null, 2, 0);
		settle(3);
		assertTrue(board.ended);
		assertEquals(List.of("2,3", "0,2"), server.moves(token));
		// After the end the server refuses a further move for the game, which the test takes as
		// proof that the score was sent.
		HashMap<String, String> late = board.gameParameters();
		late.put("game_move", "5,5");
		assertEquals("the end sent the score", 0, new HttpConnection().sendGameMove(late).getSuccess());

	}

	@Test
	public void aTerminatePushEndsTheMatch() throws Exception {
		Board board = Robolectric.buildActivity(Board.class, new Intent().putExtra("isAlreadyPlaying", true)
				.putExtra("token", "t").putExtra("game_grid", "8").putExtra("sender_fb_id", "1004")).setup().get();
		push("type", "terminate", "notification_id", "3", "game_id", "1");
		assertEquals("Your friend has ended the match.", ShadowToast.getTextOfLatestToast());
		// Running 1700 ms of looper time lets the delayed close after the toast happen, which
		// finishes the board and starts MainScreen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		assertTrue(board.isFinishing());
		assertEquals(MainScreen.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRejectedRequestEndsTheWaitingBoard() throws Exception {
		Board board = Robolectric.buildActivity(Board.class, new Intent().putExtra("color", -1)
				.putExtra("receiver_fb_id", "1002").putExtra("game_req_id", "7")).setup().get();
		// type_id 7 matches the waiting board's game_req_id, which is how the rejection reaches
		// this board.
		push("type", "request_rejected", "notification_id", "4", "type_id", "7");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("denied your game request."));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		assertTrue(board.isFinishing());
	}

	@Test
	public void anIncomingRequestIsNotifiedOnceAndAcceptedAsWhite() throws Exception {
		// Storing user id 1001 makes this device the receiver of Ben's request.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("user_fb_id", "1001").commit();
		new TwoPlayerHelper(RuntimeEnvironment.getApplication()) {{ open(); addFriend("1002", "ben", "Ben", "Stone", ""); close(); }};
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("sender_fb_id", "1002");
		request.put("receiver_fb_id", "1001");
		String id = new HttpConnection().sendGameRequest(request).getGame_request_data()[0].getGame_req_id();
		String[] requestPush = { "type", "request", "notification_id", "5", "type_id", id, "sender_fb_id", "1002",
				"sender_udid_id", "ben-device", "game_grid", "6", "game_revolution_mode", "false" };
		// The same notification_id is pushed twice; only one notification may result.
		push(requestPush);
		push(requestPush);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("the same push is acted on once", 1, shadowOf(notifications).size());
		// The notification is posted under the request id. Tapping it opens a Board, which
		// forwards to RequestActivity.
		Intent tap = shadowOf(shadowOf(notifications).getNotification(Integer.parseInt(id)).contentIntent).getSavedIntent();
		Board board = Robolectric.buildActivity(Board.class, tap).setup().get();
		RequestActivity ask = Robolectric.buildActivity(RequestActivity.class, shadowOf(board).getNextStartedActivity())
				.setup().get();
		assertTrue(((TextView) ask.findViewById(R.id.multiplayer_request_text)).getText().toString().contains("6x6 grid"));
		ask.findViewById(R.id.multiplayer_request_ok_button).performClick();
		settle(10);
		assertEquals("accepted", server.requestStatus(id));
		Board game = Robolectric.buildActivity(Board.class, shadowOf(ask).getNextStartedActivity()).setup().get();
		// The static GRIDSIZE takes the 6 from the request's game_grid.
		assertEquals(6, Board.GRIDSIZE);
		assertNotNull(game.getGameToken());
		assertEquals("1002", game.getReceiverFacebookID());

		// Sender 1003 was never added to the friends table, yet a notification under request id 42
		// is still expected.
		push("type", "request", "notification_id", "6", "type_id", "42", "sender_fb_id", "1003",
				"sender_udid_id", "cora-device", "game_grid", "8", "game_revolution_mode", "false");
		assertEquals("a sender not in the friends table is notified too", "You have been invited to a game of Reversi",
				shadowOf(notifications).getNotification(42).tickerText.toString());
	}

	@Test
	public void theServerRefusesWhatNamesNoKnownGameAndNoNetworkIsSaid() throws Exception {
		HashMap<String, String> move = new HashMap<String, String>();
		move.put("token", "unknown");
		move.put("game_move", "2,3");
		Response refused = new HttpConnection().sendGameMove(move);
		assertEquals(0, refused.getSuccess());
		assertTrue(refused.getReason().contains("unknown"));

		// Request 99 was never created on the server, so accepting it must start no activity and
		// must dismiss the progress dialog.
		RequestActivity ask = Robolectric.buildActivity(RequestActivity.class, new Intent().putExtra("type_id", "99")
				.putExtra("game_grid", "8").putExtra("sender_fb_id", "1002")).setup().get();
		Board.localActivity = Robolectric.buildActivity(Board.class).setup().get();
		ask.findViewById(R.id.multiplayer_request_ok_button).performClick();
		settle(10);
		assertNull(shadowOf(ask).getNextStartedActivity());
		assertFalse("the refusal gives the screen back", ShadowDialog.getLatestDialog().isShowing());

		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		// With no active network, the two-player button must show the no-connection alert instead
		// of signing in.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.btn_player2).performClick();
		assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
