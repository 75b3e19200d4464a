// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: the token is a UUID made on
// this device the first time it is asked for and kept in SharedPreferences. The application context
// comes from FirebaseInstanceIdService when it is created (no Firebase init provider here).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }

    static synchronized void attach(Context context) {
        instance = new FirebaseInstanceId(context.getApplicationContext());
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            throw new IllegalStateException("FirebaseInstanceIdService has not been created");
        return instance;
    }

    public synchronized String getToken() {
        // Never null, unlike Firebase, whose getToken gives null until a token has been fetched;
        // here the token is made at once.
        String token = prefs.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(TOKEN, token).apply();
        }
        return token;
    }
}
