package com.syrotor.games.netblocks.piece;

import java.io.Serializable;
import java.util.Arrays;

public class Shape implements Serializable {

	private static final long serialVersionUID = 1L;
	
	protected boolean shapeMask[][] = new boolean[0][0];
	protected final int color;

	public interface MaskCellProcessor {
		/**
		 * Called for each cell when process mask.
		 * 
		 * @param isFill
		 *            IsFill of current cell. False means cell is empty.
		 * @param x
		 *            Zero start x of current cell.
		 * @param y
		 *            Zero start y of current cell.
		 * @return Current processing is continue.
		 */
		boolean processMaskCell(boolean isFill, int x, int y);
	}

	/**
	 * Keeps the given array itself, since subclasses fill it after super returns.
	 */
	public Shape(int newColor, boolean[][] newShapeMask) {
		super();
		color = newColor;
		shapeMask = newShapeMask;
	}

	/**
	 * Returns the live array, so changes made by callers alter this shape.
	 */
	public boolean[][] getMask() {
		return shapeMask;
	}

	/**
	 * Width reads row 0 only, so a mask with no rows throws here.
	 */
	public int getWidth() {
		return shapeMask[0].length;
	}

	public int getHeight() {
		return shapeMask.length;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Visits rows top to bottom, left to right. Returns false as soon as the processor returns
	 * false, and true only if every cell was visited.
	 */
	public boolean processMask(MaskCellProcessor processor) {
		for (int y = 0; y < shapeMask.length; y++) {
			for (int x = 0; x < shapeMask[y].length; x++) {
				if (!processor.processMaskCell(shapeMask[y][x], x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	public Shape rotate() {
		// The rotated mask swaps dimensions, and the old height becomes the new width. A mask of 2
		// rows and 3 columns becomes 3 rows and 2 columns.
		boolean[][] newMask = new boolean[getWidth()][getHeight()];
		RotateCellProcessor rotateProcessor = new RotateCellProcessor(newMask, getHeight());
		processMask(rotateProcessor);
		return new Shape(getColor(), rotateProcessor.getOutputArray());
	}

	private class RotateCellProcessor implements MaskCellProcessor {
		private boolean[][] outputArray;
		private int newWidth;

		RotateCellProcessor(boolean[][] newArray, int newWidth) {
			outputArray = newArray;
			this.newWidth = newWidth;
		}

		// Writes each cell to its place after a quarter turn clockwise.
		@Override
		public boolean processMaskCell(boolean isFill, int x, int y) {
			outputArray[x][newWidth - 1 - y] = isFill;
			return true;
		}

		public boolean[][] getOutputArray() {
			return outputArray;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + color;
		result = prime * result + Arrays.deepHashCode(shapeMask);
		return result;
	}

	/**
	 * Compares only color and mask cells, so a subclass equals a plain Shape with the same cells.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Shape))
			return false;
		Shape other = (Shape) obj;
		if (color != other.color)
			return false;
		if (!Arrays.deepEquals(shapeMask, other.shapeMask))
			return false;
		return true;
	}
}
