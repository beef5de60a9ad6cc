/*
 * Row of dots that mirrors the length of a PIN being typed. It builds four dots when inflated, and
 * PinLockView calls updateDot after each key so that the first n dots are activated and the rest
 * are not.
 */
package br.com.galdavio.android.alarmeantifurto.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import br.com.galdavio.android.alarmeantifurto.R;

/**
 * One dot per digit of the PIN; PinLockView fills as many as digits have been typed.
 */
public class IndicatorDots extends LinearLayout {

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // Four matches PinLockView's fixed PIN length.
        setPinLength(4);
    }

    /**
     * Removes the dots; setPinLength creates them again, all empty.
     */
    public void initView(Context context) {
        removeAllViews();
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds dots to those already present, so call initView first to change the count.
     */
    public void setPinLength(int pinLength) {
        // Fourteen density-independent pixels in device pixels: 14 px at density 1, 42 at density
        // 3.
        int size = (int) (getResources().getDisplayMetrics().density * 14);
        for (int i = 0; i < pinLength; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.ponto);
            LayoutParams params = new LayoutParams(size, size);
            // Half the size on each side puts one dot width between neighbours.
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
    }

    void updateDot(int pinLength) {
        for (int i = 0; i < getChildCount(); i++) {
            // With 4 dots and pinLength 2, dots 0 and 1 are activated and 2 and 3 are not; a
            // length above the count activates all.
            getChildAt(i).setActivated(i < pinLength);
        }
    }
}
