/*
 * Drives the app through Robolectric the way a user would. A start-screen button is clicked, the
 * intent caught by CatchStartedActivity builds PlayingActivity, and play stores the view, preview
 * and field that the other helpers read. The piece falls off the main thread, so waitFor polls
 * while idling the main looper, and halt stops the fall before the test changes or reads cells.
 * Sounds are observed through the ShadowMediaPlayer create listener, which adds to the shared
 * players list.
 */
package com.cyvidex.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrotor.games.netblocks.piece.Shape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each thing the game does, played from the start screen, with the activities joined as the app
 * joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CatchStartedActivity.class)
public class GameTest {

	/**
	 * One empty 15-cell row as cells prints it. Tests strip it so a piece compares equal whatever
	 * row it sits in.
	 */
	private static final String EMPTY_ROW = "...............\n";

	/**
	 * sounds iterates while holding this list's own lock, which is how a synchronizedList must be
	 * iterated.
	 */
	private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
	private Netblocks startScreen;
	private ActivityController<PlayingActivity> game;
	private PlayingView view;
	private PlayingField field;
	private PreviewView preview;

	@Before
	public void openStartScreen() {
		// Gives every source a 100 ms length and no preparation delay, so any raw resource can be
		// played without being registered.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Records each created player so sounds can list the resource ids that were played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		startScreen = Robolectric.buildActivity(Netblocks.class).setup().get();
	}

	/**
	 * Only useful after a click that starts an activity; otherwise it returns the intent caught
	 * earlier.
	 */
	private Intent click(int buttonId) {
		startScreen.findViewById(buttonId).performClick();
		return CatchStartedActivity.started;
	}

	/** Opens the game with the intent; focus lets the pieces fall. */
	private void play(Intent intent, boolean focus) {
		game = Robolectric.buildActivity(PlayingActivity.class, intent).setup();
		// Assumes the content view's first child is PlayingView, with the preview at child 1 and
		// the field at child 2.
		view = (PlayingView) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
		preview = (PreviewView) view.getChildAt(1);
		field = (PlayingField) view.getChildAt(2);
		if (focus) {
			game.windowFocusChanged(true);
		}
	}

	/** Starts a new game, waits for its first piece and stops the fall there. */
	private void startGame() {
		play(click(R.id.button_start_game), true);
		// Waits until the first piece shows anywhere on the field.
		waitFor(() -> cells(1, 15).contains("#"));
		halt();
	}

	private void halt() {
		// Movement is ended before the lock is taken, so no new move can start after the wait.
		view.endPieceMovement();
		synchronized (field) {
			// Waits for a move that is under way.
		}
	}

	private static void waitFor(BooleanSupplier condition) {
		// Polls at most 500 times with 10 ms sleeps, about five seconds, running queued
		// main-thread work each time.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			sleep(10);
		}
		ShadowLooper.idleMainLooper();
		// One last idle and check, so a timeout fails the test instead of passing silently.
		assertTrue(condition.getAsBoolean());
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Rows fromY..toY of the field, '#' for a filled cell. */
	private String cells(int fromY, int toY) {
		StringBuilder picture = new StringBuilder();
		for (int y = fromY; y <= toY; y++) {
			for (int x = 1; x <= 15; x++) {
				// Field coordinates run from 1 to 15. For example, cells(1, 2) returns two
				// 16-character lines.
				picture.append(field.getCell(x, y) == null ? '.' : '#');
			}
			picture.append('\n');
		}
		return picture.toString();
	}

	/** Leftmost column and top row of the filled cells. */
	private int[] corner() {
		// Newlines are removed so index i maps to x = i % 15 + 1 and y = i / 15 + 1; index 20
		// gives x 6, y 2.
		String picture = cells(1, 15).replace("\n", "");
		int first = picture.indexOf('#');
		int left = 15;
		// Starts at the first '#' because every earlier cell is empty.
		for (int i = first; i < picture.length(); i++) {
			if (picture.charAt(i) == '#') {
				left = Math.min(left, i % 15 + 1);
			}
		}
		// The scan is row by row, so the first '#' lies in the top filled row.
		return new int[] {left, first / 15 + 1};
	}

	private void fill(int x, int y) {
		// Each cell gets a new square shape; the helpers only test cells for null.
		field.setCell(ShapeFactory.getInstance().buildSquare(), x, y);
	}

	private void fillRows(int fromY, int toY) {
		for (int y = fromY; y <= toY; y++) {
			for (int x = 1; x <= 15; x++) {
				fill(x, y);
			}
		}
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap() {
		// Touches 10 px inside the field's top-left corner.
		touch(MotionEvent.ACTION_DOWN, field.getLeft() + 10, field.getTop() + 10);
		touch(MotionEvent.ACTION_UP, field.getLeft() + 10, field.getTop() + 10);
	}

	/** Drags across the field by the given number of cells. */
	private void drag(float cellsX, float cellsY) {
		// With a 300 px wide field a cell is 20 px, so drag(-1, 0) moves the finger 20 px left.
		float cell = field.getWidth() / 15f;
		float x = field.getLeft() + 7 * cell;
		float y = field.getTop() + 7 * cell;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + cellsX * cell, y + cellsY * cell);
		touch(MotionEvent.ACTION_UP, x + cellsX * cell, y + cellsY * cell);
	}

	private String scoreboard() {
		// Runs queued work first so the labels show the latest values.
		ShadowLooper.idleMainLooper();
		// Gives level, rows and score; a new game reads "1 0 0".
		return text(R.id.level_value) + " " + text(R.id.rows_solved_value) + " " + text(R.id.score_value);
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private List<Integer> sounds() {
		List<Integer> ids = new ArrayList<>();
		synchronized (players) {
			for (ShadowMediaPlayer player : players) {
				ids.add(player.getSourceResId());
			}
		}
		return ids;
	}

	@Test
	public void howToPlayButtonShowsTheHelp() {
		HowToPlayActivity help = Robolectric.buildActivity(HowToPlayActivity.class,
				click(R.id.button_how_to_play)).setup().get();
		ViewGroup page = help.findViewById(R.id.howtoplay);
		// The help text sits in the page's second child.
		assertEquals(help.getString(R.string.howtoplay_help),
				((TextView) page.getChildAt(1)).getText().toString());
	}

	@Test
	public void startOpensANewGame() {
		startGame();
		assertTrue(cells(1, 2).contains("#"));
		assertTrue(cells(3, 15).indexOf('#') < 0);
		assertTrue(preview.getShape() != null);
		assertEquals("1 0 0", scoreboard());
	}

	@Test
	public void dragMovesThePieceOneCellPerCellWidth() {
		startGame();
		int[] start = corner();
		drag(-1, 0);
		assertEquals(start[0] - 1, corner()[0]);
		// Moving 2 right after 1 left leaves the piece one column right of where it started.
		drag(2, 0);
		assertEquals(start[0] + 1, corner()[0]);
		drag(0, 1);
		assertEquals(start[1] + 1, corner()[1]);
		// A drag far past the wall stops the piece at column 1, and a further left drag leaves it
		// there.
		drag(-20, 0);
		assertEquals(1, corner()[0]);
		drag(-1, 0);
		assertEquals(1, corner()[0]);
	}

	@Test
	public void dropSendsThePieceOntoThePiecesBelow() {
		startGame();
		// With rows 13 to 15 full, the dropped piece must rest with its bottom in row 12.
		fillRows(13, 15);
		String piece = cells(1, 2).replace(EMPTY_ROW, "");
		view.findViewById(R.id.button_drop).performClick();
		assertEquals(piece, cells(1, 12).replace(EMPTY_ROW, ""));
		assertFalse(EMPTY_ROW.equals(cells(12, 12)));
	}

	@Test
	public void fullRowsClearForScoreRowsAndLevel() {
		startGame();
		// Five full rows. After the drop, the fall freezes the piece and clears them, and the
		// scoreboard shows level 2, 5 rows and 10000 points.
		fillRows(11, 15);
		view.findViewById(R.id.button_drop).performClick();
		String above = cells(1, 10);
		view.startPieceMovement();
		waitFor(() -> "2 5 10000".equals(scoreboard()));
		halt();
		// Rows 1 to 10 move down by the five cleared rows to rows 6 to 15.
		assertEquals(above, cells(6, 15));
		game.pause();
		// Pausing saves the game to the activity's preferences, including the fall delay of 800
		// reached at level 2.
		assertEquals(800, game.get().getPreferences(0).getLong("CurrentMovementDelay", 0));
	}

	@Test
	public void gameEndsWhenANewPieceCannotBePlaced() {
		startGame();
		// Fills columns 2 to 15 and leaves column 1 empty, so no row is full and nothing clears;
		// the next piece then has no room.
		for (int y = 1; y <= 15; y++) {
			for (int x = 2; x <= 15; x++) {
				if (field.getCell(x, y) == null) {
					fill(x, y);
				}
			}
		}
		view.startPieceMovement();
		waitFor(() -> sounds().contains(R.raw.uhoh));
		String over = cells(1, 15);
		// After the game is lost, the field stays the same and uhoh is played only once.
		sleep(1300);		// the fall would have run again by now
		assertEquals(over, cells(1, 15));
		assertEquals(1, Collections.frequency(sounds(), R.raw.uhoh));
	}

	@Test
	public void resumeBringsBackTheLeftGame() {
		startGame();
		// One full row clears to score 1000. A second drop then leaves a settled field and a known
		// next shape before the pause saves them.
		fillRows(15, 15);
		view.findViewById(R.id.button_drop).performClick();
		view.startPieceMovement();
		waitFor(() -> "1 1 1000".equals(scoreboard()));
		halt();
		view.findViewById(R.id.button_drop).performClick();
		String left = cells(1, 15);
		Shape next = preview.getShape();
		game.pause();

		// Opened without focus so nothing falls before the restored field is compared.
		play(click(R.id.button_resume_game), false);
		assertEquals(left, cells(1, 15));
		assertEquals(next, preview.getShape());
		assertEquals("1 1 1000", scoreboard());
		game.windowFocusChanged(true);
		waitFor(() -> cells(1, 2).contains("#"));
		halt();
		// Each row is 16 characters, so substring(32) skips rows 1 and 2, where the new piece
		// appears.
		assertEquals(left.substring(32), cells(3, 15));
	}

	@Test
	public void soundFollowsTheCheckbox() {
		startGame();
		drag(-1, 0);
		// The unmuted game plays these three sounds once the piece has been dragged.
		waitFor(() -> sounds().containsAll(Arrays.asList(R.raw.doublebeep, R.raw.dinkdink, R.raw.plick)));
		players.clear();

		((CheckBox) startScreen.findViewById(R.id.checkbox_sound_effects)).setChecked(false);
		startGame();
		// Unchecking the box makes Start pass the muted flag.
		assertTrue(CatchStartedActivity.started.getBooleanExtra(PlayingActivity.MUTED_KEY, false));
		drag(-1, 0);
		// The player works through sounds in order, so once this one is made every earlier one is.
		new SoundEffectsPlayer(startScreen).lostGame();
		waitFor(() -> sounds().contains(R.raw.uhoh));
		// Only uhoh was created, so the muted game made no sound.
		assertEquals(Arrays.asList(R.raw.uhoh), sounds());
	}

	@Test
	public void tapRotatesThePieceUnlessItWouldHitAPiece() {
		startGame();
		// Clears the field and places an L at the top, covering columns 6 to 8 of row 1 and column
		// 6 of row 2.
		field.reset();
		field.addShape(ShapeFactory.getInstance().buildL());
		assertEquals(".....###.......\n.....#.........\n...............\n", cells(1, 3));
		tap();
		assertEquals(".....##........\n......#........\n......#........\n", cells(1, 3));
		fill(8, 2);
		// With (8, 2) filled, the next turn would hit that cell, so the tap leaves the piece as it
		// was.
		tap();
		assertEquals(".....##........\n......##.......\n......#........\n", cells(1, 3));
	}
}
