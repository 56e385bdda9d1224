package com.cyvidex.blocks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.syrotor.games.netblocks.piece.Shape;

import java.util.HashMap;
import java.util.Map;

/**
 * A View implementation which draws a grid of cells containing colors.  Colors
 * represent the screen colors of the "cell shape" classes.
 */
public abstract class DrawableTetrisField extends View {

	/**
	 * One Paint per distinct color value, created on first use in drawCell and kept for the life
	 * of the view. The map is never cleared.
	 */
	private Map<Integer,Paint> cellPaintsByColor = new HashMap<Integer,Paint>(16);

	public DrawableTetrisField(Context context) {
		super(context);
	}

	
	/**
	 * Draws the shape within a rectangle defined by cell specified by 
	 * the four passed in arguments.
	 * 
	 * @param canvas Canvas, non-null instance
	 * @param cellShape Cell shape to draw, non-null
	 * @param cellCanvasLeftX Left most position to draw upon
	 * @param cellCanvasTopY Top most position to draw upon
	 * @param cellCanvasRightX Right most position to draw upon
	 * @param cellCanvasBottomY Bottom most position to draw upon
	 */
	protected void drawCell(Canvas canvas, Shape cellShape, 
			int cellCanvasLeftX, int cellCanvasTopY, 
			int cellCanvasRightX, int cellCanvasBottomY) {
		
		Paint cellPaint = this.cellPaintsByColor.get(cellShape.getColor());
		if (cellPaint == null) {
			cellPaint = new Paint();
			cellPaint.setColor(cellShape.getColor());
			cellPaint.setAntiAlias(true);
			this.cellPaintsByColor.put(cellShape.getColor(), cellPaint);
		}
		canvas.drawRect(cellCanvasLeftX, 
						cellCanvasTopY,
						cellCanvasRightX,
						cellCanvasBottomY,
						cellPaint);
	}
		
	@Override
	public synchronized void onDraw(Canvas canvas) {
		
		canvas.drawColor(getBackgroundColor());
		
		// One pixel is held back from each dimension so the right and bottom border stroke lands
		// inside the view.
		int windowWidth = this.getWidth()-1;
		int windowHeight = this.getHeight()-1;
		
		int horizCells = getCellsWide();
		int vertCells = getCellsHigh();
		
		// Integer division leaves a remainder that becomes margin. Example: a 206 px wide view
		// with 10 cells gives windowWidth 205, 20 px cells, remainder 5 and a left offset of 2.
		int cellWidthPx = windowWidth / horizCells;
		int cellHeightPx = windowHeight / vertCells;
		
		// Get drawing offset - splits unassigned space in to 2 chunks (top/bottom, side/side)
		int startingOffsetX = (windowWidth % horizCells) / 2;
		int startingOffsetY = (windowHeight % vertCells) / 2;
		
		// End of the grid box; with the 206 px example, 2 + 10 * 20 = 202.
		int boxEndX = startingOffsetX + horizCells * cellWidthPx; 
		int boxEndY = startingOffsetY + vertCells * cellHeightPx;
		
		Paint interCellPaint = this.getInterCellCrossHatchPaint();
		if (interCellPaint != null) {
			
			// Draw horizontal cross hatch lines
			for (int horizCellBodyIndex = 0; horizCellBodyIndex < vertCells; horizCellBodyIndex++) {
				int startX = startingOffsetX;
				int stopX = boxEndX;
				int startY = horizCellBodyIndex * cellHeightPx + startingOffsetY;
				int stopY = startY;
				canvas.drawLine(startX, startY, stopX, stopY, interCellPaint);
			}
	
			// Draw vertical cross hatch lines
			for (int vertCellBodyIndex = 0; vertCellBodyIndex < horizCells; vertCellBodyIndex++) {
				int startX = vertCellBodyIndex * cellWidthPx + startingOffsetX;
				int stopX = startX;
				int startY = startingOffsetY;
				int stopY = boxEndY;
				canvas.drawLine(startX, startY, stopX, stopY, interCellPaint);
			}
		}

		// A null paint from the subclass skips the border.
		Paint borderPaint = this.getBorderPaint();
		if (borderPaint != null) {
			canvas.drawRect(startingOffsetX, startingOffsetY, boxEndX, boxEndY, borderPaint);
		}
		
		// Draw on existing shapes
		for (int horizCellIndex = 0; horizCellIndex < vertCells; horizCellIndex++) {
			for (int vertCellIndex = 0; vertCellIndex < horizCells; vertCellIndex++) {
				Shape cellValue = this.getCell(vertCellIndex+1, horizCellIndex+1);
				if (cellValue != null) {
					// The +1 keeps the fill off the grid line on the cell's left and top edge.
					int cellCanvasLeftX = vertCellIndex * cellWidthPx + startingOffsetX + 1;
					int cellCanvasTopY = horizCellIndex * cellHeightPx + startingOffsetY + 1;
						// Put a 1 px gap between cells so we can see cross-hatchings
					int cellCanvasRightX = cellCanvasLeftX + cellWidthPx - 1;
					int cellCanvasBottomY = cellCanvasTopY + cellHeightPx - 1;
					
					this.drawCell(canvas, cellValue, cellCanvasLeftX, cellCanvasTopY, cellCanvasRightX, cellCanvasBottomY);
				}
			}
		}
	}

	/**
	 * Cells are kept square. The cell size is the smaller of width / cells and height / cells, and
	 * both measured dimensions snap to a whole number of cells. Example: 300x500 with 10x20 cells
	 * gives 30 and 25, so 25 px cells and 250x500. With no size constraint each cell is 20 px.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int horizCells = getCellsWide();
		int vertCells = getCellsHigh();

		int desiredWidthVal = MeasureSpec.getSize(widthMeasureSpec);
		int desiredHeightVal = MeasureSpec.getSize(heightMeasureSpec);
		int desiredWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int desiredHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		final int SIZE_PER_CELL_PX = 20;
		
		if (desiredWidthMode == MeasureSpec.UNSPECIFIED) {
			desiredWidthVal =  horizCells * SIZE_PER_CELL_PX;
		}
		if (desiredHeightMode == MeasureSpec.UNSPECIFIED) {
			desiredHeightVal = vertCells * SIZE_PER_CELL_PX;
		}
		
		int desiredMinCellSize = 0;
		
		int possibleMinCellSize = desiredWidthVal / horizCells;
		desiredMinCellSize = possibleMinCellSize;
		
		possibleMinCellSize = desiredHeightVal / vertCells;
		
		if (desiredMinCellSize > possibleMinCellSize) {
			desiredMinCellSize = possibleMinCellSize;
		}

		desiredHeightVal = desiredMinCellSize * vertCells;
		desiredWidthVal = desiredMinCellSize * horizCells;
		
		super.setMeasuredDimension(desiredWidthVal, desiredHeightVal);
	}
	
	
	// ------------------- config functions

	protected abstract Paint getBorderPaint();
	
	protected abstract Paint getInterCellCrossHatchPaint();
	
	protected abstract int getBackgroundColor();
	
	protected abstract Shape getCell(int x, int y);

	protected abstract int getCellsWide();
	
	protected abstract int getCellsHigh();
}
