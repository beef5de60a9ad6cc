/*
 * Waits for the device to lie still after the screen turns off, and then starts SensorService.
 * onCreate registers ScreenOnOffReceiver for screen on and off broadcasts, and each start carries
 * a screen_state extra. When screen_state is true, the service takes a dim wake lock, reads
 * preferences, registers an accelerometer listener and enables sampling after one second; when it
 * is false, the service releases the lock and does not sample. Sampled readings are compared one
 * by one, and the first one matching the previous reading on all three axes schedules
 * SensorService and drops the listener. onDestroy gives back the receiver, the listener and the
 * wake lock.
 */
package br.com.galdavio.android.alarmeantifurto.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import br.com.galdavio.android.alarmeantifurto.R;
import br.com.galdavio.android.alarmeantifurto.receiver.ScreenOnOffReceiver;

public class ScreenOnOffService extends Service implements SensorEventListener {

    private PowerManager.WakeLock wakeLock;

    private boolean screenState;
    private int startDelay;

    /**
     * Package-visible and created in onCreate; onDestroy unregisters it only when it is non-null.
     */
    BroadcastReceiver screenReceiver = null;

    // registra um sensor para a deteccao de tremido
    private SensorManager sensorManager;
    private float sensitivity = 5;
    private boolean armado =  true;

    /**
     * Set once stillness is found, so SensorService is scheduled a single time per start; onStart
     * resets it to false.
     */
    private boolean alarmeAtivo = false;

    /**
     * These start as "0". No "%.1f" output can equal that, because the format always has a decimal
     * separator, so the first sampled reading is never taken as stable.
     */
    private String lastX  = "0";
    private String lastY  = "0";
    private String lastZ  = "0";

    /**
     * Gate for onSensorChanged: true lets the next accelerometer event be checked. Each event that
     * passes the gate clears it first, so readings are compared one at a time.
     */
    private boolean amostrando = false;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void onCreate() {
        super.onCreate();

        // Screen on and off broadcasts are delivered only to receivers registered at runtime,
        // which is why the registration is done here rather than in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        screenReceiver = new ScreenOnOffReceiver();
        registerReceiver(screenReceiver, filter);

    }

    public void onDestroy() {
        Log.i("ScreenOnOff", "Service  distroy");
        if(screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if(amostrando) {
                amostrando = false;
                checkStability(event);
            }
            return;
        }
    }

    /**
     * Rounds each axis to one decimal and compares the resulting strings with those from the
     * previous sample. For example, readings of 0.04, 9.81 and 0.12 give "0.0", "9.8" and "0.1",
     * with the separator following the default locale. If the previous sample rounded to the same
     * three strings, the device counts as stable; otherwise sampling is re-enabled and these
     * strings become the new reference.
     */
    private void checkStability(SensorEvent event) {
        // obtem as forca nos eixos
        float[] values = event.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];

        String xs = String.format("%.1f",x);
        String ys = String.format("%.1f",y);
        String zs = String.format("%.1f",z);

        float threshold = 2.6f;

        if(sensitivity == 5) threshold = 10.4f;
        if(sensitivity == 4) threshold = 12.0f;
        if(sensitivity == 3) threshold = 14.0f;
        if(sensitivity == 2) threshold = 16.0f;
        if(sensitivity == 1) threshold = 18.0f;
        if(sensitivity == 0) threshold = 22.0f;

        if(lastX.equalsIgnoreCase(xs) && lastY.equalsIgnoreCase(ys) && lastZ.equalsIgnoreCase(zs)) {
            amostrando = false;
            Log.d("SENSOR","estavel");
            if(!alarmeAtivo) {
                alarmeAtivo = true;
                // The Handler posts to the looper of the thread running this callback, and the
                // one-second delay separates finding stillness from starting SensorService.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        Log.d("SENSOR","ativo");
                        Intent sensorServiceIntent = new Intent(getApplicationContext(), SensorService.class);
                        startService(sensorServiceIntent);
                    }
                };
                handler .postDelayed(runnable, 1000);
                // Any exception from releasing the wake lock is swallowed, so the listener is
                // still unregistered below.
                try {
                    if (wakeLock != null)
                        wakeLock.release();
                } catch (Throwable th) {
                }
            }
            // Once stillness is found, no more readings are needed here; a new start with
            // screen_state true registers the listener again.
            sensorManager.unregisterListener(ScreenOnOffService.this);
        } else {
            amostrando = true;
            Log.d("SENSOR","não esta estavel" + xs + "_" + ys +"_" + zs);
        }

        lastX = xs;
        lastY = ys;
        lastZ = zs;

    }

    /**
     * Runs for every start request, so each screen change redoes this whole setup from scratch.
     */
    @Override
    public void onStart(Intent intent, int startId) {

        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // A lock held from an earlier start is released before a new one replaces it, so only one
        // lock is held at a time.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "AlarmeDroid");
        wakeLock.acquire();

        armado = true;
        alarmeAtivo = false;
        screenState = false;
        // A null intent makes getBooleanExtra throw. The exception is caught and screenState stays
        // false, which takes the no-sampling branch.
        try {
            screenState = intent.getBooleanExtra("screen_state", false);
        } catch (Exception e) {
        }

        // screen_state false is shown as "Screen on": no sampling is done and the wake lock is let
        // go. Only screen_state true arms the sampling below.
        if(!screenState) {
            amostrando = false;
            wakeLock.release();
            Toast.makeText(getBaseContext(), "Screen on, ", Toast.LENGTH_SHORT).show();
        } else {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // When their keys are missing, both the start delay and the sensitivity default to 3.
            startDelay = preferences.getInt(getString(R.string.KEY_DELAY_START),3);
            sensitivity = preferences.getInt(getString(R.string.KEY_SENSIBILIDADE),3);

            // start sampling after 1s
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    amostrando = true;
                }
            };
            // Until this runs, events are ignored whenever amostrando is false, as it is after a
            // still reading or after a screen_state false start.
            handler .postDelayed(runnable, 1000);

            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);

            Toast.makeText(getBaseContext(), "Screen off,", Toast.LENGTH_SHORT).show();

        }
    }
}
