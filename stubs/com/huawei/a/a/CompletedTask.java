// Stand-in helper for the Huawei HMS task library: a task that is already complete, used by the
// HMS account and IAP stand-ins. Listeners added to it run at once with its result or exception.
package com.huawei.a.a;

public class CompletedTask<T> extends i<T> {

    private final T result;
    private final Exception exception;

    private CompletedTask(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> CompletedTask<T> ofResult(T result) {
        return new CompletedTask<>(result, null);
    }

    public static <T> CompletedTask<T> ofException(Exception exception) {
        return new CompletedTask<>(null, exception);
    }

    @Override
    public boolean isSuccessful() {
        return exception == null;
    }

    @Override
    public T getResult() {
        return result;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public i<T> addOnSuccessListener(g<T> listener) {
        if (exception == null && listener != null) {
            // Called at once here; HMS calls listeners later on the main thread.
            listener.onSuccess(result);
        }
        return this;
    }

    @Override
    public i<T> addOnFailureListener(f listener) {
        if (exception != null && listener != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
