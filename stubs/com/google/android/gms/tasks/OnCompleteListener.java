// Stand-in for Google Play services' OnCompleteListener<T>
// (com.google.android.gms.tasks): told when a Task<T> completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
