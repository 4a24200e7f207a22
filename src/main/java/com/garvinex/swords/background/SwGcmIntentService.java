/*
 * Handles each message intent that SwGcmBroadcastReceiver forwards, on the IntentService worker
 * thread. It asks GoogleCloudMessaging for the message type, logs the extras at a level chosen by
 * that type, and ends every run by releasing the receiver's wake lock.
 */
package com.garvinex.swords.background;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import unnamed.Logger;

public class SwGcmIntentService extends IntentService {
    private static final Logger log = new Logger(SwGcmIntentService.class);

    public SwGcmIntentService() {
        super("SwGcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        log.info("onHandleIntent ", intent);
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcmClient = GoogleCloudMessaging.getInstance(this);
        // The type is read from the forwarded intent, while the branches below log its extras
        // Bundle; a "gcm" payload is only logged here, not acted on.
        String messageType = gcmClient.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // Filter messages based on message type; unrecognized types are ignored.
            if ("send_error".equals(messageType)) {
                log.error("Send error ", extras);

            } else if ("deleted_messages".equals(messageType)) {
                log.info("Deleted collapsible messages ", extras);

            } else if ("gcm".equals(messageType)) {
                log.debug("Got message: ", extras.toString());
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        SwGcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
