/*
 * Carries an asynchronous outcome: a value on success, a throwable on failure.
 */
package com.fenvidor.media.gifmaker.util.callback;

public interface ResultCallback<T> {

    void onSuccess(T value);
    void onFailure(Throwable e);
}
