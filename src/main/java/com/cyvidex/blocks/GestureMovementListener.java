package com.cyvidex.blocks;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Takes gestures and interprets them as movements of the current shape on the field.
 */
public class GestureMovementListener implements GestureDetector.OnGestureListener {

	// Multipliers for sensitivity.
	// The number of pixels moved is multiplied by the multiplier and accrued; as soon as
	// that is greater than the size of a cell the piece is moved.
	private static float HORIZ_SENSITIVITY = 1.1f;
	private static float VERT_SENSITIVITY = 1.5f;
	
	private float pendingMovementX = 0.0f;			// Movement which was not enough to trigger a move but accrued during the move
	private float pendingMovementY = 0.0f;	
	private transient SoundEffectsPlayer soundEffects;
	
	private final PlayingField playingField;

	/**
	 * Constructor
	 * 
	 * @param soundEffects Sound effects player
	 * @param playingField Playing field with current shape to move
	 */
	public GestureMovementListener(SoundEffectsPlayer soundEffects, PlayingField playingField) {
		this.soundEffects = soundEffects;
		this.playingField = playingField;
	}

	
	@Override
	public boolean onDown(MotionEvent e) {
		return true;		// Treat everything as a move
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, 
			float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, 
			float distanceX, float distanceY) {
		scaledMovement(distanceX, distanceY);
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// A tap no lower than the bottom of the playing field rotates the current shape
		boolean handled = true;
		if (e.getY() > playingField.getBottom()) {
			handled = false;
		} else if (!playingField.rotateCurrentShape()) {
			this.soundEffects.rotateBlockFailed();
		} else {
			this.soundEffects.rotateBlockSuccess();
		}
		return handled;
	}
	
	/**
	 * GestureDetector reports scroll distance as previous minus current position. A positive X is
	 * a finger moving left, and a negative Y is a finger moving down. Both axes accrue separately.
	 */
	private void scaledMovement(float movementX, float movementY) {

		pendingMovementX += GestureMovementListener.HORIZ_SENSITIVITY *movementX;
		pendingMovementY += GestureMovementListener.VERT_SENSITIVITY *movementY;
		
		// Cell size comes from the field's current pixel size, so it only has meaning after
		// layout.
		int cellWidth = this.playingField.getWidth() / this.playingField.getCellsWide();
		int cellHeight = this.playingField.getHeight() / this.playingField.getCellsHigh();
		
		Log.v("GestureMovement",
				"Relative movement X " + movementX + ", Y " + movementY +
				" - Cell width: " + cellWidth +", Height: " + cellHeight);
		
		// Strictly more than one cell is needed. Example: with cellWidth 20, a 40 px drag left
		// accrues 44 and gives two LEFT moves; the leftover 4 is dropped with the buffer. Every
		// attempted step plays a sound, whether or not it succeeds.
		if (Math.abs(pendingMovementX) > cellWidth) {
			int cellMoveRequestX = (int) (Math.abs(pendingMovementX) / cellWidth);
			if (pendingMovementX > 0.0f) {
				// MoveLeft
				while (cellMoveRequestX > 0) {
					if (!this.playingField.moveCurrentShape(PlayingField.MoveDirection.LEFT)) {
						this.soundEffects.moveBlockFailed();
					} else {
						this.soundEffects.moveBlockSuccess();
					}
					cellMoveRequestX--;
				}
			} else if (pendingMovementX < 0.0f) {
				// MoveRight
				while (cellMoveRequestX > 0) {
					if (!this.playingField.moveCurrentShape(PlayingField.MoveDirection.RIGHT)) {
						this.soundEffects.moveBlockFailed();
					} else {
						this.soundEffects.moveBlockSuccess();
					}
					cellMoveRequestX--;
				}
			}
			pendingMovementX = 0.0f;		// Clear buffer
		}
		
		if (Math.abs(pendingMovementY) > cellHeight) {
			int cellMoveRequestY = (int) (Math.abs(pendingMovementY) / cellHeight);
			// Upward drags accrue but only reset the buffer; the piece never moves up.
			if (pendingMovementY < 0.0f) {
				// MoveDown
				while (cellMoveRequestY > 0) {
					if (!this.playingField.moveCurrentShape(PlayingField.MoveDirection.DOWN)) {
						this.soundEffects.moveBlockFailed();
					} else {
						this.soundEffects.moveBlockSuccess();
					}
					cellMoveRequestY--;
				}
			} 
			pendingMovementY = 0.0f;		// Clear buffer
		}
		
	}

}
