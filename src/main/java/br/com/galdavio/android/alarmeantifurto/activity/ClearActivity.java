/*
 * Alarm screen base: on creation it records in preferences that the alarm is firing, starts the
 * chosen sound, then builds the lock through showLock, which subclasses replace with their own
 * lock views. Every lock path ends in unlock, which stops and frees the player, clears the firing
 * flag and closes the screen. The firing flag is the state shared with the boot handling, and it
 * stays true from creation until unlock.
 */
package br.com.galdavio.android.alarmeantifurto.activity;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import br.com.galdavio.android.alarmeantifurto.R;
import br.com.galdavio.android.alarmeantifurto.util.Util;

import java.io.File;

/**
 * Lock screen opened when the alarm fires. It sounds the alarm chosen in the settings until it is
 * unlocked: here with a button, in PINActivity and PatternActivity with the stored PIN or pattern.
 */
public class ClearActivity extends AppCompatActivity {

    /**
     * Protected so the PIN and pattern subclasses can read the stored secrets from the same
     * preferences.
     */
    protected SharedPreferences prefs;
    /**
     * Null when the sound is text to speech or mute, or when the file could not be opened; unlock
     * checks for that.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before soundAlarm and showLock, which both read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // IniciaBootService reads this after a restart to reopen the lock screen.
        prefs.edit().putBoolean(getString(R.string.ALARME_ATIVO), true).apply();

        soundAlarm();
        showLock();
    }

    /**
     * Hook replaced by PINActivity and PatternActivity; this version unlocks on a single button
     * press.
     */
    protected void showLock() {
        setContentView(R.layout.activity_clear);
        findViewById(R.id.btnDesativar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });
    }

    private void soundAlarm() {
        // The same default as the settings screen.
        String sound = prefs.getString(getString(R.string.KEY_SOM), getString(R.string.VALUE_SOM_1));

        // Comparisons ignore case; a value matching none of the branches leaves the player null,
        // so nothing plays.
        if (sound.equalsIgnoreCase(getString(R.string.VALUE_TTS))) {
            Util.speakText(this, prefs.getString(getString(R.string.KEY_TTS_TEXT), ""));
        } else if (sound.equalsIgnoreCase(getString(R.string.VALUE_SOM_1))) {
            mediaPlayer = MediaPlayer.create(this, R.raw.som1);
        } else if (sound.equalsIgnoreCase(getString(R.string.VALUE_SOM_2))) {
            mediaPlayer = MediaPlayer.create(this, R.raw.som2);
        } else if (sound.equalsIgnoreCase(getString(R.string.VALUE_PERSONALIZADO))) {
            // The saved path is turned into a file URI and opened from there.
            mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(prefs.getString(getString(R.string.KEY_PATH_SOM), ""))));
        }

        // VALUE_MUDO plays nothing, and create returns null for a file that can't be played.
        if (mediaPlayer != null) {
            // Looping keeps the alarm sounding until unlock stops it.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    protected void unlock() {
        // Setting the field to null after release makes a second unlock skip the player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prefs.edit().putBoolean(getString(R.string.ALARME_ATIVO), false).apply();
        finish();
    }
}
