package cn.belnoro.android;

public interface DistinctIdCallback {
    /** source is "identify" for an id set by identify, else "device_id". */
    void onComplete(String distinctId, String source);
}
