/*
 * Raises the alarm when the device is moved after being armed. onStartCommand takes a dim wake
 * lock, saves and silences the ringer, reads the sensitivity and lock type from the default shared
 * preferences, and registers an accelerometer listener. The first reading becomes the reference,
 * and each later reading's squared magnitude is compared with the reference's. A difference
 * reaching the sensitivity threshold opens the PIN, pattern or clear activity once, restores the
 * ringer and stops the service. onDestroy gives back the listener, the ringer mode and the wake
 * lock if they are still held.
 */
package br.com.galdavio.android.alarmeantifurto.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.galdavio.android.alarmeantifurto.R;
import br.com.galdavio.android.alarmeantifurto.activity.ClearActivity;
import br.com.galdavio.android.alarmeantifurto.activity.PINActivity;
import br.com.galdavio.android.alarmeantifurto.activity.PatternActivity;

public class SensorService extends Service implements SensorEventListener {

    private SharedPreferences preferences;
    // registra um sensor para a deteccao de tremido
    private SensorManager sensorManager;

    // estes sao as variaveis que registram o status do sensor
    private float lastX, lastY, lastZ, baseX, baseY, baseZ;
    /**
     * Set by onStartCommand so that the next accelerometer reading is copied into baseX, baseY and
     * baseZ.
     */
    private boolean firstReading;
    /**
     * Keeps a burst of readings past the threshold from opening the unlock activity more than once
     * per start.
     */
    private boolean alarmFired;
    /**
     * Holds an integer preference. Only the values 0 to 5 select a threshold; any other value
     * leaves it at 2.6.
     */
    private float sensitivity = 5;
    private final float scaleFactor = 1.5f;

    private PowerManager.WakeLock wakeLock;
    /**
     * The ringer mode from before silencing, restored on trigger and in onDestroy.
     */
    private int previousRingerMode;
    private AudioManager audioManager;

    /**
     * Set in onStartCommand. pinLock wins when both flags are true, and when neither is true,
     * ClearActivity opens.
     */
    private boolean pinLock;
    private boolean patternLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            checkMovement(event);
            return;
        }
    }

    private void checkMovement(SensorEvent event) {
        // obtem as forca nos eixos
        float[] values = event.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];

        // a primeira leitura vira a referencia
        if (firstReading) {
            baseX= x;
            baseY = y;
            baseZ = z;
            firstReading = false;
        }

        // A lower sensitivity gives a larger threshold: 5 maps to 10.4 and 0 maps to 22.0.
        float threshold = 2.6f;
        if(sensitivity == 5) threshold = 10.4f;
        if(sensitivity == 4) threshold = 12.0f;
        if(sensitivity == 3) threshold = 14.0f;
        if(sensitivity == 2) threshold = 16.0f;
        if(sensitivity == 1) threshold = 18.0f;
        if(sensitivity == 0) threshold = 22.0f;

        Log.i("AlarmeDroid","Sensibilidade: " +sensitivity );
        Log.i("AlarmeDroid","X: " + baseX + " _ " + x+ " _ " + lastX + "\n" +
                            "Y: " + baseY + " _ " + y + " _ " + lastY + "\n" +
                            "Z: " + baseZ + " _ " + z + " _ " + lastZ + "\n");

        // Squared magnitudes avoid a square root. The threshold is compared in these squared
        // units, so it is not a distance in m/s².
        float magnitudeSquared = (x*x + y*y + z*z);
        float baseMagnitudeSquared = (baseX*baseX + baseY*baseY + baseZ*baseZ);

        // For example, a reference of (0, 0, 9.8) gives 96.04. With sensitivity 3 the threshold is
        // 14.0, so the alarm fires at a squared magnitude of 110.04 or more (magnitude about
        // 10.49) or 82.04 or less (about 9.06). Only the overall size of the acceleration counts,
        // so tilting the device without changing that size does not trigger it.
        if (magnitudeSquared >= baseMagnitudeSquared+threshold || magnitudeSquared <= baseMagnitudeSquared-threshold) {
            if(!alarmFired) {
                alarmFired = true;
                if(pinLock) {
                    Intent alarmeIntent = new Intent(this, PINActivity.class);
                    alarmeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(alarmeIntent);
                } else if(patternLock) {
                    Intent alarmeIntent = new Intent(this, PatternActivity.class);
                    alarmeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(alarmeIntent);
                } else {
                    Intent alarmeIntent = new Intent(this, ClearActivity.class);
                    alarmeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(alarmeIntent);
                }
                // Releasing the lock can throw, for instance when it is not held. Any such
                // exception is ignored, so unregistering and restoring the ringer still happen.
                try {
                    if (wakeLock != null)
                        wakeLock.release();
                } catch (Throwable th) {
                }
            }
            sensorManager.unregisterListener(SensorService.this);

            audioManager.setRingerMode(previousRingerMode);
            // stopSelf leads to onDestroy, which unregisters again and reapplies the same saved
            // ringer mode.
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // A lock from an earlier start is released before a new one is made, so only one lock is
        // held at a time.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,"AlarmeDroid");
        wakeLock.acquire();

        // Each start resets the reference and the fire guard, so the service re-arms with a fresh
        // baseline.
        firstReading = true;
        alarmFired = false;
         preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The default here is 1, which gives a threshold of 18.0 when the key is missing.
        sensitivity = preferences.getInt(getString(R.string.KEY_SENSIBILIDADE),1);

        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // The current mode is saved before silencing, so the trigger can restore it. A repeated
        // start, with the listener already set, keeps the mode saved by the first one.
        if (sensorManager == null) {
            previousRingerMode = audioManager.getRingerMode();
        }
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        pinLock = preferences.getString(getString(R.string.KEY_TIPO_BLOQUEIO),getString(R.string.VALUE_NENHUM)).equalsIgnoreCase(getString(R.string.VALUE_PIN));
        patternLock = preferences.getString(getString(R.string.KEY_TIPO_BLOQUEIO),getString(R.string.VALUE_NENHUM)).equalsIgnoreCase(getString(R.string.VALUE_PATTERN));

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);


        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopped from outside before any movement: the sensor, the wake lock and the ringer are
        // given back.
        if (sensorManager != null) {
            // audioManager is set before sensorManager in onStartCommand, so a non-null
            // sensorManager means both are available here.
            sensorManager.unregisterListener(this);
            audioManager.setRingerMode(previousRingerMode);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

}
