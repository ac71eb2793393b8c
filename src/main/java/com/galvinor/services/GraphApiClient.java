/*
 * A single shared client sends GET, POST and DELETE requests and reports each result to a
 * caller-supplied GraphResponseHandler. Every request goes through one AsyncHttpClient whose retry
 * rules are set once, when the instance is created. Each request's JSON handler logs retry
 * numbers. On failure it logs either a ping-based connectivity check, when no JSON body came back,
 * or fields of the body's "error" object, and then forwards the failure to the caller. Success is
 * forwarded unchanged.
 */
package com.galvinor.services;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.conn.ConnectionPoolTimeoutException;
import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphApiClient {

    private static GraphApiClient instance;

    /**
     * Created on the first call and returned on every later call.
     */
    public static GraphApiClient getInstance() {
        if (instance == null) {
            instance = new GraphApiClient();
        }
        return instance;
    }

    private AsyncHttpClient client = new AsyncHttpClient();

    private GraphApiClient() {

        // These retry lists are changed through static methods, so they are not tied to this
        // client instance. IO, illegal-argument and connect-timeout errors are retried;
        // unknown-host and pool-timeout errors fail at once.
        AsyncHttpClient.allowRetryExceptionClass(IOException.class);
        AsyncHttpClient.allowRetryExceptionClass(IllegalArgumentException.class);
        AsyncHttpClient.allowRetryExceptionClass(ConnectTimeoutException.class);
        AsyncHttpClient.blockRetryExceptionClass(UnknownHostException.class);
        AsyncHttpClient.blockRetryExceptionClass(ConnectionPoolTimeoutException.class);
        // Up to 5 retries per request, waiting 1500 ms between attempts.
        client.setMaxRetriesAndTimeout(5, 1500);
    }

    public void requestGraphApi(Context context, String requestUrl, RequestParams requestParams,
                                final GraphResponseHandler handler) {
        client.get(requestUrl, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                Log.i("No. retries : ", String.valueOf(retryNo));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // errorResponse is null when the failure carried no JSON object body, such as when
                // no connection was made, so the ping check is logged instead. isInternetConnected
                // blocks until ping ends.
                if (errorResponse == null ) {
                    try {
                        Log.e("is internet connected?", String.valueOf(isInternetConnected()));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Expects a body shaped like {"error":{"code":...,"message":...}}. Any
                        // other shape throws JSONException, which is only printed, and the caller
                        // is still notified below.
                        JSONObject errObject = errorResponse.getJSONObject("error");
                        Log.e("graph error code.", errObject.getString("code"));
                        Log.e("graph error message", errObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every failure path, after logging, so the caller always hears of the
                // failure.
                handler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Same handling as requestGraphApi, except it calls client.post and logs only the error code.
     */
    public void requestGraphApiLogged(String requestUrl, RequestParams requestParams,
                                      final GraphResponseHandler handler) {
        // Sends the parameters in a POST.
        client.post(requestUrl, requestParams, loggedHandler(handler));
    }

    /**
     * Same handling as requestGraphApiLogged, except it calls client.delete, which sends a DELETE.
     */
    public void delete(String requestUrl, RequestParams requestParams,
                       final GraphResponseHandler handler) {
        client.delete(requestUrl, requestParams, loggedHandler(handler));
    }

    /**
     * Builds the handler shared by the POST and DELETE calls. Each call gets a new instance that
     * wraps the caller's handler.
     */
    private JsonHttpResponseHandler loggedHandler(final GraphResponseHandler handler) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                Log.i("No. retries : ", String.valueOf(retryNo));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (errorResponse == null ) {
                    try {
                        Log.e("is internet connected?", String.valueOf(isInternetConnected()));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A body without "error" or "code" lands in the catch below and logs
                        // nothing here.
                        Log.e("graph api requests err.", errorResponse.getJSONObject("error").getString("code"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * A GET without a Context argument, using the same shorter error logging as loggedHandler but
     * with its handler written inline.
     */
    public void requestGraphApiSimple(String requestUrl, RequestParams requestParams,
                                      final GraphResponseHandler handler) {
        client.get(requestUrl, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                Log.i("No. retries : ", String.valueOf(retryNo));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (errorResponse == null ) {
                    try {
                        Log.e("is internet connected?", String.valueOf(isInternetConnected()));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Log.e("graph api requests err.", errorResponse.getJSONObject("error").getString("code"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sends one ping to google.com and returns true only if the process exits with 0. It blocks
     * until ping finishes, at most 2 seconds, and needs both a ping binary and DNS.
     */
    public boolean isInternetConnected() throws InterruptedException, IOException
    {
        String command = "ping -c 1 -w 2 google.com";
        // exec splits the string on whitespace and runs ping directly, without a shell.
        Process process = Runtime.getRuntime().exec (command);
        try {
            // waitFor returns ping's exit status, where 0 means a reply arrived. It can throw
            // InterruptedException, which this method passes on to its caller.
            return (process.waitFor() == 0);
        } finally {
            // In finally, so the process is destroyed even when waitFor is interrupted.
            process.destroy();
        }
    }
}
