// Stand-in for Google Play services' OnCompleteListener<T> (called by its shrunk name
// com.google.android.gms.c.a_2): told when a task e<T> completes.
package com.google.android.gms.c;

public interface a_2<T> {
    /** onComplete. */
    void a(e<T> task);
}
