// Stand-in for the HTTP client's connect-timeout exception (shrunk name a.a.a.a.e.f): it IS
// cz.msebera.android.httpclient.conn.ConnectTimeoutException. com.a.a.a.a_2's retry lists map
// f.class to ConnectTimeoutException.class, so the list refers to the exception the client throws.
package a.a.a.a.e;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

public class f extends ConnectTimeoutException {
}
