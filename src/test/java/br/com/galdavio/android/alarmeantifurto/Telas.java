/*
 * Sends taps to the PIN keypad and drags across the pattern grid, as the wizard tests need.
 */
package br.com.galdavio.android.alarmeantifurto;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * What a finger does on the PIN keypad and on the pattern grid.
 */
class Telas {

    static void digitar(View pinLockView, String pin) {
        for (char digit : pin.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            // Takes the first view whose text contains the digit; get(0) throws
            // IndexOutOfBoundsException when no key shows it.
            pinLockView.findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
        }
    }

    /** Drags a finger over the grid's nodes, numbered 1 to 9 row by row, then lifts it. */
    static void desenhar(View lock9View, int... nodes) {
        long now = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        for (int node : nodes) {
            // Each node maps to the centre of its cell: node 7 gives column 0, so x = width·1/6,
            // and row 2, so y = height·5/6.
            float x = lock9View.getWidth() * ((node - 1) % 3 * 2 + 1) / 6f;
            float y = lock9View.getHeight() * ((node - 1) / 3 * 2 + 1) / 6f;
            // All events share one time. The first node gets DOWN and the rest get MOVE, so an
            // empty list sends only UP.
            lock9View.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // Lifting happens at (0, 0); the grid ignores where the finger lifts.
        lock9View.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
