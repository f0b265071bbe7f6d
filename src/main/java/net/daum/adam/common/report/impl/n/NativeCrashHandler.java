/*
 * Enables crash handling through a JNI method whose native library must already be loaded.
 */
package net.daum.adam.common.report.impl.n;

public class NativeCrashHandler {
    
    public void enable() {
        // The native method's boolean result is discarded.
        enableNativeCrashHandler();
    }
    
    private native boolean enableNativeCrashHandler();
    
}
