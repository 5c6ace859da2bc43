/*
 * Sends a user initialize request to the server on a background thread and reports the result
 * through callbacks. initialize wraps the request in an InitializeTask and tries a HandlerThread
 * first, then a single-thread executor, then a direct run, which moves to a new thread when called
 * on the main thread. executeTask looks up the config, builds a JSON body with device info and
 * optional ad data, posts it and calls succeed or fail on the task. A timeout thread retries a
 * task still unfinished after 30 seconds. A repeating message on the handler rebuilds its thread
 * when it is found dead, and the task's completed flag lets callbacks fire at most once.
 */
package cn.belnoro.android;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.belnoro.android.adid.AdIdProvider;
import cn.belnoro.android.addata.AdDataCollector;
import cn.belnoro.android.addata.ExtraDataCollector;
import cn.belnoro.android.oaid.OaidHelper;
import cn.belnoro.android.storage.InitStateStore;
import cn.belnoro.android.utils.BaiduVidHelper;
import cn.belnoro.android.utils.DeviceIdUtils;
import cn.belnoro.android.utils.GELog;
import cn.belnoro.android.utils.HttpClient;
import cn.belnoro.android.utils.HttpClientImpl;
import cn.belnoro.android.utils.RomUtils;
import cn.belnoro.android.utils.SdkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ReliableInitializer {

    private final Context context;
    private final HttpClient httpClient;
    
    /**
     * These three worker fields are replaced by startHandlerThread and setupWorkers, which run
     * under lock.
     */
    private HandlerThread reliableThread;
    private Handler reliableHandler;
    private ExecutorService backupExecutor; 

    /**
     * Holds one request and its two callbacks for the whole run. The completed flag lets only the
     * first succeed or fail call reach the callbacks, so a late result from a retry or a second
     * run is dropped.
     */
    private static class InitializeTask {
        private final InitializeParams body;
        private final InitializeCallback callback;
        private final InitializeCallback fallbackCallback;
        private final AtomicInteger retryCount = new AtomicInteger(0);
        private final AtomicBoolean completed = new AtomicBoolean(false);

        InitializeTask(InitializeParams body, InitializeCallback callback, InitializeCallback fallbackCallback) {
            this.body = body;
            this.callback = callback;
            this.fallbackCallback = fallbackCallback;
        }

        InitializeParams getBody() {
            return body;
        }

        void fail(String msg) {
            failWith(msg, new JSONObject());
        }

        /**
         * compareAndSet picks exactly one winner among threads that finish at the same time. Both
         * callbacks get the same msg and data, the main callback first and then the fallback.
         */
        void failWith(String msg, JSONObject data) {
            if (completed.compareAndSet(false, true)) {
                if (callback != null) callback.onFailed(msg, data);
                if (fallbackCallback != null) fallbackCallback.onFailed(msg, data);
            }
        }

        void succeed(JSONObject data, JSONObject body) {
            if (completed.compareAndSet(false, true)) {
                if (callback != null) callback.onSuccess(data, body);
                if (fallbackCallback != null) fallbackCallback.onSuccess(data, body);
            }
        }

        int getRetryCount() {
            return retryCount.get();
        }

        int incrementRetry() {
            return retryCount.incrementAndGet();
        }

        boolean isCompleted() {
            return completed.get();
        }
    }

    /**
     * Keeping the application context ties this object to the process rather than to the caller's
     * component. setupWorkers must run before scheduleHealthCheck, because the check is posted
     * through reliableHandler, and with no handler the check would never be armed.
     */
    public ReliableInitializer(Context context) {
        this.context = context.getApplicationContext();
        this.httpClient = new HttpClientImpl();
        setupWorkers();
        scheduleHealthCheck();
    }

    public void initialize(InitializeParams body, InitializeCallback callback, InitializeCallback fallbackCallback) {
        // A null body fails both callbacks at once on the caller's thread, without touching any
        // worker.
        if (body == null) {
            GELog.e("GravityEngine.ReliableInitializeHandler", "InitializeBody is null");
            if (callback != null) callback.onFailed("InitializeBody is null", new JSONObject());
            if (fallbackCallback != null) fallbackCallback.onFailed("InitializeBody is null", new JSONObject());
            return;
        }

        GELog.d("GravityEngine.ReliableInitializeHandler", "Starting reliable initialize process");
        InitializeTask task = new InitializeTask(body, callback, fallbackCallback);

        // Each path is tried only when the one before it returns false, so a task is handed to at
        // most one of the three runners.
        if (postToHandler(task)) {
            GELog.d("GravityEngine.ReliableInitializeHandler", "Initialize task submitted to Handler");
        } else if (submitToExecutor(task)) {
            GELog.d("GravityEngine.ReliableInitializeHandler", "Initialize task submitted to ExecutorService");
        } else {
            GELog.w("GravityEngine.ReliableInitializeHandler", "Both Handler and ExecutorService failed, executing directly");
            executeDirectly(task);
        }
    }

    private void executeTask(InitializeTask task) {
        // Skips the work when the task has already finished, for example when a retry wakes after
        // the first run succeeded.
        if (task.isCompleted()) return;
        try {
            GELog.d("GravityEngine.ReliableInitializeHandler", "Executing initialize task");
            
            InitializeParams body = task.getBody();
            GEConfig config = getConfig(body.getToken());
            
            if (config == null) {
                task.failWith("Config not found for token", new JSONObject());
                return;
            }

            performInitialize(config, body, task);
            
        } catch (Exception e) {
            GELog.e("GravityEngine.ReliableInitializeHandler", "Execute task failed: " + e.getMessage());
            e.printStackTrace();
            task.fail("Execute task failed: " + e.getMessage());
        }
    }

    /**
     * Checked exceptions are left to executeTask, which turns them into a failed task.
     */
    private void performInitialize(GEConfig config, InitializeParams body, InitializeTask task)
            throws HttpClient.HttpRequestException, IOException, JSONException {
        
        if (TextUtils.isEmpty(config.mToken)) {
            task.failWith("Access token is empty", new JSONObject());
            return;
        }

        JSONObject bodyJson = body.toJson();

        JSONObject deviceInfoJson = buildDeviceInfo(config);
        bodyJson.put("device_info", deviceInfoJson);

        // ad_data is added only when at least one source produced something. For example, if only
        // bd_vid is set, the body gains "ad_data": {"bd_vid": ...}. An empty key in ExtraKeys
        // switches its source off.
        if (SdkUtils.canCollectDeviceInfo()) {
            boolean canGoAd = false;
            JSONObject adData = new JSONObject();

            String bdVid = BaiduVidHelper.getsBdVid();
            if (!TextUtils.isEmpty(bdVid)) {
                canGoAd = true;
                GELog.d("GravityEngine.ReliableInitializeHandler", "initialize_6");
                adData.put("bd_vid", bdVid);
            }

            if (!ExtraKeys.adDataKey.isEmpty()) {
                JSONObject adDataItem = AdDataCollector.collect(context);
                if (adDataItem != null && adDataItem.length() > 0) {
                    canGoAd = true;
                    adData.put(ExtraKeys.adDataKey, adDataItem);
                }
            }

            if (!ExtraKeys.extraDataKey.isEmpty()) {
                JSONObject extraDataItem = ExtraDataCollector.collect(context);
                if (extraDataItem != null && extraDataItem.length() > 0) {
                    canGoAd = true;
                    adData.put(ExtraKeys.extraDataKey, extraDataItem);
                }
            }

            if (canGoAd) bodyJson.put("ad_data", adData);
        }

        String json = bodyJson.toString();
        // The token and client id go in the query string, and the client id is sent again in the
        // GE-Client-Id header by buildHeaders.
        String url = GEConfig.getServerUrl() + "/event_center/api/v1/user/initialize/?access_token=" 
                   + config.mToken + "&client_id=" + body.getClientId();

        String responseString = httpClient.post(
                url,
                json,
                config.isDebug(),
                config.getSSLSocketFactory(),
                buildHeaders(body.getClientId()),
                false
        );
        
        JSONObject resp = new JSONObject(responseString);

        // optString returns an empty string when "code" is missing, so a response without a code
        // counts as a failure.
        String code = resp.optString("code");
        String msg = resp.optString("msg");
        JSONObject data = resp.optJSONObject("data");

        GELog.i("GravityEngine.ReliableInitializeHandler", "Initialize response code: " + code);

        // Only the code "0" counts as success. The client id is stored before succeed, so
        // callbacks already see it saved. On failure, the callbacks receive the request body that
        // was sent, not the response data.
        if ("0".equals(code)) {
            InitStateStore.getInstance(context).saveClientId(body.getClientId());
            task.succeed(data, bodyJson);
        } else {
            task.failWith(msg, bodyJson);
        }
    }

    private Map<String, String> buildHeaders(String clientId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("GE-Integration-Type", DeviceInfoProvider.getIntegrationType());
        headers.put("GE-Integration-Version", DeviceInfoProvider.getIntegrationVersion());
        headers.put("GE-Client-Id", clientId);
        return headers;
    }

    private JSONObject buildDeviceInfo(GEConfig config) {
        // Copying into a new HashMap lets the entries below be added without changing the map the
        // provider returned.
        Map<String, Object> configInfoSource = new HashMap<>(DeviceInfoProvider.getInstance(context).getDeviceInfo());
        
        if (SdkUtils.canCollectDeviceInfo()) {
            configInfoSource.put("$mac",DeviceInfoProvider.getMacAddress(context));
            configInfoSource.put("$imei",DeviceInfoProvider.getImei(context));
            configInfoSource.put("android_id", DeviceIdUtils.getAndroidId(context));
            configInfoSource.put("$oaid", OaidHelper.getOpenAdIdentifier(context));

            if(!ExtraKeys.adIdKey.isEmpty()){
                configInfoSource.put(ExtraKeys.adIdKey, AdIdProvider.getAdId(context));
            }

            if(!ExtraKeys.extraIdKey.isEmpty()){
                configInfoSource.put(ExtraKeys.extraIdKey, SdkUtils.getExtraId());
            }

            if(!ExtraKeys.extraInfoKey.isEmpty()){
                configInfoSource.put(ExtraKeys.extraInfoKey, SdkUtils.getExtraInfo());
            }
        }

        // The fixed entries go in first, so a provider entry with the same key after "$" is
        // removed overwrites them.
        Map<String, Object> finalConfigInfo = new HashMap<>();
        finalConfigInfo.put("os_name", "android");
        finalConfigInfo.put("rom", RomUtils.getRomName());
        finalConfigInfo.put("rom_version", RomUtils.getRomVersion());
        finalConfigInfo.put("ver", DeviceInfoProvider.getInstance(config.mContext).getAppVersion());

        // Keys are sent without the "$" prefix
        for (Map.Entry<String, Object> entry : configInfoSource.entrySet()) {
            // replace strips every "$" in the key, not only a leading one. For example, "$mac"
            // becomes "mac" and "$oaid" becomes "oaid".
            finalConfigInfo.put(entry.getKey().replace("$", ""), entry.getValue());
        }

        return new JSONObject(finalConfigInfo);
    }

    /**
     * Quits any earlier thread before building a new one; quitSafely lets messages that are
     * already due finish first. Creating the handler sets healthy back to true, so a thread
     * rebuilt after a failed post is used again. Callers hold lock.
     */
    private void startHandlerThread() {
        if (reliableThread != null) {
            try {
                reliableThread.quitSafely();
            } catch (Exception e) {
                GELog.w("GravityEngine.ReliableInitializeHandler", "Error quitting old handler thread: " + e.getMessage());
            }
        }
        
        reliableThread = new HandlerThread("GravityEngine.sdk.reliableInitializeWorker", 5);
        reliableThread.start();
        reliableHandler = new WorkerHandler(reliableThread.getLooper());
        healthy.set(true);
        
        GELog.d("GravityEngine.ReliableInitializeHandler", "HandlerThread created successfully");
    }

    private boolean postToHandler(InitializeTask task) {
        // Holding lock keeps a recreateHandler running on the handler thread from swapping the
        // fields halfway through this check and send.
        synchronized (lock) {
            if (reliableHandler == null || !isHandlerHealthy()) {
                return false;
            }
            try {
                Message msg = Message.obtain();
                // what = 1 matches the run-task case in WorkerHandler.
                msg.what = 1; 
                msg.obj = task;
                // Putting the message at the front makes the task run before pending messages such
                // as a queued health check. The timeout check is armed only when the message was
                // actually enqueued.
                boolean success = reliableHandler.sendMessageAtFrontOfQueue(msg);
                if (success) {
                    scheduleTimeoutCheck(task);
                }
                return success;
            } catch (Exception e) {
                GELog.w("GravityEngine.ReliableInitializeHandler", "Handler execution failed: " + e.getMessage());
                // Marking the handler unhealthy makes the next health check rebuild it and sends
                // later tasks to the executor until then.
                healthy.set(false); 
                return false;
            }
        }
    }

    private boolean isHandlerHealthy() {
        // Unhealthy if the flag was cleared or the thread is missing or dead. The looper's own
        // thread is checked as well.
        if (!healthy.get() || reliableThread == null || !reliableThread.isAlive()) {
            return false;
        }
        return reliableHandler != null && reliableHandler.getLooper() != null && 
               reliableHandler.getLooper().getThread().isAlive();
    }

    /**
     * A shut-down executor returns false without trying. A rejected submit throws, which also
     * returns false, so initialize moves on to the direct path.
     */
    private boolean submitToExecutor(InitializeTask task) {
        if (backupExecutor == null || backupExecutor.isShutdown()) {
            return false;
        }
        try {
            backupExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    executeTask(task);
                }
            });
            scheduleTimeoutCheck(task);
            return true;
        } catch (Exception e) {
            GELog.w("GravityEngine.ReliableInitializeHandler", "ExecutorService execution failed: " + e.getMessage());
            return false;
        }
    }

    private void executeDirectly(InitializeTask task) {
        // A network call on the main thread would freeze the UI, so it gets its own thread. Off
        // the main thread, the task runs synchronously, and initialize blocks until the request
        // finishes.
        if (isOnMainThread()) {
            GELog.w("GravityEngine.ReliableInitializeHandler", "Executing in main thread, creating new thread to avoid ANR");
            Thread directThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        executeTask(task);
                    } catch (Exception e) {
                        GELog.e("GravityEngine.ReliableInitializeHandler", "Direct execution failed: " + e.getMessage());
                        task.fail("Direct execution failed: " + e.getMessage());
                    }
                }
            }, "GravityEngine.sdk.directExecutor");
            directThread.start();
        } else {
            try {
                executeTask(task);
            } catch (Exception e) {
                GELog.e("GravityEngine.ReliableInitializeHandler", "Direct execution failed: " + e.getMessage());
                task.fail("Direct execution failed: " + e.getMessage());
            }
        }
    }

    /**
     * Starts one thread per submitted task that sleeps 30 seconds and then asks for a retry if no
     * result has arrived. It does not stop the run already in progress.
     */
    private void scheduleTimeoutCheck(final InitializeTask task) {
        Thread timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(30000);
                    if (!task.isCompleted()) {
                        GELog.w("GravityEngine.ReliableInitializeHandler", "Initialize task timeout, retrying...");
                        scheduleRetry(task);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "GravityEngine.sdk.timeoutChecker");
        timeoutThread.start();
    }

    private void scheduleRetry(final InitializeTask task) {
        // The counter is raised before the check, so values 1 to 3 allow a retry and a fourth
        // request fails the task. The retry waits retryCount seconds, for example 1000 ms after
        // the first timeout. It runs executeTask directly, without a new timeout check.
        int retryCount = task.incrementRetry();
        if (retryCount <= 3) {  
            GELog.d("GravityEngine.ReliableInitializeHandler", "Retrying initialize task, attempt: " + task.getRetryCount());
            Thread retryThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(task.getRetryCount() * 1000L);
                        executeTask(task);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        GELog.e("GravityEngine.ReliableInitializeHandler", "Retry failed: " + e.getMessage());
                        task.fail("Retry failed: " + e.getMessage());
                    }
                }
            }, "GravityEngine.sdk.retryWorker");
            retryThread.start();
        } else {
            GELog.e("GravityEngine.ReliableInitializeHandler", "Max retry count reached, initialize failed");
            task.failWith("Max retry count reached", new JSONObject());
        }
    }

    private void scheduleHealthCheck() {
        // Posts message 2 ten seconds out. When there is no handler, nothing is scheduled.
        if (reliableHandler != null) {
            reliableHandler.sendEmptyMessageDelayed(2, 10000);
        }
    }

    private void recreateHandler() {
        // Runs on the old handler thread from inside the health check. lock keeps postToHandler
        // from reading the fields while they are swapped. If the rebuild fails, healthy is cleared
        // so new tasks go to the executor.
        synchronized (lock) {
            try {
                startHandlerThread();
                GELog.i("GravityEngine.ReliableInitializeHandler", "Handler recreated successfully");
            } catch (Exception e) {
                GELog.e("GravityEngine.ReliableInitializeHandler", "Failed to recreate handler: " + e.getMessage());
                healthy.set(false);
            }
        }
    }

    private boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private GEConfig getConfig(String token) {
        return GEConfig.getInstance(context, token);
    }

    private void setupWorkers() {
        synchronized (lock) {
            startHandlerThread();

            // Names the backup thread so it can be told apart from the handler and retry threads.
            backupExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "GravityEngine.sdk.backupInitializeWorker");
                    thread.setPriority(Thread.NORM_PRIORITY);
                    thread.setDaemon(false);
                    return thread;
                }
            });
        }
    }

    /**
     * Field initializers run before the constructor body, so lock and healthy exist when
     * setupWorkers first uses them.
     */
    private final Object lock = new Object();
    private final AtomicBoolean healthy = new AtomicBoolean(true);
    /**
     * Used only to number the health-check log lines.
     */
    private final AtomicInteger healthCheckCount = new AtomicInteger(0);

    /**
     * Runs on the handler thread. Message code 1 comes from postToHandler and code 2 from
     * scheduleHealthCheck, and other codes are ignored.
     */
    private class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // run an initialize task
                    InitializeTask task = (InitializeTask) msg.obj;
                    if (task != null) executeTask(task);
                    break;
                case 2: // periodic health check of the handler thread
                    GELog.d("GravityEngine.ReliableInitializeHandler", "Handler health check: " + healthCheckCount.incrementAndGet());
                    if (!isHandlerHealthy()) {
                        GELog.w("GravityEngine.ReliableInitializeHandler", "Handler unhealthy, recreating...");
                        recreateHandler();
                    }
                    // Re-arms the next check on the current handler, the new one after a recreate.
                    scheduleHealthCheck();
                    break;
            }
        }
    }

}
