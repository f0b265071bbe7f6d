// Stand-in for the Facebook Audience Network SDK's AdListener (obfuscated com.facebook.ads.c),
// which can't be had here: a(ad) loaded, a(ad, error) failed, b(ad) clicked, c(ad) impression.
package com.facebook.ads;

public interface c {
    void a(a_2 ad);

    void a(a_2 ad, b error);

    void b(a_2 ad);

    void c(a_2 ad);
}
