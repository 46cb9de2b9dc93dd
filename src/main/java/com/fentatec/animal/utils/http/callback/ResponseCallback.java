package com.fentatec.animal.utils.http.callback;

/**
 * Result of a Retrofit call (main thread).
 */
public interface ResponseCallback<T> {

    void onSuccess(T t);

    void onFailure(Throwable t);
}
