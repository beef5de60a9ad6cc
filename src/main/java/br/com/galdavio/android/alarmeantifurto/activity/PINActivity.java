/*
 * PIN lock screen: the keypad reports a completed four-digit entry, which is compared with the
 * stored PIN. A match runs ClearActivity's unlock; a mismatch shows a toast and clears the keypad,
 * which is needed because the keypad ignores further digits once four are typed.
 */
package br.com.galdavio.android.alarmeantifurto.activity;

import android.widget.Toast;

import br.com.galdavio.android.alarmeantifurto.R;
import br.com.galdavio.android.alarmeantifurto.pinlockview.PinLockListener;
import br.com.galdavio.android.alarmeantifurto.pinlockview.PinLockView;

/**
 * Lock screen for the PIN lock: the alarm stops when the PIN saved by the wizard is typed.
 */
public class PINActivity extends ClearActivity {

    @Override
    protected void showLock() {
        setContentView(R.layout.activity_pin_and_pattern);

        final PinLockView pinLockView = findViewById(R.id.pin_lock_view);
        // Links the dots so they follow the number of digits typed.
        pinLockView.attachIndicatorDots(findViewById(R.id.indicator_dots));
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                if (pin.equals(prefs.getString(getString(R.string.KEY_PASSWORD_PIN), ""))) {
                    unlock();
                } else {
                    Toast.makeText(PINActivity.this, R.string.pin_incorreto, Toast.LENGTH_LONG).show();
                    // Without this reset the full keypad would take no more digits and the user
                    // could not try again.
                    pinLockView.resetPinLockView();
                }
            }

            // Partial and empty entries need no action; only complete PINs are checked.
            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }
        });
    }
}
