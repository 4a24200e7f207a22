package com.garvinex.swords.background;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import unnamed.Logger;

/**
 * Hands each GCM broadcast to SwGcmIntentService under a wake lock, so the device cannot sleep
 * before the service starts.
 */
public class SwGcmBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final Logger log = new Logger(SwGcmBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.info("onReceive");
        // Start the service, keeping the device awake while it is launching.
        // The GCM extras are forwarded so the service can read the message.
        startWakefulService(context, new Intent(context, SwGcmIntentService.class).putExtras(intent));
        setResultCode(Activity.RESULT_OK);
    }
}
