/*
 * Plays one Reversi game on a GRIDSIZE-square board. Every move goes through play(), whether it is
 * tapped, chosen by the CPU, read from Bluetooth or received as a server broadcast: play() copies
 * the board into history, the static move() turns discs, and nextTurn() hands over the turn,
 * passes or ends the game. move(), closeLines(), legalMoves(), chooseMove() and evaluate() work
 * only on the arrays they are given, so the CPU can try moves on copies. A tapped move goes to the
 * opponent before it is played here. Several statics (player, GRIDSIZE, localActivity) outlive one
 * Board and are reset or handed on by each new one.
 */
package com.priteren.reversi.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priteren.reversi.R;
import com.priteren.reversi.activities.adapters.ImageAdapter;
import com.priteren.reversi.db.StatisticsSource;
import com.priteren.reversi.db.TwoPlayerHelper;
import com.priteren.reversi.http.HttpConnection;
import com.priteren.reversi.utils.AdViewController;
import com.priteren.reversi.utils.Logger;
import com.priteren.reversi.utils.Utils;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.twitter.android.Twitt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game screen: a Reversi board against the CPU, against another device over Bluetooth, or
 * against a friend through the game server. Discs are 1 for white and -1 for black; black moves
 * first.
 */
public class Board extends Activity {

	private static final String TAG = "Board";
	public static final int WHITE = 1;
	public static final int BLACK = -1;
	/** The colour to move. */
	public static int player = BLACK;
	/** ImageAdapter sizes its cells from these, so they are set before it is built. */
	public static DisplayMetrics displayMetrics;
	/**
	 * occupied and mGestureThreshold are 200 and 16 density-independent pixels converted to
	 * physical pixels; at density 2 they are 400 and 32.
	 */
	public static int occupied;
	public static int mGestureThreshold;
	/**
	 * Static and overwritten by every onCreate. A cell position maps to row position / GRIDSIZE
	 * and column position % GRIDSIZE.
	 */
	public static int GRIDSIZE = 8;
	/** The live Board, null when there is none. */
	public static Activity localActivity;
	public static ProgressDialog multiplayerProgressDialog;
	/** The opponent's first name. */
	public static String firstName;
	public static boolean isToastShowing;

	/**
	 * The eight neighbour steps as row and column deltas; closeLines walks each of them.
	 */
	private static final int[][] DIRECTIONS = { { -1, -1 }, { -1, 0 }, { -1, 1 }, { 0, -1 }, { 0, 1 },
			{ 1, -1 }, { 1, 0 }, { 1, 1 } };

	/**
	 * Each cell holds WHITE, BLACK, or 0 for empty.
	 */
	int[][] board;
	/** This side's colour. */
	int playerColor;
	String level;
	boolean prefSound;
	/**
	 * When true, move() also turns the lines that newly turned discs close.
	 */
	boolean revolution;
	boolean bluetooth;
	boolean online;
	/**
	 * Set once the result is known or the match is broken off. It blocks taps and undo, and
	 * onDestroy then sends no gameTerminate.
	 */
	boolean ended;
	/**
	 * True from cpuMove() until the delayed runnable runs; taps in between are ignored.
	 */
	boolean cpuThinking;
	/**
	 * Set when this side has asked the Bluetooth peer to undo. It decides whether an incoming
	 * "undoyes" is also passed on to TwoPlayer.mHandler.
	 */
	boolean undoRequested;
	/** The board before each move, and who made it. */
	final ArrayList<int[][]> history = new ArrayList<int[][]>();
	/**
	 * movers[i] is the colour that moved from history[i]. play, undo and takeBack change both
	 * lists together, so their sizes stay equal.
	 */
	final ArrayList<Integer> movers = new ArrayList<Integer>();
	final Random random = new Random();
	final Handler handler = new Handler();
	/**
	 * What TwoPlayer.localActivity pointed at before this match; onDestroy restores it.
	 */
	Activity previousActivity;

	GridView gridView;
	ImageAdapter adapter;
	TextView playerCount;
	TextView cpuCount;
	View progressCpu;
	LinearLayout linear;

	/**
	 * Null until a server match is running. The challenger gets it from the RequestApproved
	 * broadcast, and the accepting side gets it from its intent.
	 */
	String gameToken;
	String gameID;
	String receiverFacebookID;
	String receiverUDID;
	/** Calls to the game server, one after another in the order they are made. */
	static final ExecutorService SERVER = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.board);
		localActivity = this;
		Intent intent = getIntent();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			// Intent extras win over preferences; "white" in prefDiskColor gives WHITE, and any
			// other value gives BLACK.
			playerColor = intent.getIntExtra("color",
					"white".equals(preferences.getString("prefDiskColor", "black")) ? WHITE : BLACK);
			level = intent.hasExtra("level") ? intent.getStringExtra("level")
					: preferences.getString("prefLevel", "beginner");
			// The preference is stored as a string and parsed, so "8" gives an 8x8 board.
			GRIDSIZE = intent.getIntExtra("gridsize", Integer.parseInt(preferences.getString("prefGridSize", "8")));
			prefSound = preferences.getBoolean("prefSound", true);
			revolution = preferences.getBoolean("prefRevolution", false);
			bluetooth = intent.getBooleanExtra("multiplayer", false);
			// A board is online for the challenger (receiver_fb_id present) and for the side that
			// accepted (isAlreadyPlaying).
			online = intent.hasExtra("receiver_fb_id") || intent.getBooleanExtra("isAlreadyPlaying", false);
			if (intent.getBooleanExtra("isAlreadyPlaying", false)) { // the accepted side plays white
				// The invitation's grid and revolution strings override local preferences, so both
				// boards play the same rules.
				playerColor = WHITE;
				gameToken = intent.getStringExtra("token");
				gameID = intent.getStringExtra("type_id");
				receiverFacebookID = intent.getStringExtra("sender_fb_id");
				receiverUDID = intent.getStringExtra("sender_udid_id");
				GRIDSIZE = Integer.parseInt(intent.getStringExtra("game_grid"));
				revolution = Boolean.parseBoolean(intent.getStringExtra("game_revolution_mode"));
			} else if (online) { // the challenger waits for the answer
				receiverFacebookID = intent.getStringExtra("receiver_fb_id");
				gameID = intent.getStringExtra("game_req_id");
			}

			displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Converting to pixels: 200 * density, truncated to an int.
			occupied = (int) (200 * displayMetrics.density);
			mGestureThreshold = (int) (16 * displayMetrics.density);
			Utils.addAllNumbers(this);

			linear = (LinearLayout) findViewById(R.id.main_screen_adview);
			playerCount = (TextView) findViewById(R.id.player_count);
			cpuCount = (TextView) findViewById(R.id.cpu_count);
			progressCpu = findViewById(R.id.progress_cpu);
			((ImageView) findViewById(R.id.player_disk_image)).setImageResource(intent.getIntExtra("imagePlayer",
					playerColor == WHITE ? R.drawable.imgwhcoins : R.drawable.imgblackcoins));
			((ImageView) findViewById(R.id.cpu_disk_image)).setImageResource(intent.getIntExtra("imageCpu",
					playerColor == WHITE ? R.drawable.imgblackcoins : R.drawable.imgwhcoins));

			board = new int[GRIDSIZE][GRIDSIZE];
			// Starting position: for GRIDSIZE 8, m is 4, so (3,3) and (4,4) are white and (3,4)
			// and (4,3) are black.
			int m = GRIDSIZE / 2;
			board[m - 1][m - 1] = board[m][m] = WHITE;
			board[m - 1][m] = board[m][m - 1] = BLACK;
			// player is static and may still hold the previous game's side to move, so it is reset
			// here; black always opens.
			player = BLACK;

			gridView = (GridView) findViewById(R.id.grid_view);
			gridView.setNumColumns(GRIDSIZE);
			adapter = new ImageAdapter(this) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View cell = super.getView(position, convertView, parent);
					// Position to cell: on an 8x8 grid, position 19 is row 2, column 3.
					int disc = board[position / GRIDSIZE][position % GRIDSIZE];
					((ImageView) cell.findViewById(R.id.img)).setImageResource(disc == WHITE ? R.drawable.imgwhcoins
							: disc == BLACK ? R.drawable.imgblackcoins : R.drawable.greensq);
					return cell;
				}
			};
			// sizeToSet is read after displayMetrics is filled in, since the adapter sizes cells
			// from it.
			gridView.setColumnWidth(adapter.sizeToSet);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onCellTapped(position / GRIDSIZE, position % GRIDSIZE);
				}
			});
			findViewById(R.id.btn_undo).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					undo();
				}
			});
			// At most one mode starts. A multiplayerNotification with neither Bluetooth nor online
			// set opens RequestActivity with the same extras.
			if (bluetooth)
				startBluetoothMatch();
			else if (online)
				startOnlineMatch();
			else if (intent.getBooleanExtra("multiplayerNotification", false))
				startActivity(new Intent(this, RequestActivity.class).putExtras(intent));
			refresh();
			// When this side plays white against the CPU, the CPU opens.
			if (!bluetooth && !online && player != playerColor)
				cpuMove();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/** Turns the discs a move at (row, col) closes; returns how many turned, 0 when it is not legal. */
	public static int move(int[][] b, int row, int col, int color, boolean revolution) {
		// An occupied square returns 0 before anything changes.
		if (b[row][col] != 0)
			return 0;
		// The disc is placed first and removed again if nothing turns, so an illegal move leaves b
		// unchanged. Example: on the opening board, black at (2,3) steps (1,0) over white (3,3) to
		// black (4,3), so one disc turns and 1 is returned.
		b[row][col] = color;
		ArrayList<int[]> turned = closeLines(b, row, col, color);
		if (turned.isEmpty()) {
			b[row][col] = 0;
			return 0;
		}
		int count = turned.size();
		// Revolution: each disc turned also turns the lines it now closes, until none turn.
		while (revolution && !turned.isEmpty()) {
			// Each pass checks only the lines from discs turned in the previous pass. The loop
			// ends because every turn uses up an opposing disc; count adds every disc turned,
			// across all passes.
			ArrayList<int[]> next = new ArrayList<int[]>();
			for (int[] disc : turned)
				next.addAll(closeLines(b, disc[0], disc[1], color));
			count += next.size();
			turned = next;
		}
		return count;
	}

	/** In each direction, turns the opponent discs between (row, col) and the next disc of color. */
	private static ArrayList<int[]> closeLines(int[][] b, int row, int col, int color) {
		ArrayList<int[]> turned = new ArrayList<int[]>();
		int n = b.length;
		for (int[] d : DIRECTIONS) {
			// k counts the run of opposing discs. The run turns only if it ends on a disc of color
			// inside the board; running off the edge or into an empty cell turns nothing.
			int r = row + d[0], c = col + d[1], k = 0;
			while (r >= 0 && r < n && c >= 0 && c < n && b[r][c] == -color) {
				r += d[0];
				c += d[1];
				k++;
			}
			if (k > 0 && r >= 0 && r < n && c >= 0 && c < n && b[r][c] == color) {
				for (int i = 1; i <= k; i++) {
					b[row + i * d[0]][col + i * d[1]] = color;
					turned.add(new int[] { row + i * d[0], col + i * d[1] });
				}
			}
		}
		return turned;
	}

	static int[][] copy(int[][] b) {
		// Each row is cloned, so changing the copy never alters the original board.
		int[][] c = new int[b.length][];
		for (int i = 0; i < b.length; i++)
			c[i] = b[i].clone();
		return c;
	}

	public static ArrayList<int[]> legalMoves(int[][] b, int color) {
		ArrayList<int[]> moves = new ArrayList<int[]>();
		// Every cell is tried on a fresh copy without revolution, since legality depends only on
		// whether the first lines turn anything. An empty result means that side must pass.
		for (int r = 0; r < b.length; r++)
			for (int c = 0; c < b.length; c++)
				if (move(copy(b), r, c, color, false) > 0)
					moves.add(new int[] { r, c });
		return moves;
	}

	public static int count(int[][] b, int color) {
		int n = 0;
		for (int[] row : b)
			for (int disc : row)
				if (disc == color)
					n++;
		return n;
	}

	/**
	 * The CPU's move: beginner any legal move, novice the one that turns most discs, expert the one
	 * whose position, weighted for corners and edges, is best after the opponent's best reply.
	 */
	public static int[] chooseMove(int[][] b, int color, String level, boolean revolution, Random random) {
		// Returns null when the side has no legal move.
		ArrayList<int[]> moves = legalMoves(b, color);
		if (moves.isEmpty())
			return null;
		// Any level other than novice and expert, beginner included, plays a random legal move.
		if (!"novice".equals(level) && !"expert".equals(level))
			return moves.get(random.nextInt(moves.size()));
		int[] best = null;
		int bestScore = Integer.MIN_VALUE;
		for (int[] m : moves) {
			int[][] after = copy(b);
			// For novice the score is the number of discs turned, revolution included. Only a
			// strictly greater score replaces best, so a tie keeps the first move in row-major
			// order.
			int score = move(after, m[0], m[1], color, revolution);
			if ("expert".equals(level)) {
				// Expert assumes the opponent answers with the reply that leaves evaluate() lowest
				// for color.
				score = Integer.MAX_VALUE;
				for (int[] reply : legalMoves(after, -color)) {
					int[][] next = copy(after);
					move(next, reply[0], reply[1], -color, revolution);
					score = Math.min(score, evaluate(next, color));
				}
				// When the opponent has no reply, the position straight after the move is scored
				// instead.
				if (score == Integer.MAX_VALUE)
					score = evaluate(after, color);
			}
			if (score > bestScore) {
				bestScore = score;
				best = m;
			}
		}
		return best;
	}

	/** Corners weigh most, the squares that give a corner away least, edges more than the inside. */
	static int evaluate(int[][] b, int color) {
		int n = b.length, score = 0;
		for (int r = 0; r < n; r++)
			for (int c = 0; c < n; c++) {
				boolean rowEdge = r == 0 || r == n - 1, colEdge = c == 0 || c == n - 1;
				boolean rowNear = r <= 1 || r >= n - 2, colNear = c <= 1 || c >= n - 2;
				// On an 8x8 board, (0,0) weighs 100; (0,1) and (1,1) weigh -20, because the
				// near-corner test comes before the edge test; (0,3) weighs 10 and (3,3) weighs 1.
				int weight = rowEdge && colEdge ? 100 : rowNear && colNear ? -20 : rowEdge || colEdge ? 10 : 1;
				// Multiplying by disc times color adds the weight for this side's discs, subtracts
				// it for the opponent's, and adds nothing for empty cells.
				score += weight * b[r][c] * color;
			}
		return score;
	}

	void onCellTapped(int row, int col) {
		// The challenger cannot move until the match is accepted. Legality is checked on a copy,
		// so only legal moves are sent.
		if (ended || cpuThinking || player != playerColor || (online && gameToken == null)
				|| move(copy(board), row, col, player, revolution) == 0)
			return;
		// The move is sent before play(). Online, this queues gameMove on the single-thread SERVER
		// ahead of any gameScore that the ending game queues.
		if (bluetooth)
			TwoPlayer.mChat.write((row + "," + col).getBytes());
		if (online) {
			HashMap<String, String> parameters = gameParameters();
			parameters.put("game_move", row + "," + col);
			callServer("gameMove", parameters);
		}
		play(row, col);
	}

	/** Plays a move for the side to move; false when it is not legal. */
	boolean play(int row, int col) {
		// The board is copied before the move, so history holds the position the move started
		// from.
		int[][] before = copy(board);
		if (move(board, row, col, player, revolution) == 0)
			return false;
		history.add(before);
		movers.add(player);
		// The sound depends on which side moved.
		playSound(player == playerColor ? R.raw.player_acquisition : R.raw.cpu_acquisition);
		nextTurn();
		return true;
	}

	/** Hands the move to the other side; a side with no move passes, and with none for either the game ends. */
	void nextTurn() {
		// If the new side has no move, the toast names it, and player flips back so the other side
		// moves again.
		player = -player;
		if (legalMoves(board, player).isEmpty()) {
			if (legalMoves(board, -player).isEmpty()) {
				refresh();
				endGame();
				return;
			}
			Toast.makeText(this, (player == WHITE ? "White" : "Black") + " has no move and passes",
					Toast.LENGTH_SHORT).show();
			player = -player;
		}
		refresh();
		if (!bluetooth && !online && player != playerColor)
			cpuMove();
	}

	final Runnable cpuRunnable = new Runnable() {
		public void run() {
			// Uses board and player as they stand when the runnable runs, 600 ms after cpuMove().
			cpuThinking = false;
			progressCpu.setVisibility(View.INVISIBLE);
			int[] m = chooseMove(board, player, level, revolution, random);
			if (m != null)
				play(m[0], m[1]);
		}
	};

	void cpuMove() {
		cpuThinking = true;
		progressCpu.setVisibility(View.VISIBLE);
		handler.postDelayed(cpuRunnable, 600);
	}

	/** Against the CPU, takes back the player's last move and the CPU's replies after it. */
	void undo() {
		if (ended || online)
			return;
		if (bluetooth) {
			// Over Bluetooth only a request is sent; the peer's "undoyes" reply triggers
			// takeBack().
			undoRequested = true;
			TwoPlayer.mChat.write("requestUndo".getBytes());
			return;
		}
		// Example: movers [B, W, B, W] with this side black gives last = 2, so the board before
		// the second black move returns and both lists shrink to 2. If this side has not moved
		// yet, nothing happens.
		int last = movers.lastIndexOf(playerColor);
		if (last < 0)
			return;
		// The pending CPU move is removed, so it cannot play on the restored board.
		handler.removeCallbacks(cpuRunnable);
		cpuThinking = false;
		progressCpu.setVisibility(View.INVISIBLE);
		board = history.get(last);
		player = playerColor;
		history.subList(last, history.size()).clear();
		movers.subList(last, movers.size()).clear();
		refresh();
	}

	/** Takes back the last move, whoever made it. */
	void takeBack() {
		if (history.isEmpty())
			return;
		board = history.remove(history.size() - 1);
		// The side that made the taken-back move is the one to move again.
		player = movers.remove(movers.size() - 1);
		refresh();
	}

	void refresh() {
		adapter.notifyDataSetChanged();
		// Statistics is used here only to render the counts as digit images.
		Statistics digits = new Statistics();
		playerCount.setText(digits.getSpannedText(String.valueOf(count(board, playerColor))));
		cpuCount.setText(digits.getSpannedText(String.valueOf(count(board, -playerColor))));
	}

	void playSound(int resource) {
		try {
			if (prefSound)
				RingtoneManager.getRingtone(this,
						Uri.parse("android.resource://" + getPackageName() + "/" + resource)).play();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/** Shows the result, stores it, and offers a new Bluetooth match after it. */
	void endGame() {
		ended = true;
		int mine = count(board, playerColor), theirs = count(board, -playerColor);
		// A draw gives won 0 and lost 0, so 1 - won - lost records one draw.
		int won = mine > theirs ? 1 : 0, lost = mine < theirs ? 1 : 0;
		if (online) {
			HashMap<String, String> parameters = gameParameters();
			parameters.put("sender_score", String.valueOf(mine));
			parameters.put("receiver_score", String.valueOf(theirs));
			callServer("gameScore", parameters);
		}
		try {
			StatisticsSource source = new StatisticsSource(this);
			source.open();
			// CPU games are stored with their level; multiplayer games are stored with a null
			// level.
			source.addMatch(bluetooth || online ? "multiplayer" : "cpu", bluetooth || online ? null : level, won, lost,
					1 - won - lost);
			source.close();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		playSound(won == 1 ? R.raw.bugle_15 : lost == 1 ? R.raw.disappointed_16 : R.raw.pop_20);
		final String result = (won == 1 ? "You won " : lost == 1 ? "You lost " : "Draw ") + mine + " - " + theirs;
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.share_layout);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.end_game_text)).setText(result);
		((Button) dialog.findViewById(R.id.fb_share_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareOnFacebook(result + " at Reversi");
			}
		});
		((Button) dialog.findViewById(R.id.twitter_share_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Twitt(Board.this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET")
						.shareToTwitter(result + " at Reversi");
			}
		});
		((Button) dialog.findViewById(R.id.share_ok_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// After OK, a Bluetooth match offers a rematch and other modes close the screen.
				if (bluetooth)
					offerNewMatch();
				else
					finish();
			}
		});
		dialog.show();
	}

	/** Posts the result to the signed-in user's feed, signing in first when there is no token. */
	void shareOnFacebook(final String message) {
		// The client is created on first use. Its token comes from the stored preference when it
		// has none, and when that is empty too the user signs in and the method runs again.
		if (MainScreen.facebook == null)
			MainScreen.facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		if (MainScreen.facebook.getAccessToken() == null)
			MainScreen.facebook.setAccessToken(PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", null));
		if (MainScreen.facebook.getAccessToken() == null) {
			MainScreen.facebook.authorize(this, new String[] { "publish_actions" }, -1, new Facebook.DialogListener() {
				public void onComplete(Bundle values) {
					shareOnFacebook(message);
				}

				public void onFacebookError(FacebookError e) {
					Toast.makeText(Board.this, "Facebook sign-in failed", Toast.LENGTH_SHORT).show();
				}

				public void onError(DialogError e) {
					Toast.makeText(Board.this, "Facebook sign-in failed", Toast.LENGTH_SHORT).show();
				}

				public void onCancel() {
				}
			});
			return;
		}
		final Bundle post = Utils.getFacebookBundle();
		post.putString("message", message);
		// The post runs off the UI thread because it is a network call; its result is shown with
		// runOnUiThread.
		new Thread() {
			public void run() {
				String answer = "Posted on Facebook";
				try {
					MainScreen.facebook.request("me/feed", post, "POST");
				} catch (Exception e) {
					Logger.logException(TAG, e);
					answer = "Posting on Facebook failed";
				}
				final String text = answer;
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Board.this, text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	void offerNewMatch() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Play again? Select your piece color.");
		builder.setCancelable(false);
		builder.setPositiveButton("White", new StartMatchPos8Board());
		builder.setNeutralButton("Black", new StartMatchNeg8Board());
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// "No" runs NoMatchListener and then closes this screen.
				new NoMatchListener().onClick(dialog, which);
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * The side that chose the colour (TwoPlayer.gridsize 0) sends its requirement and startmatch;
	 * the invited side has its size already. The service's messages come here while the match lives.
	 */
	void startBluetoothMatch() {
		if (TwoPlayer.gridsize == 0) {
			// The chooser sends two frames, for example "white8start" and then "startmatch".
			TwoPlayer.mChat.write(((playerColor == WHITE ? "white" : "black") + GRIDSIZE + "start").getBytes());
			TwoPlayer.mChat.write("startmatch".getBytes());
		}
		// Reset, so a later Board sends its own start unless TwoPlayer sets gridsize again.
		TwoPlayer.gridsize = 0;
		// Every "row,col" of this grid is added once; the handler treats any received string found
		// here as a move.
		for (int i = 0; i < GRIDSIZE; i++)
			for (int j = 0; j < GRIDSIZE; j++)
				if (!TwoPlayer.indexesArrayList.contains(i + "," + j))
					TwoPlayer.indexesArrayList.add(i + "," + j);
		// On a rematch the previous Board is skipped, so onDestroy restores the screen from before
		// the first match.
		previousActivity = TwoPlayer.localActivity instanceof Board ? ((Board) TwoPlayer.localActivity).previousActivity
				: TwoPlayer.localActivity;
		TwoPlayer.localActivity = this;
		// The service's messages now come here until onDestroy returns them to TwoPlayer.mHandler.
		TwoPlayer.mChat.setHandler(bluetoothHandler);
		firstName = TwoPlayer.opponentName;
		Toast.makeText(this, "Match with " + firstName, Toast.LENGTH_SHORT).show();
	}

	final Handler bluetoothHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == TwoPlayer.MESSAGE_READ) {
					// Only the first arg1 bytes are decoded, which is the frame length.
					String command = new String((byte[]) msg.obj, 0, msg.arg1);
					if (TwoPlayer.indexesArrayList.contains(command)) {
						String[] cell = command.split(",");
						// A move arriving on this side's turn is dropped, and play() rejects an
						// illegal one.
						if (player != playerColor)
							play(Integer.parseInt(cell[0]), Integer.parseInt(cell[1]));
						return;
					} else if (command.equals("undoyes")) {
						// The last move is taken back whichever side asked.
						takeBack();
						if (!undoRequested)
							return;
						undoRequested = false;
					} else if (command.equals("undono")) {
						undoRequested = false;
					} else if (command.equals("nomatch")) {
						// The peer declined a rematch.
						finish();
						return;
					}
				} else if (msg.what == TwoPlayer.MESSAGE_STATE_CHANGE && msg.arg1 != BluetoothChatService.STATE_CONNECTED
						&& !ended) {
					// ended is set first, so only the first non-connected state change shows the
					// toast and finishes.
					ended = true;
					Toast.makeText(Board.this, "The connection was lost. The match has ended.", Toast.LENGTH_LONG).show();
					finish();
				}
				// Moves and handled undo answers have already returned; everything else also
				// reaches TwoPlayer.mHandler.
				TwoPlayer.mHandler.handleMessage(msg);
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
	};

	/** The challenger waits for the answer; moves and the answer come as broadcasts from the pushes. */
	void startOnlineMatch() {
		try {
			TwoPlayerHelper helper = new TwoPlayerHelper(this);
			helper.open();
			// Column 0 of the friend's row is taken as the first name; any failure falls back to
			// "Your friend".
			Cursor friend = helper.getFrienData(receiverFacebookID);
			helper.close();
			firstName = friend.getString(0);
		} catch (Exception e) {
			firstName = "Your friend";
			Logger.logException(TAG, e);
		}
		// Only the challenger, who has no token yet, waits; cancelling the wait closes the screen.
		if (gameToken == null) {
			multiplayerProgressDialog = new ProgressDialog(this);
			multiplayerProgressDialog.setMessage("Waiting for " + firstName + " to accept your request...");
			multiplayerProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			multiplayerProgressDialog.show();
		}
		// Both actions go to onlineReceiver, which onDestroy unregisters.
		IntentFilter filter = new IntentFilter("com.priteren.reversi.GameMove");
		filter.addAction("com.priteren.reversi.RequestApproved");
		registerReceiver(onlineReceiver, filter);
	}

	final BroadcastReceiver onlineReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The approval supplies the token, game id and the opponent's device id that
				// gameParameters() sends.
				if ("com.priteren.reversi.RequestApproved".equals(intent.getAction())) {
					gameToken = intent.getStringExtra("token");
					gameID = intent.getStringExtra("game_id");
					receiverUDID = intent.getStringExtra("sender_udid_id");
					if (multiplayerProgressDialog != null && multiplayerProgressDialog.isShowing())
						multiplayerProgressDialog.dismiss();
				} else if (gameToken != null && player != playerColor) {
					// Moves count only after the match has started and while it is the opponent's
					// turn; the string is "row,col".
					String[] cell = intent.getStringExtra("game_move").split(",");
					play(Integer.parseInt(cell[0]), Integer.parseInt(cell[1]));
				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
	};

	HashMap<String, String> gameParameters() {
		// sender_fb_id comes from the stored preference and may be null.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("token", gameToken);
		parameters.put("game_id", gameID);
		parameters.put("sender_fb_id", PreferenceManager.getDefaultSharedPreferences(this).getString("user_fb_id", null));
		parameters.put("receiver_fb_id", receiverFacebookID);
		parameters.put("sender_udid_id", HttpConnection.UDID_VALUE);
		parameters.put("receiver_udid_id", receiverUDID);
		return parameters;
	}

	void callServer(final String method, final HashMap<String, String> parameters) {
		SERVER.execute(new Runnable() {
			public void run() {
				// Any method name other than gameMove and gameScore sends a terminate.
				HttpConnection connection = new HttpConnection();
				if (method.equals("gameMove"))
					connection.sendGameMove(parameters);
				else if (method.equals("gameScore"))
					connection.sendGameScore(parameters);
				else
					connection.sendGameTerminate(parameters);
			}
		});
	}

	/** Ends the online match on the UI thread: terminated by the opponent, or the request denied. */
	public static void multiplayerMatchTerminated(boolean terminated) {
		// Static, so the server push can end the match without a Board reference; ended is set
		// first, so onDestroy sends no gameTerminate back.
		if (localActivity instanceof Board)
			((Board) localActivity).ended = true;
		if (localActivity != null)
			localActivity.runOnUiThread(new MatchEndedRunnable(terminated));
	}

	public String getGameToken() {
		return gameToken;
	}

	public String getGameID() {
		return gameID;
	}

	public String getReceiverFacebookID() {
		return receiverFacebookID;
	}

	public String getReceiverUDID() {
		return receiverUDID;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			AdViewController.addAdview(this, linear);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			AdViewController.removeView(linear);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending CPU move must not run after the screen is gone.
		handler.removeCallbacks(cpuRunnable);
		if (localActivity == this)
			localActivity = null;
		if (online) {
			unregisterReceiver(onlineReceiver);
			if (!ended && gameToken != null) // quitting ends the match for the opponent too
				callServer("gameTerminate", gameParameters());
		}
		// Only a Board that still owns the link hands it back, so a newer Board that has taken
		// over is left alone.
		if (bluetooth && TwoPlayer.localActivity == this) {
			TwoPlayer.localActivity = previousActivity;
			TwoPlayer.mChat.setHandler(TwoPlayer.mHandler);
		}
	}
}
