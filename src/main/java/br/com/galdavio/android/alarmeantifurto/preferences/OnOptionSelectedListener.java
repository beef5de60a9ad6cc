/*
 * Callback a wizard fragment uses to pass a chosen MessageEvent option to its host.
 */
package br.com.galdavio.android.alarmeantifurto.preferences;

public interface OnOptionSelectedListener {

    void onOptionSelected(MessageEvent.option option);


}
