/*
 * Tests Board in two ways. Whole games are driven through the real screen: each is started from
 * the main menu with chosen preferences, and touch events land at each cell's place on the screen.
 * The static rules move, chooseMove, legalMoves and copy are tested on hand-built arrays.
 * Main-looper time stands in for the CPU's turn: a fixed idle after each touch and each turn lets
 * the delayed reply run. In the screen games the human plays black, so whose turn it is gets
 * checked against B.
 */
package com.priteren.reversi.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.priteren.reversi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	/**
	 * Short names for the colour constants, so the hand-built boards below read like grids.
	 */
	private static final int W = Board.WHITE, B = Board.BLACK;

	@Before
	public void knowTheSounds() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	private static Board startFromMenu(String grid, String level) {
		// Preferences are written before MainScreen is built, so the Board it starts reads this
		// size and level.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefGridSize", grid).putString("prefLevel", level).commit();
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		main.findViewById(R.id.btn_play).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(Board.class, intent).setup().visible().get();
	}

	/** Touches the middle of the cell's place on the screen, which must be a square inside the grid. */
	private static void tap(Board board, int row, int col) {
		GridView grid = board.findViewById(R.id.grid_view);
		// Cells are the grid's children in row-major order, so on an 8 grid row 2 column 3 is
		// child 2 * 8 + 3 = 19.
		View cell = grid.getChildAt(row * Board.GRIDSIZE + col);
		// The cell must be laid out as a square lying fully inside the grid, or the touch would
		// land on something else; the message reports the actual sizes.
		assertTrue("cell " + row + "," + col + " is " + cell.getWidth() + "x" + cell.getHeight() + " at " + cell.getLeft()
				+ "," + cell.getTop() + " in a grid of " + grid.getWidth() + "x" + grid.getHeight(),
				cell.getWidth() > 0 && cell.getWidth() == cell.getHeight() && cell.getRight() <= grid.getWidth()
						&& cell.getBottom() <= grid.getHeight());
		int[] at = new int[2];
		cell.getLocationInWindow(at);
		// The touch goes to the cell's centre in window coordinates and is dispatched from the
		// decor view, so the grid hit-tests it as it would a finger.
		float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View screen = board.getWindow().getDecorView();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// 200 ms of looper time lets the click be handled before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static void cpuTurn() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	@Test
	public void aWholeGameAgainstTheCpuEndsWithItsResultStored() {
		Board board = startFromMenu("6", "novice");
		assertEquals(6, Board.GRIDSIZE);
		// (0,0) is not a legal opening move on a starting board, so the tap must be ignored.
		tap(board, 0, 0);
		assertEquals("an illegal tap changes nothing", B, Board.player);
		// Each round, black plays the first legal move if it is black's turn, and the CPU then
		// gets its time; the loop stops only when the board reports the end.
		while (!board.ended) {
			if (Board.player == B) {
				int[] move = Board.legalMoves(board.board, B).get(0);
				tap(board, move[0], move[1]);
				assertEquals("the touched cell is played", B, board.board[move[0]][move[1]]);
			}
			cpuTurn();
		}
		Dialog result = ShadowDialog.getLatestDialog();
		String text = ((TextView) result.findViewById(R.id.end_game_text)).getText().toString();
		// The end text reads, for example, "You won 20 - 16".
		assertTrue(text, text.matches("(You won|You lost|Draw) \\d+ - \\d+"));
		// Reads the stored row straight from the database file, to check that exactly one game was
		// written with its level.
		Cursor row = SQLiteDatabase.openDatabase(board.getDatabasePath("statisticsManager").getPath(), null, 0)
				.rawQuery("SELECT level, won + lost + draw FROM statistics", null);
		assertTrue(row.moveToFirst());
		assertEquals("novice", row.getString(0));
		assertEquals(1, row.getInt(1));
		result.findViewById(R.id.share_ok_button).performClick();
		assertTrue(board.isFinishing());
	}

	@Test
	public void undoTakesBackThePlayersMoveAndTheCpuReply() {
		Board board = startFromMenu("8", "expert");
		int[][] start = Board.copy(board.board);
		tap(board, 2, 3);
		cpuTurn();
		assertEquals(B, Board.player);
		// The history holds both the player's move and the CPU's reply, and one undo removes both
		// of them.
		assertEquals(2, board.history.size());
		board.findViewById(R.id.btn_undo).performClick();
		assertArrayEquals(start, board.board);
		assertEquals(B, Board.player);
		assertTrue(board.history.isEmpty());
	}

	@Test
	public void aSideWithNoMovePassesAndTheGameEndsWhenNeitherCanMove() {
		Board board = startFromMenu("6", "beginner");
		// Black takes (0,2); white then has no move at all, so black plays again.
		board.board = new int[6][6];
		board.board[0][0] = B;
		board.board[0][1] = W;
		board.board[3][4] = W;
		board.board[3][5] = B;
		board.play(0, 2);
		// The pass is reported in a toast, and black keeps the turn.
		assertEquals("White has no move and passes", ShadowToast.getTextOfLatestToast());
		assertEquals(B, Board.player);
		// Black at (3,3) closes the last white disc against (3,5); with no white disc left neither
		// side can move, so the game ends and the result dialog shows.
		board.play(3, 3);
		assertTrue(board.ended);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aMoveTurnsTheDiscsItClosesInEveryDirection() {
		int[][] b = new int[7][7];
		for (int r = 1; r <= 5; r++)
			for (int c = 1; c <= 5; c++)
				b[r][c] = (r == 1 || r == 5 || c == 1 || c == 5) ? B : W;
		b[3][3] = 0;
		// The empty centre of a white 3x3 block ringed by black closes all eight directions with
		// one disc each, so 8 discs turn and the whole inner block becomes black.
		assertEquals(8, Board.move(b, 3, 3, B, false));
		for (int r = 2; r <= 4; r++)
			for (int c = 2; c <= 4; c++)
				assertEquals(B, b[r][c]);
	}

	@Test
	public void noDiscTurnsPastAnEmptyCellOrOffTheEdge() {
		int[][] b = new int[6][6];
		b[0][1] = W; // runs to the edge with no black disc after it
		b[2][1] = W; // a gap before the black disc
		b[2][3] = B;
		// A zero count also means no disc was placed: (0,0) stays empty and both white discs keep
		// their colour.
		assertEquals(0, Board.move(b, 0, 0, B, false));
		assertEquals(0, Board.move(b, 2, 0, B, false));
		assertEquals(0, b[0][0]);
		assertEquals(W, b[0][1]);
		assertEquals(W, b[2][1]);
		assertEquals("an occupied cell takes no move", 0, Board.move(b, 2, 3, W, false));
	}

	@Test
	public void inRevolutionModeEachTurnedDiscTurnsTheLinesItCloses() {
		int[][] b = new int[6][6];
		b[2][1] = W;
		b[2][2] = B;
		b[1][1] = W; // closed by (2,1) once it turns
		b[0][1] = B;
		b[1][2] = W; // closed by (1,1) once it turns
		b[1][3] = B;
		int[][] plain = Board.copy(b);
		// Under plain rules only (2,1) turns, closed between (2,0) and (2,2).
		assertEquals(1, Board.move(plain, 2, 0, B, false));
		assertEquals(W, plain[1][1]);
		// Revolution counts the whole chain: (2,1), then (1,1), then (1,2), so 3 discs.
		assertEquals(3, Board.move(b, 2, 0, B, true));
		assertEquals(B, b[1][1]);
		assertEquals(B, b[1][2]);
	}

	@Test
	public void eachLevelChoosesItsOwnMove() {
		int[][] b = new int[8][8];
		b[0][1] = W; // the corner (0,0) turns one disc
		b[0][2] = B;
		b[4][3] = b[4][4] = b[4][5] = W; // (4,2) turns three
		b[4][6] = B;
		// Novice takes the move that turns the most discs, (4,2) with three; expert prefers the
		// corner even though it turns only one.
		assertArrayEquals(new int[] { 4, 2 }, Board.chooseMove(b, B, "novice", false, new Random()));
		assertArrayEquals(new int[] { 0, 0 }, Board.chooseMove(b, B, "expert", false, new Random()));
		// Beginner may pick any legal move, so ten seeds check only that each pick turns at least
		// one disc.
		for (int seed = 0; seed < 10; seed++) {
			int[] any = Board.chooseMove(b, B, "beginner", false, new Random(seed));
			assertTrue(Board.move(Board.copy(b), any[0], any[1], B, false) > 0);
		}
		// On an empty board there is no legal move, and chooseMove answers null.
		assertNull(Board.chooseMove(new int[6][6], B, "expert", false, new Random()));
	}
}
