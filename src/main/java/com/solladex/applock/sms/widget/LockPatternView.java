/*
 * Turns touches on a 3x3 grid into an ordered list of cells. onTouchEvent clears the last drawing
 * on ACTION_DOWN and appends each cell that detectCell finds under the finger, unless
 * patternDrawLookup marks it taken. On ACTION_UP it gives the listener a copy of the list. onDraw
 * draws from the same two fields, which clearPattern resets together.
 */
package com.solladex.applock.sms.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots that the user joins by dragging a finger. Each dot is taken once; when the
 * finger lifts, the sequence of cells goes to the listener.
 */
public class LockPatternView extends View {

	/**
	 * A dot of the grid.
	 */
	public static class Cell {
		private final int row;
		private final int column;

		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public interface OnPatternListener {
		public void onPatternDetected(List<Cell> pattern);
	}

	private final List<Cell> pattern = new ArrayList<Cell>();
	/**
	 * Indexed [row][column]; true exactly for the cells in pattern.
	 */
	private final boolean[][] patternDrawLookup = new boolean[3][3];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener onPatternListener;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(8);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	public void clearPattern() {
		pattern.clear();
		patternDrawLookup[0] = new boolean[3];
		patternDrawLookup[1] = new boolean[3];
		patternDrawLookup[2] = new boolean[3];
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			// fall through: the first touch may already be on a dot
		case MotionEvent.ACTION_MOVE:
			Cell cell = detectCell(event.getX(), event.getY());
			if (cell != null && !patternDrawLookup[cell.row][cell.column]) {
				patternDrawLookup[cell.row][cell.column] = true;
				pattern.add(cell);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A lift that hit no dot reports nothing; the copy lets the listener keep its list
			// while clearPattern empties this one.
			if (!pattern.isEmpty() && onPatternListener != null)
				onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
			return true;
		}
		// Other actions, ACTION_CANCEL among them, leave the pattern as it is.
		return false;
	}

	/** The cell whose dot is under the point, or null between dots. */
	private Cell detectCell(float x, float y) {
		float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
		// On a 300x300 view the squares are 100 pixels, so a touch at (250, 140) falls in column
		// 2, row 1.
		int column = (int) (x / cellWidth), row = (int) (y / cellHeight);
		if (row < 0 || row > 2 || column < 0 || column > 2)
			return null;
		float dx = x - (column + 0.5f) * cellWidth, dy = y - (row + 0.5f) * cellHeight;
		// Only points within a third of the smaller side of the centre count: (250, 140) is 10
		// pixels from (250, 150), within 33, so it hits cell (1, 2).
		float hitRadius = Math.min(cellWidth, cellHeight) / 3f;
		return dx * dx + dy * dy <= hitRadius * hitRadius ? new Cell(row, column) : null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
		// Dots use an eighth of the smaller side, smaller than the hit radius.
		float radius = Math.min(cellWidth, cellHeight) / 8f;
		paint.setColor(Color.CYAN);
		// Starts at 1 so each line joins a cell to the one before; fewer than two cells draw no
		// line.
		for (int i = 1; i < pattern.size(); i++) {
			Cell from = pattern.get(i - 1), to = pattern.get(i);
			canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
					(to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, paint);
		}
		// Drawn after the lines so the dots cover their ends.
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				paint.setColor(patternDrawLookup[row][column] ? Color.CYAN : Color.WHITE);
				canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight,
						radius, paint);
			}
		}
	}
}
