/*
 * Callback contract receiving a method name and a Bundle of extra results.
 */
package com.fenvidor.media.gifmaker;

import android.os.Bundle;

public interface ActionCallback {
    void onResult(String method, Bundle ext);
}
