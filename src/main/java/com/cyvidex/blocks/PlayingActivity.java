package com.cyvidex.blocks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.wooboo.adlib_android.ImpressionAdView;

/**
 * The main game window.
 */
public class PlayingActivity extends Activity {
	
	private static final String LOG_TAG = "PlayingActivity";
	
	public static final String GAME_ID_KEY = "GameId";				// Unique identifier for a specific game
	public static final String MUTED_KEY = "Muted";
	
	private PlayingView playingView;
	private SoundEffectsPlayer soundEffects;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Must precede setContentView, which happens at the end of this method.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.soundEffects = new SoundEffectsPlayer(this);
        playingView = new PlayingView(this, this.soundEffects, 15);
        
        ImpressionAdView.show(this, 
        		"YOUR_WOOBOO_PUBLISHER_ID",
				playingView,
				0,
				25,
				-1,
				false, 
				30);
        setContentView(playingView);
	}

	/* (non-Javadoc)
	 * Called when a new intent is delivered to this activity; onResume is called afterwards.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Without this, getIntent keeps returning the launching intent, and onResume and onPause
		// would use its stale game id and mute flag.
		this.setIntent(intent);		// Allow onResume to find it if it gets called
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stop moving pieces down automatically
		Log.v(LOG_TAG, "Stopped piece movement (we have paused)");
		// Movement is stopped before the field is written out, so the saved state is taken from a
		// halted game.
		this.playingView.endPieceMovement();
		// Persist the current playing field in the activity preferences
		SharedPreferences.Editor state = this.getPreferences(Context.MODE_PRIVATE).edit();
		this.playingView.saveState(state);
		
		// Remember which game was saved, so a later resume can tell whether
		// a new game was requested.
		state.putString(GAME_ID_KEY, this.getIntent().getStringExtra(GAME_ID_KEY));
				
		// commit writes synchronously, so the state is stored before onPause returns.
		state.commit();				// Persist immediately
	}

	/* (non-Javadoc)
	 * Applies the mute setting of the current Intent and either starts a new game
	 * or restores the previous one.
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = this.getIntent();
		Log.v(LOG_TAG, "Resuming. Current intent is " + intent);
		
		// Are we muted or not
		boolean muted = intent.getBooleanExtra(MUTED_KEY, false);
		if (muted) {
			this.soundEffects.mute();
		} else {
			this.soundEffects.unMute();
		}

		// Are we playing a new game or should we resume an existing one
		// if it is the same game (id) then resume, otherwise start a new game
		String intentGameId = intent.getStringExtra(GAME_ID_KEY);
		// A missing or empty id, or the id already saved, restores; any other id resets. Example:
		// Start sends a new UUID, which resets. After a pause that UUID is saved, so later resumes
		// with the same intent restore instead of resetting again.
		if ((intentGameId == null) || (intentGameId.length() <= 0) || 
				(intentGameId.equals(this.getPreferences(Context.MODE_PRIVATE).getString(GAME_ID_KEY, "")))) {
			// resume the previous game
			Log.i(LOG_TAG, "Resume game requested, restoring previous game.");
			this.playingView.restoreState(this.getPreferences(MODE_PRIVATE));
		} else {
			// Start up a new game
			Log.v(LOG_TAG, "New Game requested, state reset.");
			this.playingView.resetGame();			
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Release resources
		if (this.playingView != null) {
			this.playingView.destroy();
		}
		
		ImpressionAdView.close();
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Automatic dropping follows window focus, so windows on top also halt it; onPause stops
		// it as well.
		if (hasFocus) {
			// Start moving pieces down automatically - have gone back to this activity!
			Log.v(LOG_TAG, "Restarted piece movement (now have focus)");
			this.playingView.startPieceMovement();
		} else {
			// Stop moving pieces down automatically - have left this activity!
			Log.v(LOG_TAG, "Ended piece movement (lost focus)");
			this.playingView.endPieceMovement();			
		}
	}
}
