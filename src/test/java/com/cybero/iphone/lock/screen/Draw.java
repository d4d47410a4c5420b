package com.cybero.iphone.lock.screen;

import android.os.SystemClock;
import android.view.MotionEvent;

/** Test helper: draws a pattern on a laid-out PatternLock with touch events, as a finger would. */
public final class Draw {
    private Draw() {
    }

    /** Cells are numbered 1 to 9, row by row. */
    public static void pattern(PatternLock view, int... cells) {
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = (view.getWidth() - size * 3) / 2 + size * ((cells[i] - 1) % 3 + 0.5f);
            float y = (view.getHeight() - size * 3) / 2 + size * ((cells[i] - 1) / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
