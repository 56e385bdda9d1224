package com.cyvidex.blocks;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoundEffectsPlayer {

	private static final String LOG_TAG = SoundEffectsPlayer.class.getSimpleName();
	/**
	 * Atomic because mute is toggled from the UI while sounds are requested from the movement
	 * timer thread.
	 */
	private final AtomicBoolean muted = new AtomicBoolean(false);
	private final Context context;

	public SoundEffectsPlayer(final Context context) {
		this.context = context;
	}

	public void mute() {
		muted.set(true);
	}

	public void unMute() {
		muted.set(false);
	}

	/**
	 * Notifies the sound effects played when a tetra shape has successfully
	 * moved left or right.
	 */
	public void moveBlockSuccess() {
		playSoundEffect(R.raw.plick);
	}

	/**
	 * Notifies the sound effects played when the timed drop occurs
	 */
	public void timedMoveBlock() {
		playSoundEffect(R.raw.synthdr);
	}

	/**
	 * Notifies the sound effects when a new block occurs
	 */
	public void newBlock() {
		playSoundEffect(R.raw.dinkdink);
	}

	/**
	 * Notifies the sound effects played when a tetra shape cant be moved left or right.
	 */
	public void moveBlockFailed() {
		playSoundEffect(R.raw.chink);
	}

	/**
	 * Notifies the sound effects played when a tetra shape has successfully rotated.
	 */
	public void rotateBlockSuccess() {
		playSoundEffect(R.raw.plick);
	}

	/**
	 * Notifies the sound effects played when a tetra shape failed to rotate.
	 */
	public void rotateBlockFailed() {
		playSoundEffect(R.raw.wrump);
	}

	/**
	 * Notifies the sound effects played when a row is solved.
	 */
	public void solvedRow() {
		playSoundEffect(R.raw.boyoit);
	}

	public void startLevel() {
		playSoundEffect(R.raw.doublebeep);
	}

	public void dropBlock() {
		playSoundEffect(R.raw.chaclunk);
	}

	public void lostGame() {
		playSoundEffect(R.raw.uhoh);
	}

	private void playSoundEffect(final int resourceId) {
		if (!muted.get()) {
			// Loading and starting a player happens off the calling thread. The single worker
			// keeps requests in order, while playback of earlier sounds may still overlap.
			asyncFxService.submit(new AsyncSoundPlayer(context, resourceId));
		}
	}

	private static class AsyncSoundPlayer implements Runnable {

		/**
		 * Stateless, so one instance serves every player. Releasing on completion frees each
		 * short-lived MediaPlayer.
		 */
		private static final MediaPlayer.OnCompletionListener CLEANUP_LISTENER
				= new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				mp.release();
			}
		};

		private static final MediaPlayer.OnErrorListener ERROR_LISTENER
				= new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(LOG_TAG, "Error recieved for " + mp.getCurrentPosition() + " what " + what
						+ " extra " + extra);
				// Returning false lets the completion listener run, which releases the player.
				return false;
			}
		};

		private final Context context;
		private final int resourceId;

		public AsyncSoundPlayer(final Context context, final int resourceId) {
			this.context = context;
			this.resourceId = resourceId;
		}

		@Override
		public void run() {
			MediaPlayer newSound = MediaPlayer.create(context, resourceId);
			newSound.setOnCompletionListener(CLEANUP_LISTENER);
			newSound.setOnErrorListener(ERROR_LISTENER);
			newSound.start();
		}
	}

	/**
	 * Static, so all SoundEffectsPlayer instances share one worker thread.
	 */
	private static final ExecutorService asyncFxService = Executors.newSingleThreadExecutor();
}
