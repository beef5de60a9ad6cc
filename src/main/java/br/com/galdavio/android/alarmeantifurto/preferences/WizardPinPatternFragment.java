/*
 * Lets the user set a PIN or a drawn pattern by entering it twice, showing whichever input layout
 * the host picks through showOption. Both inputs share pinValue: when it is empty the first entry
 * is expected, and otherwise the next entry must match it. A mismatch shows a toast, reverses that
 * layout's background transition and clears pinValue so entry starts over. A match saves the lock
 * type and the secret to the default SharedPreferences, then asks the host, obtained in onAttach,
 * either to show the next page or to finish.
 */
package br.com.galdavio.android.alarmeantifurto.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.galdavio.android.alarmeantifurto.R;
import br.com.galdavio.android.alarmeantifurto.pinlockview.IndicatorDots;
import br.com.galdavio.android.alarmeantifurto.pinlockview.PinLockListener;
import br.com.galdavio.android.alarmeantifurto.pinlockview.PinLockView;
import br.com.galdavio.android.alarmeantifurto.util.Util;

import com.takwolf.android.lock9.Lock9View;

public class WizardPinPatternFragment extends Fragment {

    /**
     * Host activity, set in onAttach; both confirmation paths call it after a matching second
     * entry.
     */
    private OnOptionSelectedListener listener;
    private LinearLayout patternLayout;
    private LinearLayout pinLayout;
    /**
     * Background of the PIN layout, reversed over 500 ms when a PIN does not match.
     */
    private TransitionDrawable pinTransition;
    /**
     * First entry awaiting confirmation, shared by the PIN and pattern flows; an empty string
     * means no first entry yet.
     */
    String pinValue = "";

    private PinLockView pinLockView;
    private IndicatorDots indicatorDots;
    private TextView messageText;

    private PinLockListener pinListener = new PinLockListener() {
        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            Log.d("PIN", "Pin changed, new length " + pinLength);
        }

        @Override
        public void onEmpty() {
            Log.d("PIN", "Pin empty");
        }

        @Override
        public void onComplete(final String pin) {
            Log.d("PIN", "Pin complete");

            // First complete PIN: keep it, ask for confirmation, and reset the dots (length 4) and
            // keypad for the second entry.
            if(pinValue.equalsIgnoreCase("")){
                pinValue = pin;
                messageText.setText(getString(R.string.confirme_o_pin));
                indicatorDots.initView(getContext());
                indicatorDots.setPinLength(4);
                pinLockView.resetPinLockView();

            }else if(!pinValue.equalsIgnoreCase(pin)){
                Toast.makeText(getActivity(), R.string.pin_incorreto, Toast.LENGTH_LONG).show();
                pinTransition.reverseTransition(500);
                // Clearing pinValue sends the next complete PIN back to the first-entry branch.
                pinValue = "";
                indicatorDots.initView(getContext());
                indicatorDots.setPinLength(4);
                pinLockView.resetPinLockView();
                messageText.setText(getString(R.string.digite_o_pin));
            }else{

                // Stores VALUE_PIN as the lock type and the PIN itself under KEY_PASSWORD_PIN.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                prefs.edit().putString(getString(R.string.KEY_TIPO_BLOQUEIO), getString(R.string.VALUE_PIN)).apply();
                prefs.edit().putString(getString(R.string.KEY_PASSWORD_PIN), pin).apply();

                // Non-premium users for whom Util.canShowAds is true go on to page 2, the ads
                // page; everyone else closes the wizard.
                if(!Util.isPremium && Util.canShowAds(getContext()))
                    listener.onOptionSelected(MessageEvent.option.NEXT_PAGE);
                else
                    listener.onOptionSelected(MessageEvent.option.FINISH);
            }
        }
    };

    public static WizardPinPatternFragment newInstance(int layoutId){
        WizardPinPatternFragment wizardPinPatternFragment = new WizardPinPatternFragment();
        Bundle args = new Bundle();
        args.putInt("layoutid", layoutId);
        wizardPinPatternFragment.setArguments(args);
        return wizardPinPatternFragment;
    }

    /**
     * Shows the PIN or the pattern layout and hides the other, and any other option leaves both
     * unchanged. It needs onCreateView to have run, since both layouts are looked up there.
     */
    public void showOption(MessageEvent.option option){

        if(option == MessageEvent.option.PIN){
            pinLayout.setVisibility(View.VISIBLE);
            patternLayout.setVisibility(View.GONE);
        }else if(option == MessageEvent.option.DESENHO){
            pinLayout.setVisibility(View.GONE);
            patternLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fails early with a clearer ClassCastException message if the host activity does not
     * implement OnOptionSelectedListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnOptionSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " - must implement OnOptionSelectedListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflates the layout id passed to newInstance; -1 is used only when the argument is
        // absent.
        final ViewGroup rootView = (ViewGroup)inflater.inflate(getArguments().getInt("layoutid", -1), container, false);

        pinLayout = rootView.findViewById(R.id.layoutPin);
        patternLayout = rootView.findViewById(R.id.layoutPattern);
        final TextView messageView = rootView.findViewById(R.id.txtMensagem);
        messageText = rootView.findViewById(R.id.txtMensagemPin);

        pinLockView = rootView.findViewById(R.id.pin_lock_view);
        indicatorDots = rootView.findViewById(R.id.indicator_dots);
        // The keypad gets its dots and pinListener here, so completed PINs reach the confirm logic
        // above.
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(pinListener);
        pinLockView.setTextColor(getResources().getColor(R.color.white));

        // Both layout backgrounds must be TransitionDrawable, or these casts throw
        // ClassCastException.
        final TransitionDrawable patternDrawable = (TransitionDrawable) patternLayout.getBackground();
        pinTransition = (TransitionDrawable) pinLayout.getBackground();

        Lock9View lock9View = rootView.findViewById(R.id.lock_9_view);
        lock9View.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {

                // The pattern flow mirrors the PIN flow, using txtMensagem for prompts and the
                // pattern layout's transition on a mismatch.
                if(pinValue.equalsIgnoreCase("")){
                    pinValue = password;
                    messageView.setText(R.string.confirme_o_padrao);

                }else if(!pinValue.equalsIgnoreCase(password)){
                    Toast.makeText(getActivity(), R.string.padrao_incorreto, Toast.LENGTH_SHORT).show();
                    patternDrawable.reverseTransition(500);
                    pinValue = "";
                    messageView.setText(R.string.desenhe_o_padrao);
                }else{

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // Stores VALUE_PATTERN as the lock type and the drawn password under
                    // KEY_PASSWORD_PATTERN.
                    prefs.edit().putString(getString(R.string.KEY_TIPO_BLOQUEIO), getString(R.string.VALUE_PATTERN)).apply();
                    prefs.edit().putString(getString(R.string.KEY_PASSWORD_PATTERN), password).apply();

                    // The same rule as for the PIN decides between going to the ads page and
                    // finishing.
                    if(!Util.isPremium && Util.canShowAds(getContext()))
                        listener.onOptionSelected(MessageEvent.option.NEXT_PAGE);
                    else
                        listener.onOptionSelected(MessageEvent.option.FINISH);

                }
            }
        });

        return rootView;
    }
}
