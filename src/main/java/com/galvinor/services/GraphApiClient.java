package com.galvinor.services;

import a.a.a.a.e.f;
import a.a.a.a.e.h;
import a.a.a.a.e_2;

import android.content.Context;
import android.util.Log;

import com.a.a.a.j;
import com.a.a.a.r;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All three request methods share one client and its settings.
 */
public class GraphApiClient {

    private static GraphApiClient instance;

    public static GraphApiClient getInstance() {
        if (instance == null) {
            instance = new GraphApiClient();
        }
        return instance;
    }

    private com.a.a.a.a_2 client = new com.a.a.a.a_2();

    private GraphApiClient() {

        com.a.a.a.a_2.a(IOException.class);
        com.a.a.a.a_2.a(IllegalArgumentException.class);
        com.a.a.a.a_2.a(f.class);
        com.a.a.a.a_2.b(UnknownHostException.class);
        com.a.a.a.a_2.b(h.class);
        client.a(5, 1500);
    }

    /**
     * Successes are forwarded unchanged. Failures are logged first and always forwarded with the
     * same arguments.
     */
    public void requestGraphApi(Context context, String requestUrl, r requestParams,
                                final GraphResponseHandler handler) {
        client.a(requestUrl, requestParams, new j() {
            @Override
            public void a(int retryNo) {
                super.a(retryNo);
                Log.i("No. retries : ", String.valueOf(retryNo));
            }

            @Override
            public void a(int statusCode, e_2[] headers, Throwable throwable, JSONObject errorResponse) {
                super.a(statusCode, headers, throwable, errorResponse);
                // With no JSON error body, this pings, which blocks the thread running this
                // callback until ping exits.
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
                        // Expects a body like {"error": {"code": ..., "message": ...}}; any other
                        // shape only logs the JSONException.
                        JSONObject errObject = errorResponse.getJSONObject("error");
                        Log.e("graph error code.", errObject.getString("code"));
                        Log.e("graph error message", errObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached whether or not the logging above succeeded.
                handler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void a(int statusCode, e_2[] headers, JSONObject response) {
                handler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void d() {
            }
        });
    }

    /**
     * Same handling as requestGraphApi, except it calls client.b and logs only the error code.
     */
    public void requestGraphApiLogged(String requestUrl, r requestParams,
                                      final GraphResponseHandler handler) {
        client.b(requestUrl, requestParams, loggedHandler(handler));
    }

    /**
     * Same handling as requestGraphApiLogged, except it calls client.c, which sends a DELETE.
     */
    public void delete(String requestUrl, r requestParams,
                       final GraphResponseHandler handler) {
        client.c(requestUrl, requestParams, loggedHandler(handler));
    }

    private j loggedHandler(final GraphResponseHandler handler) {
        return new j() {
            @Override
            public void a(int retryNo) {
                super.a(retryNo);
                Log.i("No. retries : ", String.valueOf(retryNo));
            }

            @Override
            public void a(int statusCode, e_2[] headers, Throwable throwable, JSONObject errorResponse) {
                super.a(statusCode, headers, throwable, errorResponse);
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
            public void a(int statusCode, e_2[] headers, JSONObject response) {
                handler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void d() {
            }
        };
    }

    /**
     * Same as requestGraphApi without the Context parameter.
     */
    public void requestGraphApiSimple(String requestUrl, r requestParams,
                                      final GraphResponseHandler handler) {
        client.a(requestUrl, requestParams, new j() {
            @Override
            public void a(int retryNo) {
                super.a(retryNo);
                Log.i("No. retries : ", String.valueOf(retryNo));
            }

            @Override
            public void a(int statusCode, e_2[] headers, Throwable throwable, JSONObject errorResponse) {
                super.a(statusCode, headers, throwable, errorResponse);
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
            public void a(int statusCode, e_2[] headers, JSONObject response) {
                handler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void d() {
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
        Process process = Runtime.getRuntime().exec (command);
        try {
            return (process.waitFor() == 0);
        } finally {
            process.destroy();
        }
    }
}
