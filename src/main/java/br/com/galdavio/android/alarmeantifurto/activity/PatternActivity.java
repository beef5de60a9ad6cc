/*
 * Pattern lock screen: it shares the PIN layout but hides the keypad and shows the nine-dot view.
 * The view hands back the drawn pattern as a string, which is compared with the stored one; a
 * match unlocks through ClearActivity, while a mismatch shows a short toast and the alarm keeps
 * sounding.
 */
package br.com.galdavio.android.alarmeantifurto.activity;

import android.view.View;
import android.widget.Toast;

import br.com.galdavio.android.alarmeantifurto.R;

import com.takwolf.android.lock9.Lock9View;

/**
 * Lock screen for the pattern lock: the alarm stops when the pattern saved by the wizard is drawn.
 */
public class PatternActivity extends ClearActivity {

    @Override
    protected void showLock() {
        setContentView(R.layout.activity_pin_and_pattern);
        // The shared layout holds both locks; only the pattern part is shown here.
        findViewById(R.id.layoutPin).setVisibility(View.GONE);
        findViewById(R.id.layoutPattern).setVisibility(View.VISIBLE);

        Lock9View lock9View = findViewById(R.id.lock_9_view);
        lock9View.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {
                // The tests save "1235" and unlock by drawing nodes 1, 2, 3 and 5, so the string
                // lists the nodes in the order drawn.
                if (password.equals(prefs.getString(getString(R.string.KEY_PASSWORD_PATTERN), ""))) {
                    unlock();
                } else {
                    Toast.makeText(PatternActivity.this, R.string.padrao_incorreto, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
