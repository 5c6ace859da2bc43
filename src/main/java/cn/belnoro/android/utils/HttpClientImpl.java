/*
 * Sends one JSON POST through HttpURLConnection and returns the response text. post sets an
 * optional TLS socket factory, timeouts and headers before writing the body, then reads the normal
 * or error stream depending on the status and passes it to read, which drains and closes it. The
 * finally block disconnects the connection on every path, including when a step throws.
 */
package cn.belnoro.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClientImpl implements HttpClient {
    private static final String TAG = "GravityEngine.HttpClient";

    @Override
    public String post(String url, String body, boolean debug, SSLSocketFactory sslSocketFactory,
                       Map<String, String> headers, boolean throwOnHttpError)
            throws HttpRequestException, IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The factory is only set on HTTPS connections; for an http URL it is ignored and no
            // cast is tried.
            if (sslSocketFactory != null && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
            }
            // Both timeouts are 15 seconds in milliseconds; a connect or read that stalls longer
            // throws an IOException out of post.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Caller headers are set after Content-Type, so a header of that name replaces it;
            // headers must not be null, since it is iterated without a check.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // The URL carries the access token, so only the body is logged.
            if (debug) GELog.d(TAG, "POST body: " + body);
            // Closing the stream here finishes the body before getResponseCode asks for the
            // answer.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // At 400 and above getInputStream would throw, so the error stream is read instead; it
            // can be null, which read turns into "".
            String response = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (debug) GELog.d(TAG, "response " + status + ": " + response);
            // Statuses 300 to 399 also throw when throwOnHttpError is set, even though their body
            // came from the normal stream; for example a 302 gives "HTTP 302: " plus the body.
            if (status >= 300 && throwOnHttpError) {
                throw new HttpRequestException("HTTP " + status + ": " + response);
            }
            return response;
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // A missing stream, as getErrorStream gives for a response without a body, yields an empty
        // string rather than an error.
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, ending the loop; all bytes are gathered before
            // decoding so a UTF-8 character split across two 4096-byte reads stays whole.
            for (int n; (n = input.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
