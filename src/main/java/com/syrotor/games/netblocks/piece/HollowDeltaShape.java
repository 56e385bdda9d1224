/*
 * Builds a three-cell piece: one top-middle cell above the two outer bottom cells.
 */
package com.syrotor.games.netblocks.piece;

public class HollowDeltaShape extends Shape {
	private static final long serialVersionUID = 1L;

	public HollowDeltaShape(int color) {
		super(color, new boolean[2][3]);
		shapeMask[0][1] = true;
		shapeMask[1][0] = true;
		shapeMask[1][2] = true;
	}

}
