/*
 * Stand-in for the FingerPush push SDK, which no registry serves: the members this app calls.
 */
package com.fingerpush.android;

import org.json.JSONObject;

public class NetworkUtility {
    /** Answer of a push server call, given on the main thread. */
    public interface ObjectListener {
        void onComplete(String code, String message, JSONObject json);

        void onError(String code, String message);
    }
}
