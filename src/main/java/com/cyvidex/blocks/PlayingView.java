package com.cyvidex.blocks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotor.games.netblocks.piece.Shape;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Responsible for moving the current shape of the {@link PlayingField} forward at constant time
 * intervals based on the current level.
 */
public class PlayingView extends LinearLayout {

	/**
	 * Tag used by the state save and restore methods; the movement methods log under their own
	 * tags.
	 */
	private static final String LOG_TAG = "PlayingView";

	/** The initial move delay for a new game when level is 1 */
	private static final int initialMovementDelay = 1000;

	/** The factor applied to the movement delay each time a new level is reached */
	private static final float perLevelMovementMultiplier = .80f;

	/** The number of rows each level takes to complete */
	private static final int rowsPerLevel = 5;

	private transient SoundEffectsPlayer soundEffects;
	private transient GestureDetector gestureDetector;

	/** The current score */
	private int currentScore;

	/** The current level */
	private int currentLevel;

	/** How many rows in total you have solved this game */
	private int solvedRows;

	/** The current rate of movement (the number of milliseconds between each row drop) */
	private long currentMovementDelay;

	/** Timer used for the piece movement */
	private transient Timer moveTimer;

	/** Reference to the current view where the tetra blocks live */
	private PlayingField playingField;

	/** Reference to the view that is used for the block preview */
	private PreviewView preview;

	private boolean initialized;

	/**
	 * Constructs a new {@link android.view.View} holding the scoreboard, the shape preview, the
	 * playing field and the controls.
	 *
	 * @param context The current context
	 */
	public PlayingView(final Context context, final SoundEffectsPlayer soundEffectsPlayer,
	                  @SuppressWarnings("SameParameterValue") final int fieldSizeInCells) {
		super(context);
		this.soundEffects = soundEffectsPlayer;

		// Initialize our content views
		removeAllViews();
		setOrientation(VERTICAL);
		inflate(context, R.layout.scoreboard_horizontal, this);

		preview = new PreviewView(context, 4, 2);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 50);
		p.gravity = Gravity.CENTER;
		this.addView(preview, p);

		p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		p.gravity = Gravity.CENTER;
		playingField = new PlayingField(context, fieldSizeInCells, fieldSizeInCells);
		this.addView(playingField, p);

		inflate(context, R.layout.playingview_controls, this);

		Button dropButton = (Button) findViewById(R.id.button_drop);
		dropButton.setBackgroundColor(Color.TRANSPARENT);
		dropButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playingField.dropCurrentShape();
			}
		});
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Created on first touch, so the listener receives the playing field built in the
		// constructor.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(new GestureMovementListener(soundEffects,
					playingField));
		}
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Resets the game, the playing view is stopped, reset with new shapes and level reset.
	 */
	public synchronized void resetGame() {
		playingField.reset();

		currentScore = 0;
		currentLevel = 1;
		solvedRows = 0;
		currentMovementDelay = initialMovementDelay;

		refreshDashboard();
		// A reset leaves the game paused; the caller must call startPieceMovement to begin
		// dropping pieces.
		endPieceMovement();
		// Set last, and it gates both startPieceMovement and saveState.
		initialized = true;
	}

	/**
	 * Starts the current piece movement thread. The current set {@link #currentMovementDelay} is
	 * used for execution rate.
	 */
	public synchronized void startPieceMovement() {
		// Starting requires a prior resetGame or restoreState; a null moveTimer makes repeated
		// calls a no-op.
		if (!initialized) {
			Log.w("PlayingField", "View has not yet been initialized, cannot start piece movement.");
		} else if (moveTimer == null) {
			Log.v("PlayingField", "Started piece movement with current delay "
					+ currentMovementDelay);
			moveTimer = new Timer("Playing field movement timer");
			// The first move runs at once. The rate is fixed when scheduled, so a changed
			// currentMovementDelay only takes effect after the timer is replaced.
			moveTimer.scheduleAtFixedRate(new MovePieceTimerTask(), 0, currentMovementDelay);
			soundEffects.startLevel();
		}
	}

	/**
	 * Ends any current timer tasks, this both stops the current movement (pauses the game) as well
	 * as completely removing the timer from memory (kills the game).
	 */
	public synchronized void endPieceMovement() {
		if (moveTimer != null) {
			Log.v("PlayingField", "Stopped piece movement");
			moveTimer.cancel();
			moveTimer = null;
		}
	}

	/**
	 * Passes the current preview Shape to the playing field and rotates through the
	 * current->preview->next block
	 * 
	 * @return True if the shape was moved into the play area successfully, otherwise false on
	 *         failure (usually GAME OVER)
	 */
	private boolean rotatePreviewShapeToField() {
		// Locks are taken playingField first, then preview. The timer task already holds
		// playingField, so this re-entry does not block.
		synchronized (playingField) {
			synchronized (preview) {
				// The landed piece must be frozen before rows are checked, or its cells would not
				// count toward a solved row.
				playingField.freezeCurrentShape();
				newlySolvedRows(playingField.findSolvedRows());

				Shape pointer = preview.getShape();
				// The preview is empty for the first piece of a game.
				if (pointer == null) {
					pointer = ShapeFactory.getInstance().buildRandomShape();
				}

				// The next shape is built before adding the current one. If addShape fails, it is
				// dropped and the preview keeps its shape.
				Shape nextShape = ShapeFactory.getInstance().buildRandomShape();
				if (playingField.addShape(pointer)) {
					preview.setShape(nextShape);
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Calculates the new score, level, and movement rate based on new rows solved
	 * 
	 * @param newRows The number of newly solved rows
	 */
	private synchronized void newlySolvedRows(final int newRows) {
		if (newRows > 0) {
			solvedRows += newRows;
			soundEffects.solvedRow();
			Log.i("NewlySolvedRows", "Solved " + solvedRows);
			// The level is one more than the number of completed blocks of five rows. For example,
			// 12 solved rows gives level 3.
			int level = (solvedRows / rowsPerLevel) + 1;

			// A new level
			if (currentLevel < level) {
				currentLevel = level;
				// The long is truncated after each multiply: 1000, 800, 640, 512, 409, 327. The
				// delay shrinks once per call, however many levels were gained.
				currentMovementDelay *= perLevelMovementMultiplier;
				// The timer must be replaced because a fixed-rate timer keeps its original period.
				// startPieceMovement also plays the level-start sound.
				endPieceMovement();
				startPieceMovement();
			}

			int baseScore = 1000; // 1000 points per row, multiplied by the level
			// The level is raised before scoring, so rows that complete a level score at the new
			// level. For example, 2 rows at level 3 gives 6000.
			currentScore += (newRows * baseScore * currentLevel);

			refreshDashboard();
		}
	}

	/**
	 * Updates the score, level and rows solved with the current values
	 */
	private synchronized void refreshDashboard() {
		updateTextView(R.id.score_value, currentScore);
		updateTextView(R.id.level_value, currentLevel);
		updateTextView(R.id.rows_solved_value, solvedRows);
	}

	private void updateTextView(final int resourceId, final int value) {
		final TextView textView = (TextView) findViewById(resourceId);
		// Posted to the view's thread because this runs on the movement timer thread as well as
		// the UI thread.
		textView.post(new Runnable() {
			@Override
			public void run() {
				textView.setText(String.valueOf(value));
			}

		});
	}

	public void destroy() {
		endPieceMovement();
	}

	public boolean hasRestorableState(SharedPreferences savedInstanceState) {
		if (savedInstanceState == null
				|| !savedInstanceState.getBoolean(INITIALIZED_KEY, false)) {
			Log.w(LOG_TAG, "No state, or state not initialized.");
		} else if (savedInstanceState.getInt(FORMAT_KEY, 0) != formatVersion) {
			Log.v(LOG_TAG, "Persisted data format is not our current version, ignoring.");
		} else {
			return true;
		}

		return false;
	}

	/**
	 * Restores the state saved by {@link #saveState(android.content.SharedPreferences.Editor)}
	 */
	public synchronized void restoreState(SharedPreferences state) {
		// Reset first, so a missing or unusable state still leaves a new, paused game.
		resetGame();

		if (hasRestorableState(state)) {
			currentMovementDelay = state.getLong(CURRENT_MOVEMENT_DELAY_KEY, 0);
			solvedRows = state.getInt(SOLVED_ROWS_KEY, 0);
			currentScore = state.getInt(CURRENT_SCORE_KEY, 0);
			currentLevel = state.getInt(CURRENT_LEVEL_KEY, 0);

			playingField.restoreState(state);
			preview.restoreState(state);

			Log.i(LOG_TAG, "Loaded score and level information (movement delay "
					+ currentMovementDelay + ", solved Rows " + solvedRows + ", current score "
					+ currentScore + ", current level " + currentLevel);

			refreshDashboard();
			// Movement resumes only if the timer was running when the state was saved.
			if (state.getBoolean(CURRENTLY_RUNNING_KEY, false)) {
				startPieceMovement();
			}
		}
	}

	/**
	 * Saves the state of this view to the given editor
	 */
	public synchronized void saveState(SharedPreferences.Editor savedInstanceState) {
		if (!initialized) {
			Log.v(LOG_TAG, "No state to save (not yet initialized)");
		} else {
			savedInstanceState.putLong(CURRENT_MOVEMENT_DELAY_KEY, currentMovementDelay);
			savedInstanceState.putInt(SOLVED_ROWS_KEY, solvedRows);
			savedInstanceState.putInt(CURRENT_SCORE_KEY, currentScore);
			savedInstanceState.putInt(CURRENT_LEVEL_KEY, currentLevel);
			playingField.saveState(savedInstanceState);
			preview.saveState(savedInstanceState);

			// The running flag is only written when true; an absent key reads as false on restore.
			if (moveTimer != null) {
				savedInstanceState.putBoolean(CURRENTLY_RUNNING_KEY, true);
			}

			savedInstanceState.putBoolean(INITIALIZED_KEY, true);
			savedInstanceState.putInt(FORMAT_KEY, formatVersion);
			Log.i(LOG_TAG, "Persisted current score and level information");
		}
	}

	private static final String CURRENT_MOVEMENT_DELAY_KEY = "CurrentMovementDelay";
	private static final String SOLVED_ROWS_KEY = "SolvedRows";
	private static final String CURRENT_SCORE_KEY = "CurrentScore";
	private static final String CURRENT_LEVEL_KEY = "CurrentLevel";
	private static final String CURRENTLY_RUNNING_KEY = "CurrentlyRunning";
	private static final String INITIALIZED_KEY = "Initialized";
	private static final String FORMAT_KEY = "SerializedFormat";
	/**
	 * Raise this whenever the saved keys or their encoding change, so older saves are ignored.
	 */
	private static final int formatVersion = 3;

	/**
	 * TimerTask used to move the current piece down at fixed intervals, this is used in the
	 * game field paint methods to reflect the current piece's position
	 */
	private class MovePieceTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread. Holding playingField keeps the move, freeze and spawn
			// steps from interleaving with other users of the field. This view is locked first, as
			// its own synchronized methods do before they reach the field, so the two never deadlock.
			synchronized (PlayingView.this) {
			synchronized (playingField) {
				// Attempt to move the current piece down by 1 block
				if (!playingField.moveCurrentShape(PlayingField.MoveDirection.DOWN)) {
					// We can't move the current pointer (we are hitting a wall
					// or another block)
					// Keep the piece where it is, turn it into a frozen sprite,
					// and request a new one
					Log.i("MovePiece", "Could not move piece (it clipped), "
							+ "adding new shape and attempting to find all solved rows.");
					if (rotatePreviewShapeToField()) {
						// There is a new shape to move, play that noise
						soundEffects.newBlock();
					} else {
						// Game over, kill the timer task
						endPieceMovement();
						soundEffects.lostGame();
					}
				} else {
					// Play the note
					Log.d("MovePiece", "Successfully moved piece down");
					soundEffects.timedMoveBlock();
				}
			}
			}
		}
	}
}
