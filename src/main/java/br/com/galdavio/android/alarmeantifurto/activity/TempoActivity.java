/*
 * Shows a countdown in seconds and closes itself when it reaches zero. onCreate reads the start
 * value from the KEY_DELAY_START extra. A Timer then decrements remainingSeconds once a second on
 * its own thread, and each tick posts the new value to the UI thread; onDestroy cancels the Timer.
 */
package br.com.galdavio.android.alarmeantifurto.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import br.com.galdavio.android.alarmeantifurto.R;

import java.util.Timer;
import java.util.TimerTask;

public class TempoActivity extends AppCompatActivity {
    private TextView timeTextView;
    private int remainingSeconds;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tempo);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            remainingSeconds = b.getInt(getString(R.string.KEY_DELAY_START));
        }

        // A missing or non-positive extra becomes 1, so the ticks land exactly on 0. For example,
        // 3 shows 3, then 2, 1 and 0 a second apart, and closes after three seconds.
        if (remainingSeconds <= 0) {
            remainingSeconds = 1;
        }

        timeTextView = findViewById(R.id.tempo_txtTempo);
        timeTextView.setText("" + remainingSeconds);

        timer = new Timer();
        // The first tick comes after one second, so the starting number stays visible for a full
        // second.
        timer.schedule(new UpdateTimeTask(), 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving early, or closing at 0, ends the Timer thread.
        timer.cancel();
    }

    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Runs on the Timer's thread, which is why the text change is posted with
            // runOnUiThread.
            remainingSeconds--;

            if (remainingSeconds == 0) {
                // stop counting once the countdown is over
                cancel();
                finish();
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    timeTextView.setText("" + remainingSeconds);
                }
            });
        }
    }

}
