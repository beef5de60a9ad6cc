/*
 * Shows one wizard page holding a medium-rectangle ad and a button that starts a purchase through
 * Util.billingHelper. The layout id arrives in the fragment arguments set by newInstance, and
 * onCreateView inflates that layout and wires the button. Once the view exists, onViewCreated
 * builds the ad and puts it at the top of the page's LinearLayout.
 */
package br.com.galdavio.android.alarmeantifurto.preferences;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.galdavio.android.alarmeantifurto.R;
import br.com.galdavio.android.alarmeantifurto.util.Util;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class WizardAdsFragment extends Fragment {

    /**
     * Set in onCreateView and read by setupAds, so it is null until the view has been inflated.
     */
    private ViewGroup rootView = null;

    /**
     * The layout id goes into the arguments Bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static WizardAdsFragment newInstance(int layoutId){
        WizardAdsFragment wizardAdsFragment = new WizardAdsFragment();
        Bundle args = new Bundle();
        args.putInt("layoutid", layoutId);
        wizardAdsFragment.setArguments(args);
        return wizardAdsFragment;
    }

    /**
     * Reads rootView, so it may run only after onCreateView; onViewCreated is the only caller.
     */
    private void setupAds() {

        MobileAds.initialize(getContext(), getString(R.string.id_aplicativo_admob));
        final AdView adView = new AdView(getContext());
        adView.setAdUnitId(getString(R.string.id_admob_ads_wizard));
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        LinearLayout layoutAds = rootView.findViewById(R.id.LinearLayout_wizard);
        // Index 0 places the ad above every child already in the layout.
        layoutAds.addView(adView, 0);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflates the layout id passed to newInstance; -1 is used only when the argument is
        // missing.
        rootView = (ViewGroup)inflater.inflate(getArguments().getInt("layoutid", -1), container, false);

        Button btnRemoverPropaganda = rootView.findViewById(R.id.btnRemoverPropagandaPager);
        btnRemoverPropaganda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If billing is not ready, the user gets a try-again toast instead of a purchase
                // attempt.
                if(!Util.billingAvailable)
                    Toast.makeText(getContext(), R.string.tente_novamente_mais_tarde, Toast.LENGTH_SHORT).show();
                else
                    Util.billingHelper.purchase(getActivity(), "retirar_propagandas_alarmeantifurto");
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ads are built here because setupAds needs the rootView that onCreateView has just set.
        setupAds();
    }
}
