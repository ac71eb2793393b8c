// Stand-in for the async HTTP client's header type (cz.msebera.android.httpclient.Header, called
// by its shrunk name a.a.a.a.e_2). The bridge com.a.a.a.j hands the app one of these per
// cz.msebera Header of a response; the app only passes them on, so they carry nothing.
package a.a.a.a;

public final class e_2 {
    /** One per cz.msebera header (null stays null). */
    public static e_2[] from(cz.msebera.android.httpclient.Header[] headers) {
        if (headers == null) {
            return null;
        }
        e_2[] out = new e_2[headers.length];
        for (int i = 0; i < headers.length; i++) {
            out[i] = new e_2();
        }
        return out;
    }
}
