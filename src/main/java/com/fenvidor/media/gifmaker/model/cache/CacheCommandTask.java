package com.fenvidor.media.gifmaker.model.cache;

/**
 * Runs a cache maintenance command off the main thread. params[0] must be an Integer command code.
 */
public class CacheCommandTask extends CacheAsyncTask
{
  final FrameCache loader;

  protected CacheCommandTask(FrameCache loader)
  {
    super();
    this.loader = loader;
  }

  @Override
  protected Object doInBackground(Object... params)
  {
    return runCommand((Object[]) params);
  }

  protected Void runCommand(Object... params)
  {
    // 0 clears, 1 flushes, 2 closes the cache, 3 opens and 4 closes the disk cache. Other codes
    // do nothing, and a non-Integer code throws ClassCastException.
    switch ((Integer) params[0])
    {
    case 0:
      loader.clearCache();
      break;
    case 1:
      loader.flushCache();
      break;
    case 2:
      loader.closeCache();
      break;
    case 3:
      loader.initDiskCache();
      break;
    case 4:
      loader.closeDiskCache();
      break;
    default:
      break;
    }
    return null;
  }
}
