/*
 * Relaunches the alarm screen and re-arms monitoring, then stops itself after a single pass
 * through onStartCommand. It reads the default shared preferences. When both the alarm-active and
 * keep-firing flags are set, it opens the activity that matches the stored lock type. When the
 * automatic-activation flag is set, it starts ScreenOnOffService. START_NOT_STICKY together with
 * stopSelf means the system does not restart it once it has finished.
 */
package br.com.galdavio.android.alarmeantifurto.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import br.com.galdavio.android.alarmeantifurto.R;
import br.com.galdavio.android.alarmeantifurto.activity.ClearActivity;
import br.com.galdavio.android.alarmeantifurto.activity.PINActivity;
import br.com.galdavio.android.alarmeantifurto.activity.PatternActivity;

public class IniciaBootService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
    }
    public void onDestroy() {
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        Context ctx = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

        // The lock type is read twice with the same default, and an unset key reads as
        // VALUE_NENHUM. The match ignores case, so when neither PIN nor pattern is stored, the
        // ClearActivity branch runs.
        boolean pinLock = preferences.getString(ctx.getString(R.string.KEY_TIPO_BLOQUEIO),ctx.getString(R.string.VALUE_NENHUM)).equalsIgnoreCase(ctx.getString(R.string.VALUE_PIN));
        boolean patternLock = preferences.getString(ctx.getString(R.string.KEY_TIPO_BLOQUEIO),ctx.getString(R.string.VALUE_NENHUM)).equalsIgnoreCase(ctx.getString(R.string.VALUE_PATTERN));

        // Both flags must be true. If either is missing or false, no activity is launched, but the
        // automatic-activation check below still runs.
        if(preferences.getBoolean(ctx.getString(R.string.ALARME_ATIVO), false) && preferences.getBoolean(ctx.getString(R.string.KEY_CONTINUAR_DISPARANDO), false)) {
            if(pinLock) {
                Intent alarmeIntent = new Intent(ctx, PINActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an activity.
                alarmeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                ctx.startActivity(alarmeIntent);
            } else if(patternLock) {
                Intent alarmeIntent = new Intent(ctx, PatternActivity.class);
                alarmeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                ctx.startActivity(alarmeIntent);
            } else {
                Intent alarmeIntent = new Intent(ctx, ClearActivity.class);
                alarmeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                ctx.startActivity(alarmeIntent);
            }
        }
        if(preferences.getBoolean(ctx.getString(R.string.KEY_ATIVAR_AUTOMATICAMENTE), false)) {
            ctx.startService(new Intent(ctx, ScreenOnOffService.class));
        }
        // The service does its work inside this one call and ends here; every later start repeats
        // the same checks from fresh preference reads.
        stopSelf();
        return START_NOT_STICKY;
    }

}
