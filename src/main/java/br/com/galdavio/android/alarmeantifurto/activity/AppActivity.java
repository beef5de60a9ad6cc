/*
 * Main screen wiring: creating it refreshes the billing state kept in Util's static fields, and
 * its three buttons drive the rest of the app. Arming opens the countdown screen with the stored
 * start delay and starts ScreenOnOffService in the same click, so the service is already running
 * while the countdown shows. Disarming stops both ScreenOnOffService and SensorService, whichever
 * of them is running at the time.
 */
package br.com.galdavio.android.alarmeantifurto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import br.com.galdavio.android.alarmeantifurto.R;
import br.com.galdavio.android.alarmeantifurto.service.ScreenOnOffService;
import br.com.galdavio.android.alarmeantifurto.service.SensorService;
import br.com.galdavio.android.alarmeantifurto.util.Util;

import com.anjlab.android.iab.v3.BillingProcessor;

/**
 * Main screen: arms and disarms the alarm and opens the settings.
 */
public class AppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app);

        // Runs on every creation of this screen, replacing the shared processor and availability
        // flag that other code reads from Util.
        Util.billingHelper = new BillingProcessor(this);
        Util.billingAvailable = BillingProcessor.isIabServiceAvailable(this);

        findViewById(R.id.btnArmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown shows the same start delay, default 3, that ScreenOnOffService reads.
                int startDelay = PreferenceManager.getDefaultSharedPreferences(AppActivity.this).getInt(getString(R.string.KEY_DELAY_START), 3);
                // The delay goes to TempoActivity as an extra under the same key it is stored by;
                // with 7 saved, the countdown starts at 7.
                Intent tempoIntent = new Intent(AppActivity.this, TempoActivity.class);
                tempoIntent.putExtra(getString(R.string.KEY_DELAY_START), startDelay);
                startActivity(tempoIntent);

                startService(new Intent(AppActivity.this, ScreenOnOffService.class));
            }
        });

        findViewById(R.id.btnDesarmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both are stopped because arming may already have led on to SensorService;
                // stopping a service that is not running does nothing.
                stopService(new Intent(AppActivity.this, ScreenOnOffService.class));
                stopService(new Intent(AppActivity.this, SensorService.class));
            }
        });

        findViewById(R.id.btnConfiguracoes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppActivity.this, PreferencesActivity.class));
            }
        });
    }
}
