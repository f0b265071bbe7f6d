/*
 * Receives a single result value; PermissionUtils reports dialog choices through it.
 */
package com.fenvidor.media.gifmaker.util.callback;

public interface SuccessCallback<T> {

    void onSuccess(T value);
}
