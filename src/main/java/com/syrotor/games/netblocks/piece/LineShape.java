/*
 * Builds a horizontal piece one row high with every one of its length cells filled.
 */
package com.syrotor.games.netblocks.piece;

public class LineShape extends Shape {

	private static final long serialVersionUID = 1L;

	public LineShape(int length, int color) {
		super(color, new boolean[1][length]);
		for (int i = 0; i < length; i++) {
			shapeMask[0][i] = true;
		}
	}
}
