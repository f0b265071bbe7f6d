/*
 * Holds the process-wide static state shared by the app's screens: storage directory paths, a
 * shared thumbnail cache and frame loader, screen-metric helpers, and the first-run copying of
 * bundled sticker and gifcon assets to disk. At startup, onCreate picks the theme before calling
 * super, then starts one background thread that creates a BillingHelper and resolves the real
 * storage directories. A second background thread measures a safe decode size, and only when none
 * is stored yet. Until initStorageDirs finishes, every directory getter returns the
 * Pictures/Gifs/GifMaker default. The caches are built lazily by their getters, and onLowMemory
 * and onTerminate clear them.
 */
package com.fenvidor.media.gifmaker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.fenvidor.media.gifmaker.common.Analytics;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.model.cache.CacheService;
import com.fenvidor.media.gifmaker.model.cache.DiskCachedBitmapLoader;
import com.fenvidor.media.gifmaker.model.cache.ImageCache;
import com.fenvidor.media.gifmaker.model.cache.ThumbnailCache;
import com.fenvidor.media.gifmaker.setting.SettingActivity;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.LocaleHelper;
import com.fenvidor.media.gifmaker.util.UiUtils;
import com.fenvidor.media.gifmaker.util.billing.BillingHelper;
import com.fenvidor.media.gifmaker.util.uri.ExternalStorage;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GifApp extends Application {

    /**
     * A relative cache name under the disk cache root, used by both frame-loader factories so
     * their thumbnails share one subdirectory.
     */
    public static final String thumbDirName = "temp" + File.separator + "thumb";
    public static final Object[] emptyArgs = new Object[0];

    private static final String TAG = GifApp.class.getSimpleName();

    private static String customDir = null;
    /**
     * Starts at the public Pictures default so getters work before initStorageDirs replaces it on
     * the background thread.
     */
    private static String gifDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Gifs/GifMaker";
    /**
     * Same default as gifDir; initStorageDirs later sets it from the saved folder, or to gifDir
     * when that folder is unset or unavailable.
     */
    private static String settingDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Gifs/GifMaker";
    public static boolean appReady = false;
    private static boolean stickersReady = false;
    public static boolean debugLogging = false;
    private static boolean useDefaultTheme = true;

    public static ThumbnailCache thumbnailCache = null;
    public static DiskCachedBitmapLoader frameGrabber = null;
    /**
     * Holds the last measured smaller screen side; 920 is returned only if getMinScreenSize has
     * never been called with a non-null activity.
     */
    private static int minScreenSize = 920;
    /**
     * Starts false and is not changed in this class, so the StrictMode policies in onCreate stay
     * off as written.
     */
    private boolean strictModeEnabled = false;

    /**
     * Builds the shared cache again only when none exists or the old one reports its cache
     * unavailable; otherwise it returns the existing one, whatever the current activity is.
     */
    public static ThumbnailCache getThumbnailCache(Activity activity) {
        if (thumbnailCache == null || thumbnailCache.isCacheUnavailable()) {
            int minSize = getMinScreenSize(activity);
            float density = getDensity(activity);
            int columnCount = activity.getResources().getInteger(R.integer.column_count);
            // Integer division runs before the margin is taken off. Example: minSize 1080, 3
            // columns, density 3.0 gives 1080/3 = 360, minus 4*3 = 12, so itemSize is 348 pixels.
            int itemSize = (int) (minSize / columnCount - 4 * density);
            thumbnailCache = new ThumbnailCache(activity, itemSize);

            ImageCache.CacheOptions options = new ImageCache.CacheOptions(activity, "thumbnails");
            options.setMemCacheSizePercent(0.25f);
            thumbnailCache.addImageCache(activity, options);
        }
        return thumbnailCache;
    }

    /**
     * The sizes only matter when a new loader is made. An existing usable loader is returned
     * unchanged even if it was built with different dimensions.
     */
    public static DiskCachedBitmapLoader getFrameGrabber(Activity activity, int w, int h, int bigW, int bigH) {
        AppLogger.info(TAG, " getFrameGrabber  %d, %d  big   %d, %d  ", w, h, bigW, bigH);
        if (frameGrabber == null || frameGrabber.isCacheUnavailable()) {
            frameGrabber = new DiskCachedBitmapLoader(activity, w, h, bigW, bigH, true);
            // A disk-backed cache is attached only for positive target sizes; with zero or
            // negative sizes the loader is created without any image cache.
            if (w > 0 && h > 0) {
                ImageCache.CacheOptions options = new ImageCache.CacheOptions(activity, thumbDirName);
                options.setMemCacheSizePercent(0.25f);
                options.diskCacheEnabled = true;
                frameGrabber.addImageCache(activity, options);
            }
        }
        return frameGrabber;
    }

    /**
     * Returns a fresh loader on every call, not stored in the static frameGrabber field, so the
     * caller owns it; memory and disk caching are both turned off.
     */
    public static DiskCachedBitmapLoader createFrameGrabber(Context context, int w, int h) {
        DiskCachedBitmapLoader frameGrabber = new DiskCachedBitmapLoader(context, w, h, w, h, true);
        ImageCache.CacheOptions options = new ImageCache.CacheOptions(context, thumbDirName);
        options.diskCacheEnabled = false;
        options.memoryCacheEnabled = false;
        options.initDiskCacheOnCreate = false;
        frameGrabber.addImageCache(options);
        return frameGrabber;
    }

    /**
     * Copies the bundled "stickers" assets only when the sticker directory does not exist yet.
     * After that it lists whatever is on disk, so files added or removed later are picked up.
     */
    public static List<String> loadStickerPaths(Context context) {
        String stickersDir = GifApp.getStickersDir();
        File stickersDirFile = new File(stickersDir);
        // The .nomedia marker keeps the folder out of media scans; a failure to create the marker
        // is ignored.
        if (!stickersDirFile.exists()) {
            if (stickersDirFile.mkdirs()) {
                try {
                    (new File(stickersDirFile, ".nomedia")).createNewFile();
                } catch (IOException e) {
                }
            } else {
                // If mkdirs fails, null is returned instead of an empty list, so callers must
                // handle null.
                stickersDirFile.delete();
                return null;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                String[] files = context.getAssets().list("stickers");
                // Each asset is streamed in 1 KB chunks and its streams are closed before the next
                // file opens, so in and out only hold the current file's streams for the finally
                // block.
                for (String f : files) {
                    in = context.getAssets().open("stickers/" + f);

                    File outFile = new File(stickersDir, f);
                    out = new FileOutputStream(outFile);

                    int read = 0;
                    byte[] buffer = new byte[1024];
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            } catch (Exception e) {
                // On any copy failure the partly filled directory is removed, so the next call
                // sees it missing and tries the whole copy again.
                FileUtil.deleteFilesInDir(stickersDirFile);
                stickersDirFile.delete();
                return null;
            } finally {
                ImageUtil.closeSilently(in);
                ImageUtil.closeSilently(out);
            }
        }
        List<String> stickerPathsList = new ArrayList<String>();
        if (stickersDirFile.exists()) {
            File[] files = stickersDirFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The extension match ignores case, so both .PNG and .png are listed.
                    name = name.toLowerCase();
                    return name.endsWith(".jpg") || name.endsWith(".png");
                }
            });

            if (files != null) {
                // Adds the paths in reverse of the order listFiles returned; that order itself is
                // not defined by the file system.
                for (int i = files.length - 1; i >= 0; i--) {
                    stickerPathsList.add(files[i].getAbsolutePath());
                }
            }
        }
        return stickerPathsList;
    }

    public static void setStickersReady(boolean b) {
        stickersReady = b;
    }

    /**
     * Only forwards to setStickersReady, so it sets the same stickersReady flag.
     */
    public static void setAdsEnabled(boolean b) { setStickersReady(b); }

    public static boolean getStickersReady() {
        return stickersReady;
    }

    /**
     * Uses the same floor division as the thumbnail size but leaves out the density margin.
     */
    public static int getColumnWidth(Activity activity) {
        int columnCount = activity.getResources().getInteger(R.integer.column_count);
        return getMinScreenSize(activity) / columnCount;
    }

    public static boolean getUseDefaultTheme() {
        return useDefaultTheme;
    }

    /**
     * Works like loadStickerPaths for the "gifcon" assets. It returns the raw array, which is null
     * when the directory is still missing or listFiles fails.
     */
    public static File[] listGifconFiles(Context context) {
        String gifconDir = GifApp.getGifDir() + "/.gifcon/";
        File gifconDirFile = new File(gifconDir);
        if (!gifconDirFile.exists()) {
            if (gifconDirFile.mkdirs()) {
                try {
                    (new File(gifconDirFile, ".nomedia")).createNewFile();
                } catch (Exception e) {
                }
            } else {
                gifconDirFile.delete();
                return null;
            }

            InputStream in = null;
            OutputStream out = null;
            try {
                String files[] = context.getAssets().list("gifcon");
                Log.i(TAG, "  asserts 5     " + files.length);
                for (String f : files) {
                    in = context.getAssets().open("gifcon/" + f);

                    File outFile = new File(gifconDir, f);
                    out = new FileOutputStream(outFile);

                    int read = 0;
                    byte[] buffer = new byte[1024];
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "  asserts ", e);
                FileUtil.deleteFilesInDir(gifconDirFile);
                gifconDirFile.delete();
                return null;
            } finally {
                ImageUtil.closeSilently(in);
                ImageUtil.closeSilently(out);
            }
        }

        File[] files = null;
        if (gifconDirFile.exists()) {
            files = gifconDirFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Unlike the sticker filter, this match is case-sensitive, so ".GIF" files are
                    // skipped.
                    return name.endsWith(".gif");
                }
            });
        }
        return files;
    }

    /**
     * Resolves the theme's preferred list item height and converts it to pixels with the current
     * display metrics; the float result is truncated toward zero.
     */
    public static int getListItemHeight(Activity activity) {
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        TypedValue.coerceToString(typedValue.type, typedValue.data);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int result = (int) typedValue.getDimension(displaymetrics);
        return result;
    }

    public static String getGifDir() {
        return gifDir != null ? gifDir : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Gifs/GifMaker";
    }

    public static String getBaseDir() { return getGifDir(); }

    /**
     * Has a side effect: each call with an activity overwrites the cached minScreenSize, and a
     * null activity returns the last stored value.
     */
    public static int getMinScreenSize(Activity activity) {
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            minScreenSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        return minScreenSize;
    }

    public static int getMaxScreenSide(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public static String getSettingDir() {
        return settingDir != null ? settingDir : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Gifs/GifMaker";
    }

    public static float getDensity(Activity activity) {
        DisplayMetrics d = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);
        return d.density;
    }

    /**
     * Builds the directory under the setting directory, not gifDir, and creates it on first use;
     * the path is returned whether or not mkdirs succeeded.
     */
    public static String getTempDir() {
        String dir = getSettingDir() + "/.temp";
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir;
    }

    public static String getTempFolder() { return getTempDir(); }

    /**
     * Unlike the temp and capture folders, the work folder lives under gifDir.
     */
    public static String getWorkDir() {
        String dir = getGifDir() + "/work";
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir;
    }

    /**
     * Returns true whenever the "pre_cached" preference is still false, even if the service is
     * already running and so was not started again. It returns false only once that flag has been
     * set elsewhere.
     */
    public static boolean ensureCacheStarted(Activity activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean cacheStarted = pref.getBoolean("pre_cached", false);
        if (!cacheStarted) {
            boolean serviceStarted = UiUtils.isServiceRunning(activity, CacheService.class);
            if (!serviceStarted) {
                int minScreenSize = GifApp.getMinScreenSize(activity);
                float density = GifApp.getDensity(activity);
                // This is the same formula as the thumbnail cache, with a fixed 4 columns: for a
                // 1080 pixel side at density 3.0, 1080/4 = 270 minus 12 gives 258.
                int thumbSize = (int) (minScreenSize / 4 - 4 * density);
                Intent startService = new Intent(activity, CacheService.class);
                startService.putExtra("thumb_size", thumbSize);
                activity.startService(startService);
            }
            return true;
        }
        return false;
    }

    public static String getCaptureDir() {
        String dir = getSettingDir() + "/capture";
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir;
    }

    public static String getCustomDir() {
        return customDir;
    }

    public static String getStickersDir() {
        return getGifDir() + "/.stickers/";
    }

    public static String getFiltersDir() {
        return getGifDir() + "/.filters/";
    }

    public static String getGifconDir() {
        return getGifDir() + "/.gifcon/";
    }

    /**
     * Runs on the background thread started in onCreate. Until it completes, gifDir and settingDir
     * keep their static defaults.
     */
    private void initStorageDirs() {
        // A previously saved directory wins. The free-space checks below run only on first setup,
        // when no directory has been saved yet.
        gifDir = PrefsDialogHelper.getDefaultDir(this);

        if (gifDir == null) {
            gifDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Gifs/GifMaker";
            // Fall back to secondary storage when less than 20 MB is free
            if (FileUtil.getAvailableSpace(gifDir) < 20971520L) {
                File sdcard = ExternalStorage.getSdCardDir();
                if (sdcard != null) {
                    String secDir = sdcard.getAbsolutePath();
                    // The card is used only when it is writable and has more free space than the
                    // threshold; otherwise gifDir stays on primary storage even if that is nearly
                    // full.
                    if (FileUtil.isStorageAvailable(secDir, true)
                            && FileUtil.getAvailableSpace(secDir) > 20971520L) {
                        gifDir = String.format("%s/Gifs/GifMaker", secDir);
                    }
                }
            }
            // The choice is saved, so later launches skip the space checks and keep this directory
            // even if free space changes.
            PrefsDialogHelper.saveDefaultDir(this, gifDir);
        }

        settingDir = SettingActivity.getSaveFolder(this);
        // An unset or unavailable save folder falls back to gifDir, and the fallback is written
        // back to settings.
        if (settingDir == null
                || !FileUtil.isStorageAvailable(settingDir, true)) {
            settingDir = gifDir;
            SettingActivity.setSaveFolder(this, settingDir);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.d(TAG, " attachBaseContext start ");
        // The base context is wrapped with the locale helper before the Application attaches it,
        // so resources read from this context use that locale.
        super.attachBaseContext(LocaleHelper.applyLocale(base, "en"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the language from the new configuration so that app-level locale state
        // follows system changes.
        LocaleHelper.setLanguage(this, LocaleHelper.getLocale(newConfig).getLanguage());
    }

    @Override
    public void onCreate() {
        Log.d(TAG, " test onCreate start ");
        if (this.strictModeEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).detectAll().penaltyDialog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyDeath().build());
        }
        // The theme must be set before super.onCreate so that resources resolved from the
        // application context use the chosen style.
        useDefaultTheme = SettingActivity.isIndigoTheme(this);
        setTheme(useDefaultTheme ? R.style.GifAppTheme : R.style.GifAppThemeRed);
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale l = Locale.getDefault(Locale.Category.DISPLAY);
            AppLogger.info(TAG, " onCreate locale  default c  " + l.getCountry() + "  l  " + l.getLanguage());
        }
        Resources res = getApplicationContext().getResources();
        Configuration conf = res.getConfiguration();
        LocaleHelper.getLocale(conf);

        appReady = false;
        // Billing setup and the directory lookup run off the main thread, so onCreate does not
        // wait for storage checks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new BillingHelper(GifApp.this.getApplicationContext());
                initStorageDirs();
            }
        }).start();

        Analytics.initGoogleAnalytics(getApplicationContext());

        // A stored value of 0 means no safe size has been measured yet, so the probe below runs
        // only until one has been saved.
        int safeMemSize = PrefsDialogHelper.getSafelySize(this);
        if (safeMemSize == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int size = 1024 * 1024;
                    try {
                        // Any Error or Exception from the probe, including OutOfMemoryError, is
                        // swallowed and nothing is saved, so the next launch runs the probe again.
                        int decodable = ImageUtil.findDecodableSize(0, Integer.MAX_VALUE, Integer.MAX_VALUE, System.nanoTime());
                        // Example: decodable 20,000,000 gives 4,000,000 (divided by 5). Decodable
                        // 4,000,000 gives 1,333,333 (divided by 3). Decodable 2,000,000 keeps the
                        // 1,048,576 default. Any value at or below 1,048,576 is used as it is.
                        if (decodable > 1024 * 1024) {
                            if (decodable / 5 > 1024 * 1024) {
                                size = decodable / 5;
                            } else if (decodable / 3 > 1024 * 1024) {
                                size = decodable / 3;
                            }
                        } else {
                            size = decodable;
                        }
                        PrefsDialogHelper.saveSafelySize(GifApp.this.getApplicationContext(), size);
                    } catch (OutOfMemoryError | Exception e) {
                    }
                }
            }).start();
        }
        Log.d(TAG, " test onCreate end ");
    }

    @Override
    public void onLowMemory() {
        // Only the shared thumbnail cache's memory is released here; frameGrabber keeps its memory
        // cache.
        if (thumbnailCache != null) {
            thumbnailCache.clearMemoryCache();
        }
        System.gc();
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        // The static references are set to null, so a later getter call builds fresh instances
        // instead of returning closed ones.
        if (thumbnailCache != null) {
            thumbnailCache.clearMemoryCache();
            thumbnailCache.scheduleCloseCache();
            thumbnailCache = null;
        }
        if (frameGrabber != null) {
            frameGrabber.clearMemoryCache();
            frameGrabber.release();
            frameGrabber = null;
        }
        super.onTerminate();
    }

}
