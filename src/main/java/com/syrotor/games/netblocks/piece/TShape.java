/*
 * Builds a T piece: a full three-cell top row with one cell below its middle.
 */
package com.syrotor.games.netblocks.piece;

public class TShape extends Shape {
	private static final long serialVersionUID = 1L;

	public TShape(int color) {
		super(color, new boolean[2][3]);
		shapeMask[0][0] = true;
		shapeMask[0][1] = true;
		shapeMask[0][2] = true;
		shapeMask[1][1] = true;
	}

}
