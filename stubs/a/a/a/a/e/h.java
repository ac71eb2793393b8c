// Stand-in for the HTTP client's connection-pool timeout exception (shrunk name a.a.a.a.e.h): it IS
// cz.msebera.android.httpclient.conn.ConnectionPoolTimeoutException. com.a.a.a.a_2's retry lists
// map h.class to ConnectionPoolTimeoutException.class.
package a.a.a.a.e;

import cz.msebera.android.httpclient.conn.ConnectionPoolTimeoutException;

public class h extends ConnectionPoolTimeoutException {
}
