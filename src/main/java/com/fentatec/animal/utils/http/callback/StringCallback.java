package com.fentatec.animal.utils.http.callback;

/**
 * Raw response text of a request (main thread).
 */
public interface StringCallback {

    void onSuccess(String string);

    void onFailure(Throwable t);
}
