package com.cyvidex.blocks;

import android.graphics.Color;

import com.syrotor.games.netblocks.piece.CrossShape;
import com.syrotor.games.netblocks.piece.HollowDeltaShape;
import com.syrotor.games.netblocks.piece.InvertedLShape;
import com.syrotor.games.netblocks.piece.InvertedZShape;
import com.syrotor.games.netblocks.piece.LShape;
import com.syrotor.games.netblocks.piece.LineShape;
import com.syrotor.games.netblocks.piece.Shape;
import com.syrotor.games.netblocks.piece.SquareShape;
import com.syrotor.games.netblocks.piece.TShape;
import com.syrotor.games.netblocks.piece.ZShape;

/**
 * Factory for constructing all Tetrimino Shapes.
 */
public class ShapeFactory {

	/**
	 * Built eagerly, so getInstance needs no locking.
	 */
	private static ShapeFactory instance = new ShapeFactory();

	/**
	 * This value always gets set to the id of the last picked random {@link Shape} so that
	 * the same shape is never built twice in a row. See {@link #buildRandomShape()} for more
	 * info.
	 */
	private int lastRandomShapeId;

	private ShapeFactory() {
		// Singleton
	}

	public static ShapeFactory getInstance() {
		return instance;
	}

	/**
	 * Constructs a new red Tetrimino Square {@link Shape} that is 2x2 cells.
	 * 
	 * @return The new Tetrimino Square {@code Shape}.
	 */
	public Shape buildSquare() {
		return new SquareShape(2, Color.RED);
	}

	/**
	 * Constructs a new cyan Tetrimino Line {@link Shape} that is 1x4 cells.
	 * 
	 * @return The new Tetrimino Line {@code Shape}.
	 */
	public Shape buildLine() {
		return new LineShape(4, Color.CYAN);
	}

	/**
	 * Constructs a new blue Tetrimino L {@link Shape} that is 3x2 cells.
	 * 
	 * @return The new Tetrimino L {@code Shape}.
	 */
	public Shape buildL() {
		return new LShape(3, 2, Color.BLUE);
	}

	/**
	 * Constructs a new green Tetrimino Z {@link Shape}.
	 * 
	 * @return The new Tetrimino Z {@code Shape}.
	 */
	public Shape buildZ() {
		return new ZShape(2, Color.GREEN);
	}

	/**
	 * Constructs a new red Tetrimino Inverted Z {@link Shape}.
	 * 
	 * @return The new Tetrimino Inverted Z {@code Shape}.
	 */
	public Shape buildInvertedZ() {
		return new InvertedZShape(2, Color.RED);
	}

	/**
	 * Constructs a new gray Tetrimino Inverted L {@link Shape}.
	 * 
	 * @return The new Tetrimino Inverted L {@code Shape}.
	 */
	public Shape buildInvertedL() {
		return new InvertedLShape(3, 2, Color.GRAY);
	}

	/**
	 * Constructs a new magenta Tetrimino Hollow Delta {@link Shape}.
	 * 
	 * @return The new Tetrimino Hollow Delta {@code Shape}.
	 */
	public Shape buildHollowDelta() {
		return new HollowDeltaShape(Color.MAGENTA);
	}

	/**
	 * Constructs a new white Tetrimino T {@link Shape}.
	 * 
	 * @return The new Tetrimino T {@code Shape}.
	 */
	public Shape buildT() {
		return new TShape(Color.WHITE);
	}

	/**
	 * Constructs a new yellow Tetrimino Cross {@link Shape}.
	 * 
	 * @return The new Tetrimino Cross {@code Shape}.
	 */
	public Shape buildCross() {
		return new CrossShape(Color.YELLOW);
	}

	/**
	 * Constructs a new {@link Shape} at random out of the line, L, inverted L, Z,
	 * inverted Z, T and square shapes.
	 * <p/>
	 * The id of the last returned {@code Shape} is recorded into
	 * {@code lastRandomShapeId}, so the same shape is never returned twice in a row.
	 * 
	 * @return The new shape based on what {@code Math.random()} generated
	 */
	@SuppressWarnings("MagicNumber")
	public synchronized Shape buildRandomShape() {
		// This must equal the number of cases below; values above 6 all fall to the square.
		int total = 7;
		int createShape;
		// Rerolls until the id differs from the last one. The starting value 0 is never produced,
		// so the first call accepts any shape.
		do {
			// Math.random() is in [0, 1), so this yields 1 to 7. For example, 0.99 * 7 + 1 = 7.93,
			// which truncates to 7.
			createShape = (int) ((Math.random() * total) + 1);
		} while (createShape == lastRandomShapeId);
		lastRandomShapeId = createShape;

		Shape result;
		// Only these seven shapes come from here. The cross and hollow delta builders are never
		// picked at random.
		switch (createShape) {
		case 1:
			result = buildLine();
			break;
		case 2:
			result = buildL();
			break;
		case 3:
			result = buildInvertedL();
			break;
		case 4:
			result = buildZ();
			break;
		case 5:
			result = buildInvertedZ();
			break;
		case 6:
			result = buildT();
			break;
		default:
			result = buildSquare();
			break;
		}

		return result;
	}
}
