package com.fenvidor.media.gifmaker.model.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Parameters for initializing the ImageCache.
 */
public class ImageCacheParams
{
  /**
   * The maximum size of memory cache, in kilobytes
   */
  public int memCacheSize = 1024 * 5;
  /**
   * The maximum size of disk cache
   */
  public long diskCacheSize = 1024 * 1024 * 100;
  /**
   * The directory to place disk cache
   */
  public File cacheDir;
  /**
   * The compression format used for disk cache
   */
  public Bitmap.CompressFormat compressFormat = ImageCache.DEFAULT_COMPRESS_FORMAT;
  /**
   * The used image quality
   */
  public int compressQuality = 70;
  /**
   * Enable memory cache
   */
  public boolean memoryCacheEnabled = true;
  /**
   * Enable disk cache
   */
  public boolean diskCacheEnabled = true;
  /**
   * Should we clear all the cache
   */
  public boolean clearDiskCacheOnStart = false;

  /**
   * Create a set of image cache parameters that use the given directory.
   * 
   * @param context
   * @param cacheDirectory
   */
  public ImageCacheParams(Context context, File cacheDirectory)
  {
    // Other fields keep their defaults: 5 * 1024 = 5120 KB of memory cache, 1024 * 1024 * 100 =
    // 104857600 bytes of disk cache, and quality 70.
    cacheDir = cacheDirectory;
  }

  /**
   * Create a set of image cache parameters that use the named disk cache
   * directory.
   * 
   * @param context
   * @param diskCacheDirectoryName
   */
  public ImageCacheParams(Context context, String diskCacheDirectoryName)
  {
    cacheDir = ImageCache.getDiskCacheDir(context, diskCacheDirectoryName);
  }

  /**
   * Sets the memory cache size based on a percentage of the max available VM
   * memory. Eg. setting percent to 0.2 would set the memory cache to one fifth
   * of the available memory. Throws {@link IllegalArgumentException} if
   * percent is < 0 or > .8. memCacheSize is stored in kilobytes instead of
   * bytes.
   * 
   * @param percent
   *          Percent of available app memory to use to size memory cache
   */
  public void setMemCacheSizePercent(float percent)
  {
    // The accepted range is 0 to 0.8 inclusive. Anything outside it throws before memCacheSize
    // changes.
    if (percent < 0.0f || percent > 0.8f)
    {
      throw new IllegalArgumentException(
          "setMemCacheSizePercent - percent must be " + "between 0.05 and 0.8 (inclusive)");
    }
    // Converts bytes to kilobytes to match memCacheSize. For example, 0.2 with a 67108864-byte
    // heap gives 13107 KB.
    memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
  }
}
