// Stand-in for the async HTTP client's JSON response handler
// (com.loopj.android.http.JsonHttpResponseHandler, android-async-http 1.4.9, called by its shrunk
// name com.a.a.a.j). Hands on to loopj's JsonHttpResponseHandler, made on the calling (main)
// thread, so every callback below runs there.
package com.a.a.a;

import a.a.a.a.e_2;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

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

    /** The loopj handler that parses the body and calls the members above back. */
    AsyncHttpResponseHandler responder() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                j.this.a(statusCode, e_2.from(headers), response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                j.this.a(statusCode, e_2.from(headers), error, errorResponse);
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
}
