// Stand-in for Google Analytics v4's Logger (com.google.android.gms.analytics.Logger), which
// can't be had here: it only keeps the log level.
package com.google.android.gms.analytics;

public class Logger {
    private int logLevel = 1;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
