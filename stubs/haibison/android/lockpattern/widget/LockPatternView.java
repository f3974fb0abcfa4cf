// Stand-in for the android-lockpattern library (haibison.android.lockpattern, not served by any
// registry): own code with the library's readable names, called members only.
package haibison.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; the user draws a pattern by dragging across them. The listener hears the
 * start, each added dot, the finished pattern and a clear.
 */
public class LockPatternView extends View {

    /** How the drawn pattern is shown. */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    /** Receives the drawing events. */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /** One dot of the grid; there is one instance per dot, so cells compare by identity. */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 3; c++)
                    CELLS[r][c] = new Cell(r, c);
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            // Here a row or column outside 0-2 fails with ArrayIndexOutOfBoundsException. The
            // library checks the range first and throws IllegalArgumentException.
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /** Index 0-8, row by row. */
        public int getId() {
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    private static final int COLOR_DOT = 0xFFFFFFFF;
    private static final int COLOR_CORRECT = 0xFF8BC34A;
    private static final int COLOR_WRONG = 0xFFF44336;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private final boolean[][] chosen = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean drawing;
    private float touchX = -1, touchY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public boolean isInStealthMode() {
        return inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedbackEnabled = enabled;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /** A copy of the cells drawn so far. */
    public List<Cell> getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    /** Shows the given pattern in the given mode. */
    public void setPattern(DisplayMode displayMode, List<Cell> cells) {
        resetPattern();
        for (Cell cell : cells) {
            pattern.add(cell);
            chosen[cell.getRow()][cell.getColumn()] = true;
        }
        setDisplayMode(displayMode);
    }

    /** Removes the drawn pattern and goes back to Correct mode. */
    public void clearPattern() {
        resetPattern();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : chosen)
            java.util.Arrays.fill(row, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /** The dot under (x, y), within a third of a cell from its centre, or null. */
    private Cell hitCell(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c), dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) return Cell.of(r, c);
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            // A dot passed over on the way between two dots joins the pattern first.
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.getRow() - last.getRow(), dc = cell.getColumn() - last.getColumn();
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1) {
                Cell middle = Cell.of(last.getRow() + dr / 2, last.getColumn() + dc / 2);
                if (!chosen[middle.getRow()][middle.getColumn()] && middle != cell) addCell(middle);
            }
        }
        chosen[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (listener != null) listener.onPatternCellAdded(getPattern());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            // Here every press resets the grid, calls onPatternStart and begins drawing, even when
            // it lands off the dots. The library starts a pattern only when the press hits a dot;
            // otherwise it reports onPatternCleared and starts once a later move reaches one.
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                displayMode = DisplayMode.Correct;
                drawing = true;
                if (listener != null) listener.onPatternStart();
                tryAdd(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) tryAdd(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    tryAdd(x, y);
                    drawing = false;
                    if (!pattern.isEmpty() && listener != null) listener.onPatternDetected(getPattern());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    drawing = false;
                    resetPattern();
                    if (listener != null) listener.onPatternCleared();
                }
                break;
            default:
                return false;
        }
        touchX = drawing ? x : -1;
        touchY = drawing ? y : -1;
        invalidate();
        return true;
    }

    private void tryAdd(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell != null && !chosen[cell.getRow()][cell.getColumn()]) addCell(cell);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(cellWidth(), cellHeight());
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        // Here Animate mode is drawn exactly like Correct, as a still picture. The library plays
        // the pattern back dot by dot in that mode.
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

        if (showPath && !pattern.isEmpty()) {
            Path path = new Path();
            Cell first = pattern.get(0);
            path.moveTo(centerX(first.getColumn()), centerY(first.getRow()));
            for (int i = 1; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                path.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            }
            if (drawing && touchX >= 0) path.lineTo(touchX, touchY);
            pathPaint.setColor(color);
            pathPaint.setStrokeWidth(size / 12f);
            canvas.drawPath(path, pathPaint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                boolean on = chosen[r][c] && showPath;
                dotPaint.setColor(on ? color : COLOR_DOT);
                canvas.drawCircle(centerX(c), centerY(r), on ? size / 7f : size / 10f, dotPaint);
            }
        }
    }
}
