/*
 * Reports whether a service of the given class appears in the system's running-services list,
 * matching by fully qualified class name; a null argument or missing ActivityManager yields false.
 */
package com.fenvidor.media.gifmaker.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.util.List;

public class ServiceUtil {
	public static boolean isServiceRunning(final Context context, final Class<?> serviceClass) {
		if (context != null && serviceClass != null) {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (manager == null) {
				return false;
			}

			// Integer.MAX_VALUE asks for every entry the system will return.
			List<RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
			if (list != null) {
				for (RunningServiceInfo service : list) {
					String currentClassName = service.service.getClassName();

					if (serviceClass.getName().equals(currentClassName)) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
