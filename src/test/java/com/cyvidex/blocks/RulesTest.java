/*
 * Tests PlayingField, Shape, ShapeFactory and PlayingView saves directly against a small 4 by 4
 * field, without any activity.
 */
package com.cyvidex.blocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.syrotor.games.netblocks.piece.LShape;
import com.syrotor.games.netblocks.piece.Shape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the game rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private PlayingField emptyField() {
		// A 4 by 4 field, with x and y running from 1 to 4; reset is called before use.
		PlayingField field = new PlayingField(context, 4, 4);
		field.reset();
		return field;
	}

	@Test
	public void onlyFullRowsWithoutTheFallingPieceClear() {
		PlayingField field = emptyField();
		Shape block = new Shape(Color.BLUE, new boolean[][] {{true}});
		// Two separate one-cell shapes, so assertSame tells frozen blocks apart from the falling
		// piece.
		Shape piece = new Shape(Color.RED, new boolean[][] {{true}});
		for (int x = 1; x <= 4; x++) {
			field.setCell(block, x, 4);
			field.setCell(block, x, 3);
		}
		// Rows 3 and 4 start full. Then (2, 3) is emptied and a block is put at (1, 2).
		field.setCell(null, 2, 3);
		field.setCell(block, 1, 2);
		// The asserts show the piece entering column 2 and, after two moves down, filling the hole
		// at (2, 3).
		assertTrue(field.addShape(piece));
		assertTrue(field.moveCurrentShape(PlayingField.MoveDirection.DOWN));
		assertTrue(field.moveCurrentShape(PlayingField.MoveDirection.DOWN));

		// Only row 4 clears; row 3 is full only with the falling piece in it. Each row then moves
		// down one, so the piece and block go to row 4, the hole to row 3 and the block from row 2
		// leaves.
		assertEquals(1, field.findSolvedRows());
		assertSame(piece, field.getCell(2, 4));
		assertSame(block, field.getCell(1, 4));
		assertSame(block, field.getCell(1, 3));
		assertNull(field.getCell(2, 3));
		assertNull(field.getCell(1, 2));
		// Row 4 now holds the falling piece, so nothing counts as solved.
		assertEquals(0, field.findSolvedRows());
	}

	@Test
	public void piecesClipAgainstWallsAndOtherPiecesEvenEqualOnes() {
		PlayingField field = emptyField();
		Shape first = ShapeFactory.getInstance().buildSquare();
		assertTrue(field.addShape(first));
		assertFalse(field.noClip(first, 0, 1));
		// At x 4 the square would stick out past column 4, and at y 4 past the bottom.
		assertFalse(field.noClip(first, 4, 1));
		assertFalse(field.noClip(first, 1, 4));
		// The square cannot move left, so it enters at column 1.
		assertFalse(field.moveCurrentShape(PlayingField.MoveDirection.LEFT));
		field.dropCurrentShape();
		field.freezeCurrentShape();

		Shape second = ShapeFactory.getInstance().buildSquare();
		// The shapes are equal under equals, yet the second still stops on top of the first.
		assertEquals(first, second);
		assertTrue(field.addShape(second));
		field.dropCurrentShape();
		assertSame(second, field.getCell(1, 2));
		assertSame(first, field.getCell(2, 3));
		// The field is now full up to the top rows, so a third square has no room to enter.
		assertFalse(field.addShape(ShapeFactory.getInstance().buildSquare()));
	}

	@Test
	public void rotateTurnsAnUnevenPieceClockwise() {
		Shape l = new LShape(3, 2, Color.BLUE);
		Shape turned = l.rotate();
		// The turned mask has 3 rows of 2.
		assertArrayEquals(new boolean[][] {{true, true}, {false, true}, {false, true}}, turned.getMask());
		assertEquals(Color.BLUE, turned.getColor());
		// Four turns give back a shape equal to the first.
		assertEquals(l, turned.rotate().rotate().rotate());
	}

	@Test
	public void randomShapesNeverRepeatTheirKindInARow() {
		Class<?> last = null;
		for (int i = 0; i < 200; i++) {
			Class<?> kind = ShapeFactory.getInstance().buildRandomShape().getClass();
			// Class objects are unique per class, so identity compares the kinds of two draws in a
			// row.
			assertNotSame(last, kind);
			last = kind;
		}
	}

	@Test
	public void onlyAFlaggedSaveOfThisFormatIsRestorable() {
		PlayingView view = new PlayingView(context, new SoundEffectsPlayer(context), 15);
		SharedPreferences save = context.getSharedPreferences("save", Context.MODE_PRIVATE);
		view.resetGame();
		SharedPreferences.Editor editor = save.edit();
		view.saveState(editor);
		editor.commit();
		assertTrue(view.hasRestorableState(save));

		// Format 2 is refused.
		save.edit().putInt("SerializedFormat", 2).commit();
		assertFalse(view.hasRestorableState(save));
		// Format 3 with the Initialized key removed is refused too, so the flag and the format are
		// both checked.
		save.edit().putInt("SerializedFormat", 3).remove("Initialized").commit();
		assertFalse(view.hasRestorableState(save));
	}
}
