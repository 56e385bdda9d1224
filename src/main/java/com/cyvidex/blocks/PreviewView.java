package com.cyvidex.blocks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;

import com.syrotor.games.netblocks.piece.Shape;

/**
 * Draws a preview of the next {@link Shape} that will appear in play.
 */
public class PreviewView extends DrawableTetrisField {

	private final int previewCellsWide;
	private final int previewCellsHigh;
	private Shape shape;

	public PreviewView(final Context context, final int previewCellsWide,
	                  final int previewCellsHigh) {
		super(context);
		this.previewCellsWide = previewCellsWide;
		this.previewCellsHigh = previewCellsHigh;
	}

	/**
	 * Sets the current shape that will be displayed in the preview view.
	 *
	 * @param shape The new shape to preview, must not be null
	 * @throws IllegalArgumentException if {@code shape} is null
	 */
	public synchronized void setShape(final Shape shape) {
		// A null shape is rejected here, but getShape can still return null until the first shape
		// is set.
		if (shape == null) {
			throw new IllegalArgumentException("null is not an acceptable shape");
		}
		this.shape = shape;
		// postInvalidate is used because this is called from the movement timer thread, not only
		// the UI thread.
		postInvalidate();
	}

	/**
	 * Gets the current {@link Shape} being previewed.
	 *
	 * @return The current shape being previewed, null if none is set.
	 */
	public synchronized Shape getShape() {
		return shape;
	}

	public void restoreState(SharedPreferences savedInstanceState) {
		// setShape throws if the decoded value is null.
		setShape((Shape) Base64.decodeFromString(savedInstanceState.getString(SHAPE_KEY, "")));
	}

	public void saveState(SharedPreferences.Editor savedInstanceState) {
		// 10 are the Base64 encoding options
		savedInstanceState.putString(SHAPE_KEY, Base64.encodeObject(shape, 10));
	}

	private static final String SHAPE_KEY = "Shape";

	@Override
	protected int getBackgroundColor() {
		return Color.TRANSPARENT;
	}

	@Override
	protected Paint getBorderPaint() {
		return null;
	}

	@Override
	protected Paint getInterCellCrossHatchPaint() {
		return null;
	}

	@Override
	protected Shape getCell(final int x, final int y) {
		if (shape == null) {
			return null;
		}
		try {
			// The mask is indexed row first, and grid cells are 1-based. Cells outside a smaller
			// mask fall into the catch and draw empty.
			return shape.getMask()[y - 1][x - 1] ? shape : null;
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	@Override
	protected int getCellsHigh() {
		return previewCellsHigh;
	}

	@Override
	protected int getCellsWide() {
		return previewCellsWide;
	}
}
