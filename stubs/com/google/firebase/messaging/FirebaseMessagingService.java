// Stand-in for Firebase's FirebaseMessagingService: a plain Service. An intent with action
// com.google.firebase.MESSAGING_EVENT is a push (its extras are the message's keys) and goes to
// onMessageReceived; one with action com.google.firebase.messaging.NEW_TOKEN goes to onNewToken(extra "token").
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import push.PushMessage;

public abstract class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // This runs on the main thread, whereas Firebase hands messages to onMessageReceived on a
        // background thread.
        if ("com.google.firebase.MESSAGING_EVENT".equals(action)) onMessageReceived(new PushMessage(intent.getExtras()));
        else if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) onNewToken(intent.getStringExtra("token"));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(PushMessage message) {
    }

    public void onNewToken(String token) {
    }
}
