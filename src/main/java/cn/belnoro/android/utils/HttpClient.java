package cn.belnoro.android.utils;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public interface HttpClient {

    /**
     * POSTs a JSON body and returns the response body. With throwOnHttpError an HTTP error status
     * throws HttpRequestException; without it the error response's body is returned.
     */
    String post(String url, String body, boolean debug, SSLSocketFactory sslSocketFactory,
                Map<String, String> headers, boolean throwOnHttpError)
            throws HttpRequestException, IOException;

    class HttpRequestException extends Exception {
        public HttpRequestException(String message) {
            super(message);
        }
    }
}
