// Stand-in for the async HTTP client's request parameters (com.loopj.android.http.RequestParams,
// android-async-http 1.4.9, called by its shrunk name com.a.a.a.r). Hands on to RequestParams.
package com.a.a.a;

import com.loopj.android.http.RequestParams;

public class r {
    final RequestParams params = new RequestParams();

    /** put(key, value). */
    public void a(String key, String value) {
        params.put(key, value);
    }
}
