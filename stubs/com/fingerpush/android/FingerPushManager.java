/*
 * Stand-in for the FingerPush push SDK and its server, which no registry serves. It keeps the
 * server's part for this device in its own preferences: the push flag, the identity and the opened
 * messages.
 * Answers come on the main thread, as the SDK's do.
 */
package com.fingerpush.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fingerpush.android.dataset.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stands in for the push server by keeping this device's state in the "fingerpush" preferences:
 * setPushAlive writes the push flag, getDeviceInfo reads the stored identity, checkPush grows the
 * set of opened message tags, and getAppReport reports that set's size. Every listener answer,
 * success or error, is posted to the main looper, so it arrives on the main thread only after the
 * calling method has returned.
 */
public class FingerPushManager {
    private static FingerPushManager instance;
    private final Context context;
    private final SharedPreferences state;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FingerPushManager(Context context) {
        this.context = context;
        state = context.getSharedPreferences("fingerpush", Context.MODE_PRIVATE);
    }

    public static synchronized FingerPushManager getInstance(Context context) {
        // A call with a different application context builds a new instance and replaces the
        // cached one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FingerPushManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Parses a "KEY:VALUE;KEY:VALUE" code; no code gives an empty object. */
    public JSONObject getReceiveCode(String code) {
        JSONObject result = new JSONObject();
        if (code == null) return result;
        try {
            for (String pair : code.split(";")) {
                int colon = pair.indexOf(':');
                if (colon > 0) result.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public void setPushAlive(boolean alive, NetworkUtility.ObjectListener listener) {
        state.edit().putBoolean("alive", alive).commit();
        complete(listener, new JSONObject());
    }

    public void getDeviceInfo(NetworkUtility.ObjectListener listener) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject json = new JSONObject()
                    .put(DeviceInfo.APPKEY, context.getPackageName())
                    .put(DeviceInfo.DEVICE_TYPE, "A")
                    .put(DeviceInfo.TIMEZONE, TimeZone.getDefault().getID())
                    .put(DeviceInfo.COUNTRY, Locale.getDefault().getCountry())
                    .put(DeviceInfo.VERCODE, String.valueOf(info.versionCode))
                    .put(DeviceInfo.VERNAME, info.versionName)
                    .put(DeviceInfo.OSVER, Build.VERSION.RELEASE)
                    .put(DeviceInfo.ACTIVITY, state.getBoolean("alive", true) ? "A" : "D")
                    .put(DeviceInfo.IDENTITY, state.getString("identity", ""));
            complete(listener, json);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            error(listener, "500", e.toString());
        }
    }

    public void getAppReport(NetworkUtility.ObjectListener listener) {
        try {
            PackageManager pm = context.getPackageManager();
            JSONObject json = new JSONObject()
                    .put("appname", pm.getApplicationLabel(context.getApplicationInfo()).toString())
                    .put("package", context.getPackageName())
                    .put("version", pm.getPackageInfo(context.getPackageName(), 0).versionName)
                    .put("push", state.getBoolean("alive", true) ? "A" : "D")
                    .put("opened", state.getStringSet("opened", new HashSet<String>()).size());
            complete(listener, json);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            error(listener, "500", e.toString());
        }
    }

    /** Records the message as opened; a message without a tag is refused. */
    public void checkPush(String msgTag, String mode, String lCode, NetworkUtility.ObjectListener listener) {
        if (msgTag == null || msgTag.isEmpty()) {
            error(listener, "504", "msgTag is missing");
            return;
        }
        Set<String> opened = new HashSet<>(state.getStringSet("opened", new HashSet<String>()));
        opened.add(msgTag);
        state.edit().putStringSet("opened", opened).commit();
        complete(listener, new JSONObject());
    }

    private void complete(final NetworkUtility.ObjectListener listener, final JSONObject json) {
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onComplete("200", "OK", json);
            }
        });
    }

    private void error(final NetworkUtility.ObjectListener listener, final String code, final String message) {
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onError(code, message);
            }
        });
    }
}
