/*
 * Callback that GraphApiClient forwards each request's result to, carrying either the parsed JSON
 * response or failure details.
 */
package com.galvinor.services;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public interface GraphResponseHandler {

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse);
    public void onSuccess(int statusCode, Header[] headers, JSONObject response);

}
