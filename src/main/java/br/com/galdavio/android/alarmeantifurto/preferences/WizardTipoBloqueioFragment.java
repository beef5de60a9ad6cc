/*
 * Wizard page built from a layout id stored in its arguments. The host activity is taken as the
 * listener on attach, and each lock type button on the page sends options to it; pages without
 * these buttons send nothing.
 */
package br.com.galdavio.android.alarmeantifurto.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.galdavio.android.alarmeantifurto.R;

/**
 * Wizard page showing the layout it is given. On the lock type layout its buttons report PIN,
 * DESENHO or NENHUM to the host; PIN and DESENHO then ask for the next page, where they are
 * entered.
 */
public class WizardTipoBloqueioFragment extends Fragment implements View.OnClickListener {

    private OnOptionSelectedListener listener;

    /**
     * Use this factory: onCreateView reads the layout from the "layoutid" argument set here.
     */
    public static WizardTipoBloqueioFragment newInstance(int layoutId){
        WizardTipoBloqueioFragment wizardTipoBloqueioFragment = new WizardTipoBloqueioFragment();
        Bundle args = new Bundle();
        args.putInt("layoutid", layoutId);
        wizardTipoBloqueioFragment.setArguments(args);
        return wizardTipoBloqueioFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnOptionSelectedListener; any other host fails here with a
        // ClassCastException.
        listener = (OnOptionSelectedListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the view to the
        // container itself.
        View rootView = inflater.inflate(getArguments().getInt("layoutid", -1), container, false);

        // The finish layout has none of these buttons.
        for (int id : new int[]{R.id.btnPin, R.id.btnDesenho, R.id.btnNenhum}) {
            View button = rootView.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNenhum) {
            listener.onOptionSelected(MessageEvent.option.NENHUM);
        } else {
            listener.onOptionSelected(v.getId() == R.id.btnPin ? MessageEvent.option.PIN : MessageEvent.option.DESENHO);
            // The type is sent before NEXT_PAGE, so the host has it when the next page opens;
            // NENHUM sends no NEXT_PAGE.
            listener.onOptionSelected(MessageEvent.option.NEXT_PAGE);
        }
    }
}
