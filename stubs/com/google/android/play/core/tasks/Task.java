// Stand-in for Play Core's com.google.android.play.core.tasks.Task (Play Core's own task type is
// not served). A finished task holds a result; listeners are called on the main thread, as Play
// Core calls them.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;

    private Task(T result) {
        this.result = result;
    }

    /** A task finished with this result (for the stand-ins in com.google.android.play.core). */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public boolean isSuccessful() {
        // Never fails here, unlike a real Play Core task.
        return true;
    }

    public T getResult() {
        return result;
    }
}
