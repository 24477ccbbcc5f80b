/*
 * Stand-in for Firebase's FirebaseInstanceId (Firebase is not served here). It hands out this
 * install's push token, made once per process, or no token (null, as the SDK answers before its
 * registration is done) while setAvailable(false) is in force.
 */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static volatile boolean available = true;

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * @return the push token, or null when none is to be had
     */
    public synchronized String getToken() {
        if (!available) return null;
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }

    /** Lets a run make the token (un)available. */
    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }
}
