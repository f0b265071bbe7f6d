// Stand-in for the Facebook Audience Network SDK's AdError (obfuscated com.facebook.ads.b), which
// can't be had here. b() is getErrorMessage.
package com.facebook.ads;

public class b {
    private final int errorCode;
    private final String errorMessage;

    public b(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String b() {
        return errorMessage;
    }
}
