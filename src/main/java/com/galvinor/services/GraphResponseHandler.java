package com.galvinor.services;

import a.a.a.a.e_2;

import org.json.JSONObject;

/**
 * GraphApiClient forwards failures here after logging them, and successes unchanged.
 */
public interface GraphResponseHandler {

    public void onFailure(int statusCode, e_2[] headers, Throwable throwable, JSONObject errorResponse);
    public void onSuccess(int statusCode, e_2[] headers, JSONObject response);

}
