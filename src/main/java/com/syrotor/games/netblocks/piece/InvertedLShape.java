/*
 * Builds an L piece from a full top row and a full rightmost column, sized footLength rows by
 * backLength columns.
 */
package com.syrotor.games.netblocks.piece;

public class InvertedLShape extends Shape {
	private static final long serialVersionUID = 1L;

	public InvertedLShape(int backLength, int footLength, int color) {
		super(color, new boolean[footLength][backLength]);
		for (int x = 0; x < backLength; x++) {
			shapeMask[0][x] = true;
		}
		for (int y = 0; y < footLength; y++) {
			shapeMask[y][backLength - 1] = true;
		}
	}

}
