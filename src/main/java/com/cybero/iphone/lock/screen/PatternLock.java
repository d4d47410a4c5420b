/*
 * Turns touches into an ordered list of grid cells and draws that same list back, so what is
 * hit-tested and what is drawn share one geometry. cellSize, centerX and centerY place a centred
 * square grid, and both addCellAt and onDraw use them. onTouchEvent resets the list on each press,
 * adds cells as the finger moves and hands a copy to the listener on release. onDraw reads the
 * list together with displayMode, inStealthMode, drawing and the last finger position, all of
 * which the touch handler and setters update before calling invalidate.
 */
package com.cybero.iphone.lock.screen;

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
 * A 3x3 grid of dots for drawing an unlock pattern. A touch starts a new pattern, the finger joins
 * each dot it passes once, and lifting it reports the cells in order together with a string of
 * their numbers (1 to 9, row by row), so the same pattern always gives the same string.
 */
public class PatternLock extends View {

    /**
     * Changes only the colour of the drawn path: Wrong uses R.color.pattern_wrong and Correct uses
     * R.color.whiteColor.
     */
    public enum DisplayMode {Correct, Wrong}

    /** One dot of the grid. */
    public static class Cell {
        /**
         * Each value is 0 to 2, as addCellAt creates it. Cell does not override equals, so the
         * duplicate check compares these fields instead.
         */
        public final int row, column;

        /**
         * Package-private, so code outside this package gets cells only through the listener.
         */
        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /** Told of each finished pattern. */
    public static class OnPatternListener {
        /**
         * Does nothing unless overridden. It is called only on ACTION_UP, and only when at least
         * one cell was hit.
         */
        public void onPatternDetected(List<Cell> pattern, String simplePattern) {
        }
    }

    /**
     * Holds no cell twice. It is emptied by clearPattern, and so on every ACTION_DOWN.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * While this is null, finished patterns are still drawn but not reported.
     */
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * Only drawing is affected: cells are still collected and reported.
     */
    private boolean inStealthMode;
    /**
     * The last touch position, used as the loose end of the line that trails the finger.
     */
    private float fingerX, fingerY;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the trailing line is drawn only
     * while it is set.
     */
    private boolean drawing;

    public PatternLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Also puts the mode back to Correct, so a Wrong colour does not carry over into the next
     * attempt.
     */
    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /** In stealth mode the drawn path is not shown. */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    /**
     * The grid is a square as wide as the smaller side. For example, a 900x1200 view gives
     * 300-pixel cells.
     */
    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /**
     * The first term centres the grid. In a 900x1200 view it is 0, so column 2 is centred at 0 +
     * 300 * 2.5 = 750. centerY(0) is (1200 - 900) / 2 + 150 = 300.
     */
    private float centerX(int column) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
    }

    /** Adds the dot under (x, y), if there is one that the pattern does not hold yet. */
    private void addCellAt(float x, float y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // The hit radius is a third of a cell (100 px for 300-px cells), so a touch in the
                // gaps between dots adds nothing. Neighbouring centres are a full cell apart, so
                // at most one dot can match.
                if (Math.hypot(x - centerX(column), y - centerY(row)) > cellSize() / 3) {
                    continue;
                }
                // A linear scan over at most nine cells. It returns on a match so that coming back
                // over a dot does not add it again.
                for (Cell cell : pattern) {
                    if (cell.row == row && cell.column == column) {
                        return;
                    }
                }
                pattern.add(new Cell(row, column));
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before the switch for every action, so the trailing line follows the finger on
        // each move.
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // The lifting point is tested too, so a dot that is touched only at release still
                // counts.
                addCellAt(fingerX, fingerY);
                if (!pattern.isEmpty() && listener != null) {
                    StringBuilder simplePattern = new StringBuilder();
                    for (Cell cell : pattern) {
                        // Each cell becomes one digit, row * 3 + column + 1. For example, cell (1,
                        // 2) gives 6, and the cells for 1, 5, 9, 8 give "1598".
                        simplePattern.append(cell.row * 3 + cell.column + 1);
                    }
                    // The listener gets a copy, so the next clearPattern does not empty the list
                    // it holds.
                    listener.onPatternDetected(new ArrayList<>(pattern), simplePattern.toString());
                }
                break;
            // Cancel stops the trailing line but keeps the cells and reports nothing.
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                break;
            default:
                break;
        }
        invalidate();
        // Consuming ACTION_DOWN is what makes the view receive the later MOVE and UP events of the
        // gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grey dots, a tenth of a cell in radius, are drawn even in stealth mode.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                canvas.drawCircle(centerX(column), centerY(row), cellSize() / 10, paint);
            }
        }
        if (inStealthMode || pattern.isEmpty()) {
            return;
        }
        paint.setColor(getResources().getColor(
                displayMode == DisplayMode.Wrong ? R.color.pattern_wrong : R.color.whiteColor));
        paint.setStrokeWidth(cellSize() / 12);
        // n cells give n - 1 joining lines. For example, 1, 5, 9 draws two lines.
        Cell previous = null;
        for (Cell cell : pattern) {
            canvas.drawCircle(centerX(cell.column), centerY(cell.row), cellSize() / 6, paint);
            if (previous != null) {
                canvas.drawLine(centerX(previous.column), centerY(previous.row),
                        centerX(cell.column), centerY(cell.row), paint);
            }
            previous = cell;
        }
        if (drawing) {
            // previous is not null here, because the pattern is non-empty past the early return.
            canvas.drawLine(centerX(previous.column), centerY(previous.row), fingerX, fingerY, paint);
        }
    }
}
