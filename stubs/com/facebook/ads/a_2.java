// Stand-in for the Facebook Audience Network SDK's Ad interface (obfuscated com.facebook.ads.a,
// written a_2 by the code that uses it), which can't be had here.
package com.facebook.ads;

public interface a_2 {
}
