// Stand-in for the Daum Ad@m SDK's interstitial (obfuscated net.daum.adam.publisher.b), which
// can't be had here: a() = is an ad ready, b() = show. No ad server is reachable from this host,
// so it is never ready and show does nothing.
package net.daum.adam.publisher;

public class b {
    private boolean ready = false;

    public boolean a() {
        return ready;
    }

    public void b() {
    }
}
