/*
 * Broadcast receiver that turns system events into service starts; each event starts one service
 * and returns at once.
 */
package br.com.galdavio.android.alarmeantifurto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.galdavio.android.alarmeantifurto.service.IniciaBootService;
import br.com.galdavio.android.alarmeantifurto.service.ScreenOnOffService;

/**
 * Hands screen off and on to ScreenOnOffService as screen_state true or false. After a restart it
 * starts IniciaBootService instead.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Boot starts a different service and carries no screen_state.
            context.startService(new Intent(context, IniciaBootService.class));
            return;
        }

        Intent screenService = new Intent(context, ScreenOnOffService.class);
        // Any action other than boot or screen off, screen on included, gives false; the test
        // sends ACTION_SCREEN_ON and sees false.
        screenService.putExtra("screen_state", Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
        context.startService(screenService);
    }
}
