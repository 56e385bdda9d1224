package com.cyvidex.blocks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.syrotor.games.netblocks.piece.Shape;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The TetrisField which is drawn on the canvas and contains the pieces which have
 * come to rest and the one that is falling.
 */
public class PlayingField extends DrawableTetrisField {
	
	private static final String LOG_TAG = "PlayingField";

	/**
	 * Direction in which we want to move a shape on the field
	 */
	enum MoveDirection { LEFT, RIGHT, DOWN };
	
	private static final String FIELD_KEY = "Field";
	private static final String CURRENT_SHAPE_KEY = "CurrentShape";
	private static final String CURRENT_SHAPE_X_KEY = "CurrentShapeX";
	private static final String CURRENT_SHAPE_Y_KEY = "CurrentShapeY";
	private static final String HEIGHT_CELLS_KEY = "HeightCells";
	private static final String WIDTH_CELLS_KEY = "WidthCells";
	
	// Last time a shape was dropped - or -1 if no shape yet
	private long lastDropCurrentShape = -1;
	
	/**
	 * Indexed as field[y-1][x-1]. A null row means every cell in it is empty; setCell allocates
	 * rows on first write. The field stays null until reset() or restoreState() runs.
	 */
	private Shape[][] field;					// Rows can be null!
	/**
	 * Shape currently falling down the field
	 */
	private Shape currentShape;			
	/**
	 * Left most x reference point for the current shape.
	 */
	private int currentShapeX;
	/**
	 * Top most y reference point for the current shape.
	 */
	private int currentShapeY;
	
	private int widthCells;
	private int heightCells;
	
	/**
	 * Dimensions must be positive; the field itself is not allocated here.
	 */
	public PlayingField(Context context, int widthCells, int heightCells) {
		super(context);
		
		if ((widthCells <= 0) || (heightCells <= 0)) {
			throw new IllegalArgumentException("widthCells and heightCells must be > 0");
		}
		
		this.heightCells = heightCells;
		this.widthCells = widthCells;
	}
	
	public synchronized void reset() {
		this.currentShapeX = 0;
		this.currentShapeY = 0;
		this.currentShape = null;
		this.lastDropCurrentShape = -1l;
		// Only the row array is allocated; every row starts null, meaning empty.
		this.field = new Shape[this.heightCells][]; 
	}
	
	/**
	 * Cells are in the range 1..N
	 */
	@Override
	protected synchronized Shape getCell(int cellX, int cellY) {
		Shape cellValue;

		Shape[] cellRow;
		// A row index outside the field throws IllegalArgumentException; ClippingMaskProcessor
		// relies on that to detect cells off the field.
		try {
			cellRow = this.field[cellY-1];
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new IllegalArgumentException("cellY " + cellY + " is out of bounds");
		}
		if (cellRow == null) {
			cellValue = null;
		} else {
			try {
				cellValue = cellRow[cellX-1];
			} catch (ArrayIndexOutOfBoundsException aioobe) {
				throw new IllegalArgumentException("cellX " + cellX +" is out of bounds");
			}
		}
		
		return cellValue;
	}
	
	synchronized void setCell(Shape shape, int cellX, int cellY) {
		Shape[] cellRow;
		try {
			cellRow = this.field[cellY-1];
			// A row that has never been used is allocated first, even when writing null.
			if (cellRow == null) {
				cellRow = new Shape[this.widthCells];
				this.field[cellY-1] = cellRow;
			}
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new IllegalArgumentException("cellY " + cellY + " is out of bounds");
		}
		try {
			cellRow[cellX-1] = shape;
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new IllegalArgumentException("cellX " + cellX +" is out of bounds");
		}
	}
	
	/**
	 * 
	 * @param cellY Cell index of row we seek in 1-based coordinates (1...N)
	 * @return The cell forming the row in 0-based coordinates
	 */
	synchronized Shape[] getCellRow(int cellY) {
		try {
			// Returns the field's own row array, not a copy, and null for a row never written.
			return this.field[cellY-1];
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new IllegalArgumentException("cellY " + cellY + " is out of bounds");
		}
	}

	/**
	 * Add the passed in shape at the top of the field, centered horizontally.  If there is no
	 * space then fail.
	 * 
	 * @param newShape The shape to add
	 * @return true if the shape could be added
	 */
	public synchronized boolean addShape(Shape newShape) {
		int newShapeX = this.offsetToCenterShape(newShape);
		int newShapeY = this.getTopY();
	
		// Check if we can place the newly created shape on the field
		boolean success = true;
		
		if (!noClip(newShape, newShapeX, newShapeY)) {
			// Fail!
			success = false;
		} else {
			// Insert the shape
			this.addShape(newShape, newShapeX, newShapeY);
			success = true;
		}
		
		return success;
	}
	
	/**
	 * Writes the masked cells without a clipping check. Callers check with noClip first, or re-add
	 * cells that were just removed. postInvalidate lets this run off the UI thread.
	 */
	private synchronized void addShape(Shape newShape, int offsetX, int offsetY) {
		newShape.processMask(new AddShapeMaskProcessor(newShape, offsetX, offsetY));
		this.currentShape = newShape;
		this.currentShapeX = offsetX;
		this.currentShapeY = offsetY;
		this.postInvalidate();
	}

	/**
	 * Move the current shape in the given direction
	 * 
	 * @return true if the move was possible, false if a new shape should be allocated
	 */
	public synchronized boolean moveCurrentShape(MoveDirection direction) {
		boolean success = false;
		
		// Check shape exists!
		if (this.currentShape == null) {
			// Its game over!
			success = false;
		} else {
			// Look at current position + 1 in the given direction, then see it can be added
			// and it will have no clipping.
			int possibleNewX = this.currentShapeX;
			int possibleNewY = this.currentShapeY;
			if (direction == MoveDirection.LEFT) {
				possibleNewX--;
			} else if (direction == MoveDirection.RIGHT) {
				possibleNewX++;
			} else if (direction == MoveDirection.DOWN) {
				possibleNewY++;
			} else {
				// Reached only for a null direction.
				throw new IllegalArgumentException("Unknown MoveDirection value");
			}
			// ClippingMaskProcessor excludes the shape itself, so its own current cells do not
			// block the move.
			if (!this.noClip(this.currentShape, possibleNewX, possibleNewY)) {
				// The move cant happen
				success = false;
			} else {
				// We can move to the new position
				this.deleteShape(this.currentShape);
				this.currentShape.processMask(new AddShapeMaskProcessor(this.currentShape, possibleNewX, possibleNewY));
				this.currentShapeX = possibleNewX;
				this.currentShapeY = possibleNewY;
				this.postInvalidate();
				success = true;
			}
		}
		
		return success;
	}

	public synchronized void deleteShape(Shape shape) {
		// Matches by reference and scans the whole field, so every cell holding this shape object
		// is cleared.
		for (int y=1; y<=this.getCellsHigh(); y++) {
			for (int x=1; x<=this.getCellsWide(); x++) {
				if (this.getCell(x, y) == shape) {
					this.setCell(null, x, y);
				}
			}
		}
	}

	/**
	 * Check if the given shape will fit on the field in the passed in location, or
	 * whether it would clip the borders or other shapes.
	 * 
	 * @param shape Shape to check
	 * @param xAddress Left column placement reference
	 * @param yAddress Top row placement reference
	 * @param exclusions Shapes whose cells may be overlapped
	 * @return true if the shape would fit in this location without clipping
	 */
	public synchronized boolean noClip(Shape shape, int xAddress, int yAddress,
			Shape... exclusions) {
		// Process the shape mask and translate it to the field co-ordinates,
		// checking that every masked cell is on the field and empty
		return shape.processMask(
				new ClippingMaskProcessor(shape, xAddress, yAddress, exclusions));
	}
	
	/**
	 * 
	 * @param shape The shape to center
	 * @return x coordinate of shape if that shape is placed at the center of the field
	 */
	int offsetToCenterShape(Shape shape) {
		// Example: 10 columns give center 5, and a shape 4 wide starts at 5 - 4/2 = 3. Shapes too
		// wide for that dock at column 1.
		int spaceHoriz = this.getCenterX() - shape.getWidth()/2;
		
		// Dock on edges
		if (spaceHoriz >= 1) {
			return spaceHoriz;
		} else {
			return 1;
		}
	}
	
	/**
	 * 
	 * @return the one based cell index value for the center of the field
	 */
	int getCenterX() {
		return widthCells / 2;
	}
	
	/**
	 * 
	 * @return 1
	 */
	int getTopY() {
		return 1;
	}

	/**
	 * Clip and offset mask processor for checking clipping
	 */
	private class ClippingMaskProcessor implements Shape.MaskCellProcessor {

		private int startFieldX;
		private int startFieldY;
		private Set<Shape> exclude = Collections.newSetFromMap(new IdentityHashMap<Shape, Boolean>());
		
		/**
		 * Constructor building a processor that will allow the shape
		 * to be placed at the given offset on the field and accept the
		 * excluded shapes within tolerance of clipping.
		 * 
		 * @param shape Shape (or container) for the mask
		 * @param iStartFieldX Left most field position
		 * @param iStartFieldY Top most field position
		 * @param exclusions Shapes whose cells the supplied shape may overlap
		 */
		ClippingMaskProcessor(Shape shape, int iStartFieldX, int iStartFieldY, Shape... exclusions) {
			this.startFieldX = iStartFieldX;
			this.startFieldY = iStartFieldY;
			// The shape being placed always counts as excluded, so its cells already on the field
			// never clip it.
			this.exclude.add(shape);
			this.exclude.addAll(Arrays.asList(exclusions));
		}
		
		@Override
		public boolean processMaskCell(boolean isFill, int offsetX, int offsetY) {
			boolean clipOk = true;
			if (!isFill) {
				clipOk = true;		// Missing shape- no clipping
			} else {
				int fieldCellRow = this.startFieldY + offsetY;
				int fieldCellCol = this.startFieldX + offsetX;
				// Coordinates that getCell rejects count as off the field.
				try {
					Shape cellFillValue = PlayingField.this.getCell(fieldCellCol, fieldCellRow);
					if ((cellFillValue == null) || this.exclude.contains(cellFillValue)) {
						// Clipping ok
						clipOk = true;
					} else {
						// Already a shape in that cell
						clipOk = false;
					}
				} catch (IllegalArgumentException iae) {
					// Off the field!
					clipOk = false;
				}
			}
			return clipOk;
		}
		
	}

	private class AddShapeMaskProcessor implements Shape.MaskCellProcessor {

		private Shape shape;
		private int startFieldX;
		private int startFieldY;
		
		AddShapeMaskProcessor(Shape newShape, int iStartFieldX, int iStartFieldY) {
			this.shape = newShape;
			this.startFieldX = iStartFieldX;
			this.startFieldY = iStartFieldY;
		}
		
		@Override
		public boolean processMaskCell(boolean isFill, int offsetX, int offsetY) {

			// Only masked cells are written; the return value is always true.
			if (isFill) {
				int fieldCellRow = this.startFieldY + offsetY;
				int fieldCellCol = this.startFieldX + offsetX;
				setCell(shape, fieldCellCol, fieldCellRow);
			}
			
			return true;
		}
		
	}
	
	@Override
	protected int getCellsHigh() {
		return this.heightCells;
	}

	@Override
	protected int getCellsWide() {
		return this.widthCells;
	}
	
	/**
	 * Set the current shape to null, leaving its cells on the field.
	 */
	public synchronized void freezeCurrentShape() {
		this.currentShape = null;
	}
	
	/**
	 * Removes completed rows and shifts the remaining rows down.
	 * 
	 * @return Number of rows cleared
	 */
	public synchronized int findSolvedRows() {
		int numSolvedRows = 0;
		
		// Create array and shift down all
		Shape[][] tmpField = new Shape[getCellsHigh()][getCellsWide()];
		int tmpFieldIndex = tmpField.length-1;		
	
		// Rows are scanned bottom up. Surviving rows, null ones included, are packed from the
		// bottom of tmpField; the row arrays are moved, not copied.
		for (int i=this.getCellsHigh(); i>=1; i--) {
			Shape[] row = this.getCellRow(i);
			
			boolean rowSolved = true;
			if (row == null) {
				rowSolved = false;
			} else {
				for (Shape x : row) {
					if (x == null) {
						rowSolved = false;		// Not solved if we have a blank field cell
						break;
					} else if (x == this.currentShape) {
						rowSolved = false;		// Not solved if we have a column from the current shape (not cleared)
						break;
					}
				}
			}
			
			if (rowSolved) {
				numSolvedRows++;
			} else {
				tmpField[tmpFieldIndex] = row;
				tmpFieldIndex--;
			}
		}
		
		// Only update the field if we have solved a row
		if (numSolvedRows > 0) {
			this.field = tmpField;
			this.postInvalidate();
		}
		
		return numSolvedRows;
	}
	/**
	 * @return the one based index of the bottom row
	 */
	int getBottomY() {
		return heightCells;
	}
	
	public synchronized boolean rotateCurrentShape() {
		boolean rotationOccurred = false;

		// Check shape exists!
		if (this.currentShape == null) {
			// Its game over!
			rotationOccurred = false;
		} else {
			// Rotate the shape, then see it can be placed at the current position
			// with no clipping.
			Shape rotatedShape = currentShape.rotate();
			// Both the rotated shape and the unrotated current shape are excluded, so the piece's
			// present cells do not block its own rotation.
			if (!this.noClip(rotatedShape, this.currentShapeX, this.currentShapeY, this.currentShape)) {
				// The move cant happen
				rotationOccurred = false;
			} else {
				// We can rotate at the new position
				this.deleteShape(this.currentShape);
				this.currentShape = rotatedShape;
				this.currentShape.processMask(new AddShapeMaskProcessor(this.currentShape, this.currentShapeX, this.currentShapeY));
				// invalidate(), unlike the postInvalidate() used elsewhere, has to be called on
				// the UI thread.
				this.invalidate();
				rotationOccurred = true;
			}
		}
		
		return rotationOccurred;
	}
	
	/**
	 * Rapidly drop the current shape down to the bottom of the screen sensitive
	 * to other shapes already on the field
	 */
	public synchronized void dropCurrentShape() {
		// With no current shape the first move fails, and only the drop time is stamped.
		while (this.moveCurrentShape(PlayingField.MoveDirection.DOWN)) {
			// Just keep going until we cant go any lower!
			;
		}
		this.lastDropCurrentShape = System.nanoTime();
	}
	
	public synchronized long getLastDropCurrentShapeMilliSec() {
		// -1 means no drop since the last reset; otherwise the nanoTime difference is converted to
		// milliseconds.
		if (this.lastDropCurrentShape == -1) {
			return -1;
		} else {
			return (System.nanoTime() - this.lastDropCurrentShape) / 1000000;
		}
	}

	@Override
	protected int getBackgroundColor() {
		return 0x00000000;	// alpha transparent, rgb 0
	}
	
	@Override
	protected Paint getInterCellCrossHatchPaint() {
		// A new Paint is built on every call, that is on every onDraw.
		Paint cellBoundaryPaint = new Paint();
		cellBoundaryPaint.setColor(Color.GRAY);
		cellBoundaryPaint.setStyle(Paint.Style.STROKE);
		return cellBoundaryPaint;
	}
	
	@Override
	protected Paint getBorderPaint() {
		Paint borderPaint = new Paint();
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		return borderPaint;
	}

	public synchronized void restoreState(SharedPreferences savedState) {
		// Recreate a playing field and current shape with
		// saved configuration information from persistant storage
		this.reset();		// Start from nothing

		this.field = (Shape[][]) Base64.decodeFromString(savedState.getString(FIELD_KEY, ""));
		
		// Restore currently moving shape
		if (savedState.contains(CURRENT_SHAPE_KEY)) {
			// saveState takes the shape's cells off the field before encoding it, so they are put
			// back here.
			this.addShape((Shape) Base64.decodeFromString(savedState.getString(CURRENT_SHAPE_KEY, "")),
					savedState.getInt(CURRENT_SHAPE_X_KEY, 0), savedState.getInt(CURRENT_SHAPE_Y_KEY, 0));
		}
		
		// Dimensions come from the saved values rather than the constructor arguments; saveState
		// writes them together with the field.
		this.heightCells = savedState.getInt(HEIGHT_CELLS_KEY, 0);
		this.widthCells = savedState.getInt(WIDTH_CELLS_KEY, 0);

		Log.i(LOG_TAG, "Loaded field information");
	}
	
	public synchronized void saveState(SharedPreferences.Editor editor) {
		
		if (this.currentShape != null) {
			// Remove the moving shape from the field so it is only stored once
			editor.putString(CURRENT_SHAPE_KEY, Base64.encodeObject(this.currentShape, 10));
			editor.putInt(CURRENT_SHAPE_X_KEY, this.currentShapeX);
			editor.putInt(CURRENT_SHAPE_Y_KEY, this.currentShapeY);
			this.deleteShape(this.currentShape);
		} else {
			// Clearing the keys stops restoreState from reviving a shape from an earlier save.
			editor.remove(CURRENT_SHAPE_KEY);
			editor.remove(CURRENT_SHAPE_X_KEY);
			editor.remove(CURRENT_SHAPE_Y_KEY);	
		}

		// Persist the current state/situation to storage
		try {
			// The field is encoded while the falling shape is off it. finally puts the shape back
			// even if encoding throws, with no clipping check, since it returns to the cells it
			// just left.
			editor.putString(FIELD_KEY, Base64.encodeObject(this.field, 10));
		} finally {
			// Re-add live shape so it appears again
			if (this.currentShape != null) {
				this.addShape(this.currentShape, this.currentShapeX, this.currentShapeY);
			}
		}
		
		editor.putInt(HEIGHT_CELLS_KEY, this.heightCells);
		editor.putInt(WIDTH_CELLS_KEY, this.widthCells);

		Log.i(LOG_TAG, "Persisted current field information");
	}
}
