/*
 * Keypad that builds its own keys in code and keeps the typed PIN as a string. Each click edits
 * the string, refreshes the attached dots, then notifies the listener according to the new length.
 * The PIN stops growing at four digits and stays complete until resetPinLockView, so the owner
 * must reset it after a wrong entry.
 */
package br.com.galdavio.android.alarmeantifurto.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Keypad of digits with a delete key. A PIN is complete at four digits; the listener hears each
 * change and the attached dots follow the length.
 */
public class PinLockView extends LinearLayout implements View.OnClickListener {

    private static final String APAGAR = "⌫";
    /**
     * Twelve labels laid out three per row in reading order: four rows, with the blank under 7 and
     * delete under 9.
     */
    private static final String[] TECLAS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", APAGAR};

    private final int pinLength = 4;
    /**
     * Holds at most pinLength characters.
     */
    private String pin = "";
    private IndicatorDots indicatorDots;
    private PinLockListener pinLockListener;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout linha = null;
        // A new row starts at indices 0, 3, 6 and 9, so linha is set before the first key is
        // added.
        for (int i = 0; i < TECLAS.length; i++) {
            if (i % 3 == 0) {
                linha = new LinearLayout(context);
                addView(linha);
            }
            Button tecla = new Button(context);
            tecla.setText(TECLAS[i]);
            tecla.setOnClickListener(this);
            // The blank key only keeps 0 in the middle column.
            tecla.setVisibility(TECLAS[i].isEmpty() ? INVISIBLE : VISIBLE);
            linha.addView(tecla);
        }
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        this.pinLockListener = pinLockListener;
    }

    /**
     * Walks rows, then keys, relying on the layout built in the constructor.
     */
    public void setTextColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout linha = (LinearLayout) getChildAt(i);
            for (int j = 0; j < linha.getChildCount(); j++) {
                ((Button) linha.getChildAt(j)).setTextColor(color);
            }
        }
    }

    /**
     * Clears the dots but does not call the listener.
     */
    public void resetPinLockView() {
        pin = "";
        if (indicatorDots != null) {
            indicatorDots.updateDot(0);
        }
    }

    @Override
    public void onClick(View v) {
        // The key is identified by its label, so labels must stay unique.
        String tecla = ((Button) v).getText().toString();
        if (tecla.equals(APAGAR)) {
            // Delete on an empty PIN changes nothing and tells no one.
            if (pin.isEmpty()) {
                return;
            }
            pin = pin.substring(0, pin.length() - 1);
        } else if (pin.length() < pinLength) {
            pin += tecla;
        } else {
            // A fifth digit is dropped and the listener is not called.
            return;
        }

        if (indicatorDots != null) {
            indicatorDots.updateDot(pin.length());
        }
        if (pinLockListener == null) {
            return;
        }
        // Typing 2, 5, 8, 0 reports onPinChange at lengths 1 to 3 and onComplete with "2580";
        // deleting back to nothing reports onEmpty.
        if (pin.isEmpty()) {
            pinLockListener.onEmpty();
        } else if (pin.length() == pinLength) {
            pinLockListener.onComplete(pin);
        } else {
            pinLockListener.onPinChange(pin.length(), pin);
        }
    }
}
