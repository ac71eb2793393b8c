// Stand-in for the support library's ActivityCompat (android.support.v4.app.ActivityCompat)
// permission check: a self permission check on the platform's Context.
package android.support.v4.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {
    /** 0 (PERMISSION_GRANTED) when this process holds the permission, -1 otherwise. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
