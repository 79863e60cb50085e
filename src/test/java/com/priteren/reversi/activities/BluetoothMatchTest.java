/*
 * Tests the two-player Bluetooth path end to end. connectToPeer pairs a shadow device, walks
 * SelectPlayer and TwoPlayer to a connected BluetoothChatService, and takes the socket's streams
 * by reflection; after that, send and received speak for the peer. Each message on the wire is a
 * four-byte length followed by the command's bytes. Both helpers settle the main looper, so the
 * app's reading and writing threads have run before anything is checked. TwoPlayer's static state
 * is reset before each test, because it outlives the activities.
 */
package com.priteren.reversi.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;
import android.widget.ListView;

import com.priteren.reversi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A peer scripted byte by byte plays the other device, over Robolectric's Bluetooth sockets. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMatchTest {

	/**
	 * Writes here arrive as the app socket's input; this field is set only once connectToPeer has
	 * run.
	 */
	private DataOutputStream peerOut;
	private DataInputStream peerIn;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// TwoPlayer keeps the chat service and the grid size in static fields, so without this
		// reset a test would start from the previous test's connection.
		TwoPlayer.mChat = null;
		TwoPlayer.gridsize = 0;
	}

	/**
	 * Five rounds of a 50 ms sleep and a looper idle, about 250 ms in all, give background threads
	 * time to post and the main thread time to handle what they posted.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void send(String command) throws Exception {
		// Frames a command the way the app does, length first, so "2,3" goes out as the int 3
		// followed by three bytes.
		peerOut.writeInt(command.length());
		peerOut.write(command.getBytes());
		peerOut.flush();
		settle();
	}

	private List<String> received() throws Exception {
		settle();
		List<String> commands = new ArrayList<String>();
		// Reads only what is already buffered, so it returns an empty list instead of blocking
		// when the app sent nothing; each frame is read whole.
		while (peerIn.available() > 0) {
			byte[] command = new byte[peerIn.readInt()];
			peerIn.readFully(command);
			commands.add(new String(command));
		}
		return commands;
	}

	/**
	 * Reads a private field by name from the object's own class; fields declared in a superclass
	 * are not found.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** From SelectPlayer's 2 Player to a connection with the paired peer. */
	private TwoPlayer connectToPeer() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(peer).setName("Peer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
		SelectPlayer select = Robolectric.buildActivity(SelectPlayer.class).setup().get();
		select.findViewById(R.id.btn_player2).performClick();
		// The click first starts the enable request; feeding back RESULT_OK is what makes
		// SelectPlayer go on to start TwoPlayer.
		ShadowActivity.IntentForResult enable = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		shadowOf(select).receiveResult(enable.intent, Activity.RESULT_OK, null);
		TwoPlayer twoPlayer = Robolectric.buildActivity(TwoPlayer.class, shadowOf(select).getNextStartedActivity())
				.setup().visible().get();
		// Clicking the first paired device, the only one bonded above, starts the connection.
		shadowOf((ListView) twoPlayer.findViewById(R.id.paired_devices_temp)).performItemClick(0);
		// Waits up to 20 settle rounds, about five seconds, for the service to report it is
		// connected.
		for (int i = 0; i < 20 && TwoPlayer.mChat.getState() != BluetoothChatService.STATE_CONNECTED; i++)
			settle();
		// The socket is taken from the connected thread, so the test can feed its input and read
		// its output as the peer would.
		BluetoothSocket socket = (BluetoothSocket) field(field(TwoPlayer.mChat, "mConnectedThread"), "mmSocket");
		peerOut = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
		peerIn = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		return twoPlayer;
	}

	private Board startMatchAsWhite(TwoPlayer twoPlayer) throws Exception {
		// The match request goes out after a delay on the main looper, and 600 ms of looper time
		// lets it be sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(Collections.singletonList("initialMatchRequest"), received());
		send("initialMatchRequestAccepted");
		// Accepting the dialog is what starts the match on this side.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent intent;
		// Skips started intents that have no component until the one aimed at Board is reached.
		do
			intent = shadowOf(twoPlayer).getNextStartedActivity();
		while (intent.getComponent() == null);
		return Robolectric.buildActivity(Board.class, intent).setup().visible().get();
	}

	@Test
	public void aMatchStartsAndMovesGoBothWays() throws Exception {
		Board board = startMatchAsWhite(connectToPeer());
		assertEquals(8, Board.GRIDSIZE);
		assertEquals(Board.WHITE, board.playerColor);
		// Starting a match sends startmatch, then the requirement white8start carrying colour and
		// size, then startmatch again. The invited side opens a board only after the requirement
		// has arrived, as the third test shows.
		assertEquals(List.of("startmatch", "white8start", "startmatch"), received());
		// The peer's move arrives as row,col. Black at (2,3) turns (3,3), and the turn passes to
		// white.
		send("2,3");
		assertEquals(Board.BLACK, board.board[2][3]);
		assertEquals(Board.BLACK, board.board[3][3]);
		assertEquals(Board.WHITE, Board.player);
		((GridView) board.findViewById(R.id.grid_view)).performItemClick(null, 2 * 8 + 2, 0);
		// Tapping item 2 * 8 + 2, which is row 2 column 2, sends only "2,2" and turns (3,3) back
		// to white.
		assertEquals(List.of("2,2"), received());
		assertEquals(Board.WHITE, board.board[3][3]);
		// A nomatch from the peer closes the board.
		send("nomatch");
		assertTrue(board.isFinishing());
	}

	@Test
	public void eachWrittenCommandArrivesAsOneMessage() throws Exception {
		connectToPeer();
		received();
		List<String> read = new ArrayList<String>();
		// Replacing the handler lets the test see each MESSAGE_READ as the service delivers it,
		// with arg1 holding the byte count.
		TwoPlayer.mChat.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == TwoPlayer.MESSAGE_READ)
					read.add(new String((byte[]) msg.obj, 0, msg.arg1));
			}
		});
		// Both frames go out in one flush, so the service must split them by their length
		// prefixes, not by how the reads happen to fall.
		peerOut.writeInt(3);
		peerOut.write("2,3".getBytes());
		peerOut.writeInt(7);
		peerOut.write("undoyes".getBytes());
		peerOut.flush();
		settle();
		assertEquals(List.of("2,3", "undoyes"), read);
		// Writes from the app side must arrive framed the same way, one frame per write.
		TwoPlayer.mChat.write("requestUndo".getBytes());
		TwoPlayer.mChat.write("4,5".getBytes());
		assertEquals(List.of("requestUndo", "4,5"), received());
	}

	@Test
	public void theInvitedSideTakesTheSizeAndTheOtherColourFromTheRequirement() throws Exception {
		TwoPlayer twoPlayer = Robolectric.buildActivity(TwoPlayer.class).setup().get();
		// Messages go straight to the static handler without any connection; arg1 is the byte
		// count, 10 for startmatch and 12 for black10start.
		TwoPlayer.mHandler.obtainMessage(TwoPlayer.MESSAGE_READ, 10, -1, "startmatch".getBytes()).sendToTarget();
		TwoPlayer.mHandler.obtainMessage(TwoPlayer.MESSAGE_READ, 12, -1, "black10start".getBytes()).sendToTarget();
		settle();
		assertEquals("a startmatch before the requirement opens nothing", null, shadowOf(twoPlayer).getNextStartedActivity());
		assertEquals(10, TwoPlayer.gridsize);
		// The requirement says the inviting side is black, so this side takes the other colour, 1,
		// and the size 10.
		assertEquals(1, TwoPlayer.player);
		TwoPlayer.mHandler.obtainMessage(TwoPlayer.MESSAGE_READ, 10, -1, "startmatch".getBytes()).sendToTarget();
		settle();
		Intent intent = shadowOf(twoPlayer).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("color", 0));
		assertEquals(10, intent.getIntExtra("gridsize", 0));
		Robolectric.buildActivity(Board.class, intent).setup();
		// Board clears the static size once it has read it, so a later match does not inherit 10.
		assertEquals("the size is used once", 0, TwoPlayer.gridsize);
	}

	@Test
	public void anUndoIsTakenBackOnBothSidesWithOneEcho() throws Exception {
		Board board = startMatchAsWhite(connectToPeer());
		received();
		send("2,3");
		// This snapshot is taken after the peer's move and before white's, which is the state an
		// undo of white's move must restore.
		int[][] afterBlack = Board.copy(board.board);
		((GridView) board.findViewById(R.id.grid_view)).performItemClick(null, 2 * 8 + 2, 0);
		received();

		board.findViewById(R.id.btn_undo).performClick();
		// The undo button only asks; the board stays unchanged until the peer answers.
		assertEquals(List.of("requestUndo"), received());
		send("undoyes");
		assertArrayEquals(afterBlack, board.board);
		// The side that asked echoes undoyes once after taking its move back, so both boards end
		// in the same state.
		assertEquals("the side that asked echoes once", List.of("undoyes"), received());

		send("requestUndo");
		// Granting the peer's request sends undoyes. The peer's own undoyes then takes back
		// black's move, leaving black to play with (2,3) empty, and this side sends nothing more.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(List.of("undoyes"), received());
		send("undoyes");
		assertEquals(Board.BLACK, Board.player);
		assertEquals(0, board.board[2][3]);
		assertEquals("the granting side does not echo", List.of(), received());

		send("2,3");
		((GridView) board.findViewById(R.id.grid_view)).performItemClick(null, 2 * 8 + 2, 0);
		received();
		board.findViewById(R.id.btn_undo).performClick();
		received();
		// A refused undo leaves white's disc at (2,2) and sends no reply.
		send("undono");
		assertEquals(Board.WHITE, board.board[2][2]);
		assertEquals(List.of(), received());
	}
}
