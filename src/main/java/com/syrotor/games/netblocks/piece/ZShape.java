/*
 * Builds a two-row piece whose top row fills the left segLength cells and whose bottom row fills
 * the right ones, overlapping at column segLength-1.
 */
package com.syrotor.games.netblocks.piece;

public class ZShape extends Shape {

	private static final long serialVersionUID = 1L;

	public ZShape(int segLength, int color) {
		super(color, new boolean[0][0]);
		shapeMask = new boolean[2][2 * segLength - 1];
		for (int i = 0; i < segLength; i++) {
			shapeMask[0][i] = true;
		}
		for (int i = 0; i < segLength; i++) {
			shapeMask[1][2 * segLength - 1 - i - 1] = true;
		}
	}

}
