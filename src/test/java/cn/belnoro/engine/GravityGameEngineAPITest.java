/*
 * Robolectric tests of GravityGameEngineAPI against a local AnalyticsServer. Each test starts the
 * SDK from a JSON settings string, calls the API with JSON arguments, flushes, and polls the
 * server's recorded requests for the upload that carries a given event. setUp points GEConfig at a
 * fresh server, silences the track log and calibrates time to now so one test's settings do not
 * reach the next; tearDown stops the server. The helpers upload, event and names turn the recorded
 * bodies into event objects and name lists for the assertions.
 */
package cn.belnoro.engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import cn.belnoro.android.GEConfig;
import cn.belnoro.android.GravityEngineSDK;
import cn.belnoro.android.InitializeCallback;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import server.AnalyticsServer;
import server.NtpServer;

@RunWith(RobolectricTestRunner.class)
public class GravityGameEngineAPITest {
    /**
     * One day in milliseconds; shifting the clock by one or two days makes calibrated times stand
     * far apart from the device clock.
     */
    private static final long DAY = 86_400_000L;
    private final GravityGameEngineAPI api = new GravityGameEngineAPI();
    private final Context app = RuntimeEnvironment.getApplication();
    private AnalyticsServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = AnalyticsServer.start();
        GEConfig.setServerUrl(server.url());
        // A test that switches the log on would otherwise leave later tests logging, and logged()
        // checks depend on it starting off.
        api.enableTrackLog(false);
        // Calibrating to the real clock undoes the day shift a previous calibration test may have
        // left.
        api.calibrateTime(System.currentTimeMillis());
        // A fresh token per test; the initialize test checks the request URI carries exactly this
        // value.
        token = UUID.randomUUID().toString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * settings is spliced after the token, so it must be empty or start with a comma:
     * ",\"mode\":1" gives {"accessToken":"…","mode":1}.
     */
    private GravityEngineSDK start(String settings) {
        api.setupAndStart(app, "{\"accessToken\":\"" + token + "\"" + settings + "}");
        return api.getCurrentInstance();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 250 times every 20 ms, about 5 seconds, then checks once more so a timeout
        // fails the assertion instead of passing silently.
        for (int i = 0; i < 250 && !condition.call(); i++) Thread.sleep(20);
        assertTrue(condition.call());
    }

    private static boolean logged(String text) {
        // Matches a substring of any log message from any tag recorded so far in the test.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    private static JSONObject find(JSONObject body, String name) {
        // optJSONArray gives null for a body without "data", which the loop condition turns into a
        // plain miss; the first event with the name wins.
        JSONArray data = body.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            if (name.equals(data.optJSONObject(i).optString("event_name"))) return data.optJSONObject(i);
        }
        return null;
    }

    /** The body of the upload that carries the named event, waiting for it. */
    private JSONObject upload(String name) throws Exception {
        // A one-element array lets the lambda store its result; each poll rescans every request,
        // so a later upload carrying the name replaces an earlier one.
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            for (AnalyticsServer.Request r : server.requests()) {
                JSONObject body = new JSONObject(r.body);
                if (find(body, name) != null) found[0] = body;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private JSONObject event(String name) throws Exception {
        // Flushing sends queued events now instead of waiting for the batch to fill, which the
        // flush test shows happens at 20 events.
        api.flush("");
        return find(upload(name), name);
    }

    /**
     * Names come back in the order the upload lists them, which the ordering assertions compare
     * against.
     */
    private static List<String> names(JSONObject body) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray data = body.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) names.add(data.getJSONObject(i).getString("event_name"));
        return names;
    }

    private Object initialize(String clientId) throws Exception {
        // The callback may run on another thread, so a future carries its result; onFailed
        // completes it with the message string and onSuccess with the response object, and callers
        // cast to what they expect.
        CompletableFuture<Object> result = new CompletableFuture<>();
        api.initialize(token, clientId, "u1", "ch1", new InitializeCallback() {
            @Override
            public void onFailed(String errorMsg, JSONObject originData) {
                result.complete(errorMsg);
            }

            @Override
            public void onSuccess(JSONObject responseData, JSONObject originData) {
                result.complete(responseData);
            }
        }, true);
        // Waits at most 5 seconds; a missing callback fails the test with a TimeoutException.
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void setupAndStart_debugModeUploadsWithLog_badModeLeavesPreviousSdk() throws Exception {
        // Mode 1 starts debug mode, which switches the log on, so HttpClientImpl's "POST body"
        // line appears without enableTrackLog.
        GravityEngineSDK sdk = start(",\"mode\":1");
        assertNotNull(sdk);
        api.track("{\"eventName\":\"started\"}");
        assertNotNull(event("started"));
        assertTrue(logged("POST body"));

        // Mode 9 is not accepted, and the instance started before stays the current one.
        api.setupAndStart(app, "{\"accessToken\":\"" + UUID.randomUUID() + "\",\"mode\":9}");
        assertSame(sdk, api.getCurrentInstance());
    }

    @Test
    public void initialize_takesAndroidIdAsClientIdAndStoresIt() throws Exception {
        // Robolectric's device has no Android ID, so one is stored before the SDK reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
        start(",\"enableOAID\":true,\"enableAndroidId\":true,\"fbAppID\":\"fb1\",\"adUserDataEnabled\":true");
        // With enableAndroidId on, the placeholder client id is replaced by the Android ID, which
        // the response echoes.
        JSONObject data = (JSONObject) initialize("default_placeholder");
        assertEquals("aid-1", data.getString("client_id"));
        assertEquals("ch1", data.getString("channel"));

        // Nothing was tracked yet, so the first request is the initialize call.
        AnalyticsServer.Request request = server.requests().get(0);
        assertTrue(request.uri.contains("access_token=" + token + "&client_id=aid-1"));
        JSONObject sent = new JSONObject(request.body);
        assertEquals("aid-1", sent.getJSONObject("device_info").getString("android_id"));
        assertEquals("fb1", sent.getString("fb_app_id"));
        assertTrue(sent.getBoolean("ad_user_data_enabled"));

        api.track("{\"eventName\":\"after_init\"}");
        api.flush("");
        // The client id stored by initialize then labels later event uploads.
        assertEquals("aid-1", upload("after_init").getString("client_id"));
    }

    @Test
    public void initialize_serverErrorReachesOnFailed() throws Exception {
        start("");
        // Without enableAndroidId the empty client id stays empty; the server's error message
        // reaches onFailed and becomes the result.
        assertEquals("client_id is missing", initialize(""));
    }

    @Test
    public void track_withTimeAndTimeZone_elseConfigZone() throws Exception {
        start(",\"timeZone\":\"Asia/Tokyo\"");
        // t1 carries its own time and zone; "GMT+05:30" becomes an offset of 5.5 hours.
        api.track("{\"eventName\":\"t1\",\"properties\":{\"level\":3},\"time\":1700000000000,\"timeZone\":\"GMT+05:30\"}");
        api.track("{\"eventName\":\"t2\"}");
        JSONObject t1 = event("t1");
        // The delta is 1000 ms around 1.7e12, the time given in the call.
        assertEquals(1.7e12, t1.getLong("time"), 1000);
        assertEquals(5.5, t1.getDouble("zone_offset"), 0);
        assertEquals(3, t1.getJSONObject("properties").getInt("level"));
        assertEquals("Android", t1.getJSONObject("properties").getString("$os"));
        // t2 names no zone, so the config's Asia/Tokyo applies, giving +9 hours.
        assertEquals(9.0, event("t2").getDouble("zone_offset"), 0);
    }

    @Test
    public void timeEvent_nextTrackCarriesDuration() throws Exception {
        start("");
        api.timeEvent("{\"eventName\":\"level\"}");
        // The duration comes out at exactly 3000 ms, so it is measured on a clock the shadow
        // looper advances, not wall time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        api.track("{\"eventName\":\"level\"}");
        assertEquals(3000, event("level").getJSONObject("properties").getLong("$event_duration"));
    }

    @Test
    public void superProperties_setUnsetClear_ownPropertiesWin() throws Exception {
        start("");
        api.setSuperProperties("{\"properties\":{\"a\":1,\"b\":2,\"c\":3}}");
        api.unsetSuperProperty("{\"property\":\"a\"}");
        JSONObject supers = new JSONObject(api.getSuperProperties(""));
        assertFalse(supers.has("a"));
        assertEquals(2, supers.getInt("b"));
        api.track("{\"eventName\":\"s1\",\"properties\":{\"c\":4}}");
        // Clearing after s1 was tracked leaves s1 unchanged: it already holds b from the supers
        // and its own c of 4 over the super value 3.
        api.clearSuperProperties("");
        assertEquals("{}", api.getSuperProperties(""));

        JSONObject p = event("s1").getJSONObject("properties");
        assertEquals(2, p.getInt("b"));
        assertEquals(4, p.getInt("c"));
    }

    @Test
    public void presetProperties_deviceIdAndDistinctId_showLibInfoAndLog() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-2");
        // Lib info set before start appears in the preset properties.
        api.setCustomerLibInfo("Cocos", "3.8");
        start(",\"enableAndroidId\":true");
        JSONObject preset = new JSONObject(api.getPresetProperties(""));
        assertEquals("Cocos", preset.getString("$lib"));
        assertEquals("3.8", preset.getString("$lib_version"));
        assertEquals("aid-2", preset.getString("$device_id"));
        assertEquals("aid-2", api.getDeviceId(""));

        // Without identify or login there is no distinct id yet, and with the log off the call
        // writes nothing.
        assertNull(api.getDistinctId(""));
        assertFalse(logged("getDistinctId completed"));
        api.enableTrackLog(true);
        api.getDistinctId("");
        // With the log on the same call logs that it fell back to the device id.
        assertTrue(logged("getDistinctId completed: aid-2 source device_id"));
    }

    @Test
    public void loginLogoutIdentify_eventsCarryIds() throws Exception {
        start("");
        api.identify("{\"distinctId\":\"d1\"}");
        api.login("{\"loginId\":\"acc1\"}");
        api.track("{\"eventName\":\"in\"}");
        // logout removes the account id but keeps the identified distinct id, as the "out"
        // assertions show.
        api.logout("");
        api.track("{\"eventName\":\"out\"}");
        JSONObject in = event("in");
        JSONObject out = event("out");
        assertEquals("d1", in.getString("distinct_id"));
        assertEquals("acc1", in.getString("account_id"));
        assertEquals("d1", out.getString("distinct_id"));
        assertTrue(out.isNull("account_id"));
    }

    @Test
    public void userOperations_eachUploadedWithPropertiesAndTime() throws Exception {
        start("");
        // One payload with a fixed time serves all seven property operations.
        String p = "{\"properties\":{\"gold\":5},\"time\":1600000000000}";
        api.userSet(p);
        api.userSetOnce(p);
        api.userAdd(p);
        api.userAppend(p);
        api.userUniqAppend(p);
        api.userNumberMax(p);
        api.userNumberMin(p);
        api.userUnset("{\"properties\":[\"gold\",\"gem\"]}");
        api.userDel("{}");
        api.flush("");
        JSONObject body = upload("user_delete");
        // All nine operations arrive in one upload in the order they were called, each under its
        // own event name.
        assertEquals(List.of("user_set", "user_setOnce", "user_increment", "user_append", "user_uniqAppend",
                "user_max", "user_min", "user_unset", "user_delete"), names(body));
        JSONArray data = body.getJSONArray("data");
        // Index 6 is user_min, which keeps the given value 5 and time 1.6e12.
        assertEquals(5, data.getJSONObject(6).getJSONObject("properties").getInt("gold"));
        assertEquals(1.6e12, data.getJSONObject(6).getLong("time"), 1000);
        // Index 7 is user_unset: each listed name becomes a property set to 0.
        assertEquals(0, data.getJSONObject(7).getJSONObject("properties").getInt("gem"));
    }

    @Test
    public void autoTrack_startEndInstallAndCrash() throws Exception {
        // A recording handler is installed before the SDK starts, so the crash is passed on to it
        // instead of ending the runner; the finally block restores the original.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            // A return to the foreground within 60000 ms does not count as a new app start.
            start(",\"foregroundSessionThreshold\":60000");
            // These properties go only to appStart and appCrash events, which the scene checks
            // below confirm.
            api.setAutoTrackProperties("{\"autoTrack\":[\"appStart\",\"appCrash\"],\"properties\":{\"scene\":\"lobby\"}}");
            api.enableAutoTrack("{\"autoTrack\":[\"appStart\",\"appEnd\",\"appInstall\",\"appCrash\"]}");
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
            // Two seconds in the foreground become the $AppEnd duration, checked within 100 ms.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            activity.pause().stop();
            activity.start(); // back within the threshold: no new app start
            RuntimeException boom = new RuntimeException("boom");
            // The current default handler is now the SDK's one, installed over the recording
            // handler by enableAutoTrack.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

            JSONObject body = upload("$AppCrash");
            // $AppInstall comes first on a fresh install, and the quick restart adds no second
            // $AppStart.
            assertEquals(List.of("$AppInstall", "$AppStart", "$AppEnd", "$AppCrash"), names(body));
            JSONArray data = body.getJSONArray("data");
            assertEquals("lobby", data.getJSONObject(1).getJSONObject("properties").getString("scene"));
            assertEquals(2000, data.getJSONObject(2).getJSONObject("properties").getLong("$event_duration"), 100);
            JSONObject crash = data.getJSONObject(3).getJSONObject("properties");
            assertTrue(crash.getString("$app_crashed_reason").contains("RuntimeException: boom"));
            assertEquals("lobby", crash.getString("scene"));
            // The SDK hands the throwable on to the handler that was installed before it, exactly
            // once.
            assertEquals(List.of(boom), passedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void setTrackStatus_pauseStopSaveOnlyNormal() throws Exception {
        start("");
        // pause drops "a"; saveOnly keeps "b" without sending it at flush; returning to normal
        // uploads "b" together with "c".
        api.setTrackStatus("{\"status\":\"pause\"}");
        api.track("{\"eventName\":\"a\"}");
        api.setTrackStatus("{\"status\":\"saveOnly\"}");
        api.track("{\"eventName\":\"b\"}");
        api.flush("");
        api.setTrackStatus("{\"status\":\"normal\"}");
        api.track("{\"eventName\":\"c\"}");
        api.flush("");
        assertEquals(List.of("b", "c"), names(upload("c")));

        api.setTrackStatus("{\"status\":\"saveOnly\"}");
        api.track("{\"eventName\":\"d\"}");
        // stop drops "e" and also discards "d" saved earlier, so only "f" arrives.
        api.setTrackStatus("{\"status\":\"stop\"}");
        api.track("{\"eventName\":\"e\"}");
        api.setTrackStatus("{\"status\":\"normal\"}");
        api.track("{\"eventName\":\"f\"}");
        api.flush("");
        assertEquals(List.of("f"), names(upload("f")));
    }

    @Test
    public void flush_uploadsNow_failedUploadKeepsEvents_fullBatchGoesByItself() throws Exception {
        start("");
        // A server started then stopped leaves a URL where nothing listens, so the next upload
        // fails.
        AnalyticsServer down = AnalyticsServer.start();
        GEConfig.setServerUrl(down.url());
        down.stop();
        api.enableTrackLog(true);
        api.track("{\"eventName\":\"kept\"}");
        api.flush("");
        // The failed events stay queued; once the URL points back, the next flush delivers "kept".
        waitFor(() -> logged("upload failed, events kept"));
        GEConfig.setServerUrl(server.url());
        assertNotNull(event("kept"));

        // No flush here: twenty tracked events trigger an upload on their own, carrying exactly
        // those twenty.
        for (int i = 0; i < 20; i++) api.track("{\"eventName\":\"e" + i + "\"}");
        assertEquals(20, names(upload("e19")).size());
    }

    @Test
    public void calibrateTime_andWithNtp_shiftEventTimes() throws Exception {
        start("");
        api.calibrateTime(System.currentTimeMillis() + DAY);
        api.track("{\"eventName\":\"manual\"}");
        // The event time follows the calibration, checked within 2000 ms.
        assertEquals(System.currentTimeMillis() + DAY, event("manual").getLong("time"), 2000);

        // The local NTP server answers with a time two days behind the real clock.
        NtpServer ntp = NtpServer.start(-2 * DAY);
        try {
            api.calibrateTimeWithNtp("127.0.0.1:" + ntp.port());
            // The NTP query runs on a thread named "GravityEngine.ntp"; joining it for up to 5
            // seconds lets the calibration land before tracking.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("GravityEngine.ntp")) t.join(5000);
            }
            api.track("{\"eventName\":\"ntp\"}");
            assertEquals(System.currentTimeMillis() - 2 * DAY, event("ntp").getLong("time"), 2000);
        } finally {
            ntp.stop();
        }
    }

    @Test
    public void encryptedUpload_opensWithTheTestsPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        // The public key is the base64 X.509 encoding of the generated RSA key; version 7 must
        // come back as key_version.
        start(",\"enableEncrypt\":true,\"secretKey\":{\"publicKey\":\"" + publicKey + "\",\"version\":7,"
                + "\"symmetricEncryption\":\"AES/GCM/NoPadding\",\"asymmetricEncryption\":\"RSA/ECB/PKCS1Padding\"}");
        api.track("{\"eventName\":\"secret\"}");
        api.flush("");
        waitFor(() -> !server.requests().isEmpty());

        String raw = server.requests().get(0).body;
        // The event name missing from the raw body shows the events were not sent in plain text.
        assertFalse(raw.contains("secret"));
        JSONObject sealed = new JSONObject(raw);
        assertEquals(7, sealed.getInt("key_version"));
        Base64.Decoder b64 = Base64.getDecoder();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // The AES key arrives RSA-encrypted in "key"; the private key opens it, then GCM with a
        // 128-bit tag and the sent "iv" opens the payload.
        SecretKeySpec key = new SecretKeySpec(rsa.doFinal(b64.decode(sealed.getString("key"))), "AES");
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, b64.decode(sealed.getString("iv"))));
        String plain = new String(aes.doFinal(b64.decode(sealed.getString("payload"))), StandardCharsets.UTF_8);
        assertNotNull(find(new JSONObject(plain), "secret"));
    }
}
