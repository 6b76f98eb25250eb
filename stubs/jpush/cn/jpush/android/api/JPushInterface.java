/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), which no registry here serves.
 * It keeps only the members the app calls: init registers this install once with a registration id made
 * on the device and kept in the app's own storage; getRegistrationID returns it ("" before init).
 * No push server is reached and no message is delivered.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush_standin";
    private static final String KEY = "registration_id";

    private static boolean debugMode;
    private static String registrationId = "";

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).commit();
        }
        // The id is set before init returns; in the real SDK registration finishes later, so it
        // can read empty right after init.
        registrationId = id;
        if (debugMode) {
            Log.d("JPush", "registered, id " + id);
        }
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}
