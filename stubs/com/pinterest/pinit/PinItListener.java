// Stand-in for com.pinterest.pinit.PinItListener (Pinterest "Pin It" SDK, not served here):
// the callbacks of a PinItButton; each does nothing unless overridden.
package com.pinterest.pinit;

public class PinItListener {

    public void onStart() {
    }

    public void onComplete(boolean completed) {
    }

    public void onException(Exception exception) {
    }
}
