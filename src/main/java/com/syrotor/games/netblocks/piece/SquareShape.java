/*
 * Builds a blocks-by-blocks piece with every cell filled; a quarter turn leaves it unchanged, so
 * rotate returns this.
 */
package com.syrotor.games.netblocks.piece;

public class SquareShape extends Shape {
	private static final long serialVersionUID = 1L;

	public SquareShape(int blocks, int color) {
		super(color, new boolean[blocks][blocks]);
		for (int x = 0; x < blocks; x++) {
			for (int y = 0; y < blocks; y++) {
				shapeMask[x][y] = true;
			}
		}
	}

	@Override
	public Shape rotate() {
		return this;
	}
}
