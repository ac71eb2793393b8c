// Stand-in for Google Mobile Ads' AdRequest (ad service; a plain stand-in that never has an ad):
// what a load asks for. Built by AdRequest.Builder().build().
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a request that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
