// Stand-in for the async HTTP client (com.loopj.android.http.AsyncHttpClient, android-async-http
// 1.4.9, called by its shrunk name com.a.a.a.a_2). Every call hands on to one AsyncHttpClient built
// with the default constructor, whose scheme registry uses cz.msebera's default SSL socket factory
// (the JVM's default trust: javax.net.ssl.trustStore) and the JVM's name resolution
// (jdk.net.hosts.file).
package com.a.a.a;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.conn.ConnectionPoolTimeoutException;

public class a_2 {
    private final AsyncHttpClient client = new AsyncHttpClient();

    /** The shrunk exception names stand for cz.msebera's own classes. */
    private static Class<?> real(Class<?> cls) {
        if (cls == a.a.a.a.e.f.class) {
            return ConnectTimeoutException.class;
        }
        if (cls == a.a.a.a.e.h.class) {
            return ConnectionPoolTimeoutException.class;
        }
        return cls;
    }

    /** allowRetryExceptionClass: failures of this class are retried. */
    public static void a(Class<?> cls) {
        AsyncHttpClient.allowRetryExceptionClass(real(cls));
    }

    /** blockRetryExceptionClass: failures of this class are not retried. */
    public static void b(Class<?> cls) {
        AsyncHttpClient.blockRetryExceptionClass(real(cls));
    }

    /** setMaxRetriesAndTimeout(retries, timeout ms). */
    public void a(int retries, int timeoutMs) {
        client.setMaxRetriesAndTimeout(retries, timeoutMs);
    }

    /** GET url?params; the handler is called back on the main looper. */
    public void a(String url, r params, j handler) {
        client.get(url, params == null ? null : params.params, handler.responder());
    }

    /** POST url with params form-encoded. */
    public void b(String url, r params, j handler) {
        client.post(url, params == null ? null : params.params, handler.responder());
    }

    /** DELETE url?params. */
    public void c(String url, r params, j handler) {
        client.delete(url, params == null ? null : params.params, handler.responder());
    }
}
