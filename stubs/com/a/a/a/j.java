// Stand-in for the async HTTP client's JSON response handler
// (com.loopj.android.http.JsonHttpResponseHandler, android-async-http 1.4.9, called by its shrunk
// name com.a.a.a.j). Its loopj responder is bound to the main looper, so every callback below runs
// on the main thread; the body is parsed there as JSON.
package com.a.a.a;

import a.a.a.a.e_2;

import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class j {
    private static final String TAG = "JsonResponseHandler";

    /** onRetry(retryNo). */
    public void a(int retryNo) {
        Log.d(TAG, "retry " + retryNo);
    }

    /** onFailure: errorResponse is the body as a JSON object, or null when it is not one. */
    public void a(int statusCode, e_2[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.w(TAG, "failure " + statusCode + ": " + errorResponse, throwable);
    }

    /** onSuccess with the body as a JSON object. */
    public void a(int statusCode, e_2[] headers, JSONObject response) {
        Log.d(TAG, "success " + statusCode);
    }

    /** onFinish, after success or failure. */
    public void d() {
        Log.d(TAG, "finish");
    }

    AsyncHttpResponseHandler responder() {
        return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                e_2[] hs = e_2.from(headers);
                Object parsed;
                try {
                    parsed = parse(body);
                } catch (JSONException e) {
                    j.this.a(statusCode, hs, e, null);
                    return;
                }
                if (parsed instanceof JSONObject) {
                    j.this.a(statusCode, hs, (JSONObject) parsed);
                } else {
                    j.this.a(statusCode, hs,
                            new JSONException("Response is not a JSON object: " + parsed), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                JSONObject json = null;
                try {
                    Object parsed = parse(body);
                    if (parsed instanceof JSONObject) {
                        json = (JSONObject) parsed;
                    }
                } catch (JSONException ignored) {
                    // not JSON: errorResponse stays null
                }
                j.this.a(statusCode, e_2.from(headers), error, json);
            }

            @Override
            public void onRetry(int retryNo) {
                j.this.a(retryNo);
            }

            @Override
            public void onFinish() {
                j.this.d();
            }
        };
    }

    private static Object parse(byte[] body) throws JSONException {
        if (body == null) {
            return null;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        if (text.isEmpty()) {
            return null;
        }
        return new JSONTokener(text).nextValue();
    }
}
