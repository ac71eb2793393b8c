// Stand-in for the async HTTP client's header type (cz.msebera.android.httpclient.Header, called
// by its shrunk name a.a.a.a.e_2). The bridge com.a.a.a.j converts every cz.msebera Header of a
// response into one of these.
package a.a.a.a;

public final class e_2 {
    private final String name;
    private final String value;

    public e_2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Converts cz.msebera headers (null stays null). */
    public static e_2[] from(cz.msebera.android.httpclient.Header[] headers) {
        if (headers == null) {
            return null;
        }
        e_2[] out = new e_2[headers.length];
        for (int i = 0; i < headers.length; i++) {
            out[i] = new e_2(headers[i].getName(), headers[i].getValue());
        }
        return out;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
