// Stand-in for the Daum Ad@m SDK's banner view (net.daum.adam.publisher.AdView), which can't be
// had here. Its listeners are the obfuscated nested interfaces b (clicked), c (closed),
// d (failed), e (loaded) and f (will load); e() = pause, f() = resume. A request starts when the
// view is attached; no ad server is reachable from this host, so it ends in the failed listener.
package net.daum.adam.publisher;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public interface b {
        void a();
    }

    public interface c {
        void a();
    }

    public interface d {
        void a(net.daum.adam.publisher.impl.c errorCode, String message);
    }

    public interface e {
        void a();
    }

    public interface f {
        default void a() {
        }
    }

    private String clientId;
    private int requestInterval = 60;
    private boolean adCache = true;
    private a adInfo;
    private b clickedListener;
    private c closedListener;
    private d failedListener;
    private e loadedListener;
    private f willLoadListener;
    private boolean paused = false;

    public AdView(Context context) {
        super(context);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setRequestInterval(int seconds) {
        this.requestInterval = seconds;
    }

    public void setAdCache(boolean adCache) {
        this.adCache = adCache;
    }

    public void setAdInfo(a adInfo) {
        this.adInfo = adInfo;
    }

    public void setOnAdClickedListener(b listener) {
        clickedListener = listener;
    }

    public void setOnAdClosedListener(c listener) {
        closedListener = listener;
    }

    public void setOnAdFailedListener(d listener) {
        failedListener = listener;
    }

    public void setOnAdLoadedListener(e listener) {
        loadedListener = listener;
    }

    public void setOnAdWillLoadListener(f listener) {
        willLoadListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!paused && clientId != null) {
            request();
        }
    }

    private void request() {
        if (willLoadListener != null) {
            willLoadListener.a();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (failedListener != null) {
                    failedListener.a(net.daum.adam.publisher.impl.c.AD_DOWNLOAD_ERROR_HTTP_FAILED,
                            "no ad server reachable");
                }
            }
        });
    }

    public void e() {
        paused = true;
    }

    public void f() {
        paused = false;
    }
}
