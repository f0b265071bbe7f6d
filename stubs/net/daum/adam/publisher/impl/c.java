// Stand-in for the Daum Ad@m SDK's error code (obfuscated net.daum.adam.publisher.impl.c), which
// can't be had here.
package net.daum.adam.publisher.impl;

public enum c {
    AD_DOWNLOAD_ERROR_NOAD,
    AD_DOWNLOAD_ERROR_HTTP_FAILED
}
