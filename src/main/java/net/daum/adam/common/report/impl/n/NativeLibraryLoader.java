/*
 * Loads the native reporting library at most once, trying a primary name and then a fallback, and
 * records success in a shared static flag.
 */
package net.daum.adam.common.report.impl.n;

public class NativeLibraryLoader {
    
    private static String primaryLibraryName = "MobileReportLibrary";
    private static String fallbackLibraryName = "DaumMobileReportLibrary";
    
    /**
     * Stays false if both loads fail, so a later loadLibrary call tries both names again.
     */
    private static boolean loaded = false;
    
    public static boolean isLoaded() {
        return loaded;
    }
    
    public static void loadLibrary() {
        if (loaded) return;
        
        try {
            System.loadLibrary(primaryLibraryName);
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            // Reached only when the primary name cannot be linked.
            try {
                System.loadLibrary(fallbackLibraryName);
                loaded = true;
            } catch (UnsatisfiedLinkError e2) {
                // Neither library is available; stay unloaded.
            }
        }
    }
    
}
