package com.taptap.sdk.themis.lite;

/**
 * Implementers receive each result as a single String through these callbacks.
 */
public interface ThemisLiteCallback {

    /**
     * 获取tapaid
     * @param info
     */
    void getThemisTapaid(String info);

    /**
     * 获取oneIdData
     * @param info
     */
    void getThemisOneIDData(String info);
}
