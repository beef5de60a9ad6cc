/*
 * Callback for PinLockView: each accepted key press leads to exactly one of these methods.
 */
package br.com.galdavio.android.alarmeantifurto.pinlockview;

/**
 * Told by PinLockView of each change of the PIN being typed.
 */
public interface PinLockListener {

    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
