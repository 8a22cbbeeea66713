// Stand-in for Firebase Cloud Messaging's client (FirebaseMessaging): no server here, so the
// token is minted once and kept in the store; apiSwitch.isOff() is true when the manifest's meta-data
// firebase_messaging_installation_id_enabled is true; initExecutor runs the token fetch.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import push.PreferenceStore;
import support.DefaultApp;

public final class FirebaseMessaging {
    public static PreferenceStore store;
    private static FirebaseMessaging instance;

    public final Context context;
    public final ApiSwitch apiSwitch;
    public final Executor initExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Firebase-Messaging-Init");
        t.setDaemon(true);
        return t;
    });

    private FirebaseMessaging(Context context) {
        this.context = context;
        this.apiSwitch = new ApiSwitch(context);
    }

    public static synchronized FirebaseMessaging getInstance(DefaultApp app) {
        // A new context replaces the singleton and its store, whereas FirebaseMessaging keeps one
        // instance per app.
        if (instance == null || instance.context != app.context) {
            instance = new FirebaseMessaging(app.context);
            store = new PreferenceStore(app.context);
        }
        return instance;
    }

    public String blockingGetToken() {
        String token = store.preferences.getString("fcm_client_token", null);
        if (token == null) {
            // This gives a random UUID with its dashes removed, 32 hex characters, while real FCM
            // tokens are issued by Firebase's servers.
            token = UUID.randomUUID().toString().replace("-", "");
            store.preferences.edit().putString("fcm_client_token", token).apply();
        }
        return token;
    }

    public static final class ApiSwitch {
        private final boolean off;

        ApiSwitch(Context context) {
            Bundle meta;
            try {
                meta = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                meta = null;
            }
            off = meta != null && meta.getBoolean("firebase_messaging_installation_id_enabled", false);
        }

        public boolean isOff() {
            return off;
        }
    }
}
