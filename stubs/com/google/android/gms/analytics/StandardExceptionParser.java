// Stand-in for Google Analytics v4's StandardExceptionParser
// (com.google.android.gms.analytics.StandardExceptionParser), which can't be had here: it
// describes an exception by its class, message and first stack frame.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        StringBuilder sb = new StringBuilder(t.getClass().getSimpleName());
        StackTraceElement[] trace = t.getStackTrace();
        if (trace != null && trace.length > 0) {
            sb.append(" (@").append(trace[0].getClassName()).append(':')
                    .append(trace[0].getMethodName()).append(':').append(trace[0].getLineNumber()).append(')');
        }
        sb.append(" {").append(threadName).append('}');
        return sb.toString();
    }
}
