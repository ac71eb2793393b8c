/*
 * Retrofit endpoint that GETs /{ownerId}/videos/{videoId} with a Chrome User-Agent and returns the
 * raw, unparsed response body.
 */
package com.galvinor.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface GetHDSourceService {
    @GET("/{ownerId}/videos/{videoId}")
    @Headers("User-Agent: Chrome")
    Call<ResponseBody> getSource(
            @Path("ownerId") String ownerId,
            @Path("videoId") String videoId);
}
