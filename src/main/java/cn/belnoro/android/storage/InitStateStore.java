/*
 * Stores the client id in its own SharedPreferences file, shared by all tokens; every upload reads
 * it as the body's client_id. One instance is kept per application context, and each access waits
 * for the asynchronous preferences load.
 */
package cn.belnoro.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belnoro.android.PrefsLoader;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Keeps what a successful initialize established: the client id. */
public class InitStateStore {
    private static final PrefsLoader sLoader = new PrefsLoader();
    private static InitStateStore sInstance;

    private final Context context;
    private final Future<SharedPreferences> prefs;

    private InitStateStore(Context context) {
        this.context = context;
        prefs = sLoader.loadPreferences(context, "gravity_engine_init");
    }

    public static synchronized InitStateStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Rebuilt only when the caller's application context differs from the stored one.
        if (sInstance == null || sInstance.context != app) sInstance = new InitStateStore(app);
        return sInstance;
    }

    public void saveClientId(String clientId) {
        // apply writes to disk in the background, while getClientId sees the new value at once.
        prefs().edit().putString("client_id", clientId).apply();
    }

    public String getClientId() {
        return prefs().getString("client_id", null);
    }

    private SharedPreferences prefs() {
        try {
            return prefs.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
