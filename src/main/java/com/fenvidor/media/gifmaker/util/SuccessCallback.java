/*
 * Callback handed a result of type T when an operation succeeds.
 */
package com.fenvidor.media.gifmaker.util;

public interface SuccessCallback<T> {

    void onSuccess(T message);
}
