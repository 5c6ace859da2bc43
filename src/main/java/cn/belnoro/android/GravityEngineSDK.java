/*
 * Tracks events and user-property operations for one access token and uploads them in batches.
 * Each event is built on the caller's thread from preset properties, stored super properties and
 * the caller's own properties, plus time, zone offset, distinct id and account id. It is then
 * posted to a dedicated worker thread, which alone owns the queue and the track status. The worker
 * uploads the whole queue every five seconds, at twenty events, on flush and from the crash
 * handler. Identity, super properties and the install flag persist in per-token SharedPreferences,
 * and main-thread lifecycle callbacks drive $AppStart and $AppEnd.
 */
package cn.belnoro.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import cn.belnoro.android.encrypt.GESecreteKey;
import cn.belnoro.android.oaid.OaidHelper;
import cn.belnoro.android.storage.InitStateStore;
import cn.belnoro.android.utils.DeviceIdUtils;
import cn.belnoro.android.utils.GELog;
import cn.belnoro.android.utils.HttpClient;
import cn.belnoro.android.utils.HttpClientImpl;
import cn.belnoro.android.utils.SdkUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics SDK for one access token. Events are built on the caller's thread and queued on a
 * worker thread, which uploads them every few seconds, when the batch is big, and on flush().
 */
public class GravityEngineSDK {

    public enum AutoTrackEventType { APP_START, APP_END, APP_CRASH, APP_INSTALL }

    public enum GETrackStatus { PAUSE, STOP, SAVE_ONLY, NORMAL }

    private static final String TAG = "GravityEngine.SDK";
    /**
     * Once the queue reaches this many events, it is uploaded at once instead of waiting for the
     * timer.
     */
    private static final int BATCH_SIZE = 20;
    /**
     * The period of the self-rescheduling upload task.
     */
    private static final long UPLOAD_INTERVAL_MS = 5000;
    /**
     * Keyed by token; an SDK once created stays for the life of the process.
     */
    private static final Map<String, GravityEngineSDK> sInstances = new HashMap<>();
    private static final PrefsLoader sPrefsLoader = new PrefsLoader();
    /** Added to every event time: calibrated time minus device time. */
    private static volatile long sTimeOffset;

    private final GEConfig config;
    private final Context context;
    /**
     * Loaded asynchronously; every access goes through prefs(), which waits for the load.
     */
    private final Future<SharedPreferences> prefs;
    private final Handler worker;
    private final HttpClient httpClient = new HttpClientImpl();
    private final ReliableInitializer initializer;
    /**
     * Maps an event name to its elapsedRealtime at timeEvent. The entry is removed by the next
     * track of that name, so one timing serves one event.
     */
    private final Map<String, Long> timedEvents = new ConcurrentHashMap<>();
    /**
     * Synchronized because it is touched from the caller's thread, the main thread's lifecycle
     * callbacks and a crashing thread's handler.
     */
    private final Set<AutoTrackEventType> autoTrack = Collections.synchronizedSet(EnumSet.noneOf(AutoTrackEventType.class));
    private final Map<AutoTrackEventType, JSONObject> autoTrackProperties = Collections.synchronizedMap(new EnumMap<>(AutoTrackEventType.class));
    /**
     * Only touched inside synchronized methods, which save it to the preferences as JSON after
     * each change.
     */
    private JSONObject superProperties;
    /**
     * True only when this token's preferences had no "installed" flag at construction, and cleared
     * once $AppInstall is sent.
     */
    private boolean firstRun;
    /**
     * Keeps the crash handler from being chained twice when APP_CRASH is enabled again.
     */
    private boolean crashHandlerSet;

    // Worker thread only.
    private final List<JSONObject> queue = new ArrayList<>();
    /**
     * PAUSE and STOP drop new events; SAVE_ONLY queues them but upload sends nothing; NORMAL
     * queues and uploads.
     */
    private GETrackStatus status = GETrackStatus.NORMAL;

    // Main thread only (activity lifecycle).
    private int startedActivities;
    private long foregroundSince;
    /**
     * -1 means the app has not yet gone to the background, so the first start always tracks
     * $AppStart.
     */
    private long backgroundSince = -1;

    /**
     * Reposts itself after each run, so it keeps running on the worker for as long as the SDK
     * lives. The upload it calls does nothing unless the status is NORMAL.
     */
    private final Runnable periodicUpload = new Runnable() {
        @Override
        public void run() {
            upload();
            worker.postDelayed(this, UPLOAD_INTERVAL_MS);
        }
    };

    private GravityEngineSDK(GEConfig config) {
        this.config = config;
        context = config.mContext;
        // One preferences file per token, so identity and super properties of different tokens
        // don't mix.
        prefs = sPrefsLoader.loadPreferences(context, "gravity_engine_" + config.mToken);
        HandlerThread thread = new HandlerThread("GravityEngine.sdk.worker");
        thread.start();
        worker = new Handler(thread.getLooper());
        // The first periodic upload runs five seconds after construction.
        worker.postDelayed(periodicUpload, UPLOAD_INTERVAL_MS);
        initializer = new ReliableInitializer(context);
        try {
            // This waits for the preferences load; stored JSON that fails to parse falls back to
            // empty super properties.
            superProperties = new JSONObject(prefs().getString("super_properties", "{}"));
        } catch (JSONException e) {
            superProperties = new JSONObject();
        }
        // The flag is written at once, so $AppInstall can only be sent in this first run, and only
        // if enableAutoTrack(APP_INSTALL) is called during it.
        firstRun = !prefs().getBoolean("installed", false);
        if (firstRun) prefs().edit().putBoolean("installed", true).apply();
        ((Application) context).registerActivityLifecycleCallbacks(new Lifecycle());
    }

    /** Gives the started SDK for the config's token, starting it on first use. */
    public static synchronized GravityEngineSDK setupAndStart(GEConfig config) {
        // Runs even when an SDK for this token already exists, so the device-id helpers follow the
        // config passed most recently.
        SdkUtils.setConfig(config);
        GravityEngineSDK sdk = sInstances.get(config.mToken);
        if (sdk == null) {
            sdk = new GravityEngineSDK(config);
            sInstances.put(config.mToken, sdk);
        }
        return sdk;
    }

    /** An empty clientId is taken from the config's priority order among the ids it enables. */
    public void initialize(String accessToken, String clientId, String userName, String channel,
                           InitializeCallback callback, boolean needReturnAttribution) {
        // With the order [OAID, ANDROID_ID] and OAID disabled, the OAID lookup gives null and the
        // Android ID is used. If every id is empty, an empty client id is sent.
        if (TextUtils.isEmpty(clientId)) clientId = pickClientId();
        initializer.initialize(new InitializeParams(accessToken, clientId, userName, channel,
                needReturnAttribution, config), callback, null);
    }

    private String pickClientId() {
        for (GEConfig.ClientIdType type : config.mClientIdPriorityOrder) {
            // The enum has only two values, so any type other than OAID means the Android ID.
            String id = type == GEConfig.ClientIdType.CLIENTID_OAID
                    ? OaidHelper.getOpenAdIdentifier(context) : DeviceIdUtils.getAndroidId(context);
            if (!TextUtils.isEmpty(id)) return id;
        }
        return "";
    }

    public void trackPayEvent(int amount, String payType, String orderId, String payReason, String payMethod) {
        Map<String, Object> p = new HashMap<>();
        p.put("$pay_amount", amount);
        p.put("$pay_type", payType);
        p.put("$order_id", orderId);
        p.put("$pay_reason", payReason);
        p.put("$pay_method", payMethod);
        // Goes through track, so a payment event also carries the preset and super properties.
        track("$PayEvent", new JSONObject(p));
    }

    public void trackRegisterEvent() {
        track("$AppRegister", null);
    }

    public void track(String eventName, JSONObject properties) {
        track(eventName, properties, null, null);
    }

    /** Properties: preset, then super, then the event's own (own win). */
    public void track(String eventName, JSONObject properties, Date time, TimeZone timeZone) {
        // A fresh preset object per call; super properties are merged over it, then the caller's
        // properties.
        JSONObject p = getCurrentPresetProperties();
        // getSuperProperties returns a copy under the lock, so this merge needs no lock of its
        // own.
        merge(p, getSuperProperties());
        merge(p, properties);
        // remove takes the start time away, so only the first track after timeEvent carries a
        // duration. A timeEvent at 10000 ms and a track at 12500 ms add $event_duration 2500.
        Long start = timedEvents.remove(eventName);
        if (start != null) merge(p, property("$event_duration", SystemClock.elapsedRealtime() - start));
        record("track", eventName, p, time, timeZone);
    }

    /** The next track(eventName) carries $event_duration, in ms since this call. */
    public void timeEvent(String eventName) {
        // A second timeEvent for the same name restarts its timing.
        timedEvents.put(eventName, SystemClock.elapsedRealtime());
    }

    private void record(String type, String name, JSONObject properties, Date date, TimeZone timeZone) {
        // Takes the given date or the device clock and shifts it by the calibration offset: device
        // time 1000000 with offset +2000 gives 1002000.
        long time = (date != null ? date.getTime() : System.currentTimeMillis()) + sTimeOffset;
        // The event's own zone first, then the config default, then the device zone.
        TimeZone tz = timeZone != null ? timeZone
                : config.mDefaultTimeZone != null ? config.mDefaultTimeZone : TimeZone.getDefault();
        Map<String, Object> e = new HashMap<>();
        e.put("type", type);
        e.put("event_name", name);
        e.put("time", time);
        // The offset in hours at the event's own time, so daylight saving is counted; +19800000 ms
        // gives 5.5.
        e.put("zone_offset", tz.getOffset(time) / 3600000.0);
        // Reads the preferences, waiting for their load, on the caller's thread.
        e.put("distinct_id", distinctId());
        e.put("account_id", prefs().getString("account_id", null));
        e.put("properties", properties);
        JSONObject event = new JSONObject(e);
        // The status is checked when the worker runs this task, so a setTrackStatus posted earlier
        // applies to this event in post order.
        worker.post(() -> {
            if (status == GETrackStatus.PAUSE || status == GETrackStatus.STOP) return;
            queue.add(event);
            // A failed upload keeps the queue, so it can grow past twenty, and every later event
            // retries the upload.
            if (queue.size() >= BATCH_SIZE) upload();
        });
    }

    /** Worker thread: sends the whole queue; it is kept when the upload fails. */
    private void upload() {
        // Nothing is sent while the status is SAVE_ONLY, PAUSE or STOP; events saved under
        // SAVE_ONLY go out once the status is NORMAL again.
        if (queue.isEmpty() || status != GETrackStatus.NORMAL) return;
        try {
            Map<String, Object> b = new HashMap<>();
            // The id comes from InitStateStore, not from initialize's argument, and is null until
            // a client id has been saved there.
            b.put("client_id", InitStateStore.getInstance(context).getClientId());
            b.put("data", new JSONArray(queue));
            String body = new JSONObject(b).toString();
            // Encryption needs both the flag and a key; otherwise the JSON body is sent as it is.
            if (config.mEnableEncrypt && config.mSecretKey != null) body = encrypt(body, config.mSecretKey);
            httpClient.post(GEConfig.getServerUrl() + "/event_center/api/v1/event/collect/?access_token="
                    + config.mToken, body, config.isDebug(), config.getSSLSocketFactory(),
                    Collections.<String, String>emptyMap(), true);
            GELog.d(TAG, "uploaded " + queue.size() + " events");
            // Runs only when post returns without throwing. The queue belongs to the worker, so no
            // event can be added between the send and the clear.
            queue.clear();
        } catch (Exception e) {
            GELog.w(TAG, "upload failed, events kept: " + e);
        }
    }

    /** Seals a fresh symmetric key with the server's public key; the key's version goes along. */
    private static String encrypt(String text, GESecreteKey key) throws GeneralSecurityException {
        // The key generator takes the algorithm before the first slash, e.g. "AES" from
        // "AES/GCM/NoPadding", and a new key is made for every upload.
        SecretKey secret = KeyGenerator.getInstance(key.symmetricEncryption.split("/")[0]).generateKey();
        Cipher sym = Cipher.getInstance(key.symmetricEncryption);
        sym.init(Cipher.ENCRYPT_MODE, secret);
        byte[] payload = sym.doFinal(text.getBytes(StandardCharsets.UTF_8));
        Cipher asym = Cipher.getInstance(key.asymmetricEncryption);
        // The public key is base64 X.509, built with the asymmetric transformation's algorithm,
        // e.g. "RSA" from "RSA/ECB/PKCS1Padding".
        asym.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance(key.asymmetricEncryption.split("/")[0])
                .generatePublic(new X509EncodedKeySpec(Base64.decode(key.publicKey, Base64.DEFAULT))));
        Map<String, Object> m = new HashMap<>();
        m.put("key_version", key.version);
        // Only the sealed symmetric key is sent, so reading the payload needs the private key
        // matching publicKey.
        m.put("key", Base64.encodeToString(asym.doFinal(secret.getEncoded()), Base64.NO_WRAP));
        // Modes without an IV, such as ECB, give getIV() null here.
        m.put("iv", sym.getIV() == null ? null : Base64.encodeToString(sym.getIV(), Base64.NO_WRAP));
        m.put("payload", Base64.encodeToString(payload, Base64.NO_WRAP));
        return new JSONObject(m).toString();
    }

    public void flush() {
        // Runs after every event posted before it, because the worker handles its posts in order.
        worker.post(this::upload);
    }

    public void setTrackStatus(GETrackStatus newStatus) {
        worker.post(() -> {
            status = newStatus;
            // STOP also drops the events already queued; PAUSE and SAVE_ONLY keep them.
            if (newStatus == GETrackStatus.STOP) queue.clear();
        });
    }

    /**
     * Merges into the stored set with the new values winning, then saves the whole set.
     */
    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
        saveSuperProperties();
    }

    public synchronized void unsetSuperProperty(String property) {
        superProperties.remove(property);
        saveSuperProperties();
    }

    public synchronized void clearSuperProperties() {
        superProperties = new JSONObject();
        saveSuperProperties();
    }

    public synchronized JSONObject getSuperProperties() {
        // A copy, so neither callers nor track can change the stored set.
        JSONObject copy = new JSONObject();
        merge(copy, superProperties);
        return copy;
    }

    private void saveSuperProperties() {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs().edit().putString("super_properties", superProperties.toString()).apply();
    }

    public JSONObject getCurrentPresetProperties() {
        // Copies DeviceInfoProvider's fresh map and adds $device_id.
        Map<String, Object> p = new HashMap<>(DeviceInfoProvider.getInstance(context).getDeviceInfo());
        p.put("$device_id", getDeviceId());
        return new JSONObject(p);
    }

    /** The Android ID when enabled and present, else a random id kept for this app. */
    public synchronized String getDeviceId() {
        String id = DeviceIdUtils.getAndroidId(context);
        if (TextUtils.isEmpty(id)) {
            id = prefs().getString("device_id", null);
            if (id == null) {
                // Created once and stored, so later calls and later runs return the same id while
                // the preferences are kept.
                id = UUID.randomUUID().toString();
                prefs().edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    private String distinctId() {
        // An id set by identify wins over the device id.
        String id = prefs().getString("distinct_id", null);
        return id != null ? id : getDeviceId();
    }

    public void getDistinctId(DistinctIdCallback callback) {
        String id = prefs().getString("distinct_id", null);
        // The callback runs at once on the caller's thread.
        callback.onComplete(id != null ? id : getDeviceId(), id != null ? "identify" : "device_id");
    }

    public void identify(String distinctId) {
        // Applies only to events recorded after this call; events already built keep their
        // distinct_id.
        prefs().edit().putString("distinct_id", distinctId).apply();
    }

    public void login(String accountId) {
        // Like identify, this affects only events recorded afterwards.
        prefs().edit().putString("account_id", accountId).apply();
    }

    public void logout(LogoutCallback callback) {
        prefs().edit().remove("account_id").apply();
        // Called at once on the caller's thread, after the removal is applied in memory.
        callback.onFinish();
    }

    public void user_set(JSONObject properties, Date time) {
        // User operations get no preset or super properties, and their zone is the config default
        // or the device zone.
        record("user", "user_set", properties, time, null);
    }

    public void user_setOnce(JSONObject properties, Date time) {
        record("user", "user_setOnce", properties, time, null);
    }

    public void user_increment(JSONObject properties, Date time) {
        record("user", "user_increment", properties, time, null);
    }

    public void user_unset(JSONObject properties, Date time) {
        record("user", "user_unset", properties, time, null);
    }

    public void user_append(JSONObject properties, Date time) {
        record("user", "user_append", properties, time, null);
    }

    public void user_uniqAppend(JSONObject properties, Date time) {
        record("user", "user_uniqAppend", properties, time, null);
    }

    public void user_max(JSONObject properties, Date time) {
        record("user", "user_max", properties, time, null);
    }

    public void user_min(JSONObject properties, Date time) {
        record("user", "user_min", properties, time, null);
    }

    public void user_delete(Date time) {
        // Sent with empty properties.
        record("user", "user_delete", new JSONObject(), time, null);
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        // Types are only ever added; nothing removes an enabled type.
        autoTrack.addAll(types);
        // Needs firstRun, so $AppInstall goes out at most once per install.
        if (types.contains(AutoTrackEventType.APP_INSTALL) && firstRun) {
            firstRun = false;
            autoTrack(AutoTrackEventType.APP_INSTALL, "$AppInstall", null);
        }
        if (types.contains(AutoTrackEventType.APP_CRASH) && !crashHandlerSet) {
            crashHandlerSet = true;
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            // The previous default handler is called at the end, so the app's own handler or the
            // system crash behaviour still runs.
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
                StringWriter trace = new StringWriter();
                ex.printStackTrace(new PrintWriter(trace));
                // Recorded first, so the crash event is posted to the worker before the upload
                // task posted next.
                autoTrack(AutoTrackEventType.APP_CRASH, "$AppCrash", property("$app_crashed_reason", trace.toString()));
                // Upload before the process goes down, waiting a bounded time.
                CountDownLatch sent = new CountDownLatch(1);
                worker.post(() -> {
                    upload();
                    sent.countDown();
                });
                try {
                    // Waits at most three seconds, then hands on to the previous handler whether
                    // or not the upload finished.
                    sent.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                if (previous != null) previous.uncaughtException(thread, ex);
            });
        }
    }

    public void setAutoTrackProperties(List<AutoTrackEventType> types, JSONObject properties) {
        // The same object is stored for every type and is copied by merge at each event, so later
        // changes to it show up in later events.
        for (AutoTrackEventType type : types) autoTrackProperties.put(type, properties);
    }

    private void autoTrack(AutoTrackEventType type, String name, JSONObject extra) {
        // Nothing is recorded unless enableAutoTrack has added this type.
        if (!autoTrack.contains(type)) return;
        JSONObject p = new JSONObject();
        // Type properties first, then the event's own extras, which win.
        merge(p, autoTrackProperties.get(type));
        merge(p, extra);
        track(name, p);
    }

    private class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // Only the first started activity counts. Going from A to B starts B before stopping
            // A, so the count goes 1, 2, 1 and no event fires.
            if (startedActivities++ > 0) return;
            long now = SystemClock.elapsedRealtime();
            // With a threshold of 30000, coming back after 12000 ms tracks nothing, while after
            // 45000 ms $AppStart is tracked.
            if (backgroundSince < 0 || now - backgroundSince >= config.mForegroundSessionThreshold) {
                autoTrack(AutoTrackEventType.APP_START, "$AppStart", null);
            }
            // Set even when no $AppStart fired, so $AppEnd measures from the latest return to the
            // foreground.
            foregroundSince = now;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Only the last stopped activity counts as going to the background.
            if (--startedActivities > 0) return;
            backgroundSince = SystemClock.elapsedRealtime();
            // Two minutes in the foreground give $event_duration 120000.
            autoTrack(AutoTrackEventType.APP_END, "$AppEnd", property("$event_duration", backgroundSince - foregroundSince));
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public static void enableTrackLog(boolean enabled) {
        GELog.setEnabled(enabled);
    }

    /** Names the library wrapping the SDK in the preset properties ($lib, $lib_version). */
    public static void setCustomerLibInfo(String libName, String libVersion) {
        DeviceInfoProvider.setLibInfo(libName, libVersion);
    }

    /** timestamp: the true current time in ms. */
    public static void calibrateTime(long timestamp) {
        // A true time of 1000500 against a device time of 1000000 gives an offset of 500, added to
        // every later event time.
        sTimeOffset = timestamp - System.currentTimeMillis();
    }

    /** Asks an NTP server ("host" or "host:port") for the time on a background thread. */
    public static void calibrateTimeWithNtp(String server) {
        new Thread(() -> {
            // Uses port 123 unless one is given, e.g. "host:1234".
            String[] hostPort = server.split(":");
            NTPUDPClient client = new NTPUDPClient();
            client.setDefaultTimeout(Duration.ofSeconds(3));
            try {
                client.open();
                TimeInfo info = client.getTime(InetAddress.getByName(hostPort[0]),
                        hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 123);
                // computeDetails fills in the offset from the exchange's timestamps; a null offset
                // leaves the previous calibration.
                info.computeDetails();
                Long offset = info.getOffset();
                if (offset != null) sTimeOffset = offset;
                GELog.d(TAG, "NTP offset: " + offset);
            } catch (IOException e) {
                GELog.w(TAG, "NTP calibration failed: " + e);
            } finally {
                // Closes the socket on success and on failure alike.
                client.close();
            }
        }, "GravityEngine.ntp").start();
    }

    private SharedPreferences prefs() {
        try {
            // Blocks until the asynchronous load finishes; a failed load becomes an unchecked
            // IllegalStateException.
            return prefs.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject property(String key, Object value) {
        return new JSONObject(Collections.singletonMap(key, value));
    }

    /**
     * A shallow copy where nested objects are shared, not copied; a null source changes nothing.
     */
    private static void merge(JSONObject to, JSONObject from) {
        if (from == null) return;
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                to.put(key, from.opt(key));
            } catch (JSONException ignored) {
                // Cannot happen: the value comes from a valid JSONObject.
            }
        }
    }
}
