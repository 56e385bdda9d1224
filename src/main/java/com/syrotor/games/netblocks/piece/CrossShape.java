/*
 * Builds a plus-shaped piece in a 3x3 mask and skips rotation, since a quarter turn leaves it
 * unchanged.
 */
package com.syrotor.games.netblocks.piece;

public class CrossShape extends Shape {

	private static final long serialVersionUID = 1L;

	public CrossShape(int color) {
		super(color, new boolean[3][3]);
		shapeMask[0][1] = true;
		shapeMask[1][0] = true;
		shapeMask[1][1] = true;
		shapeMask[1][2] = true;
		shapeMask[2][1] = true;
	}

	@Override
	public Shape rotate() {
		return this;
	}

}
