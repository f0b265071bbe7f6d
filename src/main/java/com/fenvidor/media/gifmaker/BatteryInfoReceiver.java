/*
 * Turns each battery-changed broadcast into a multi-line text report and stores it in the
 * activity's mBatteryInfo field, then logs that field. Raw extras are read with fallback defaults,
 * and the charge percentage is computed from level and scale. Three switches map the status, plug
 * and health codes to labels. The receiver writes straight into the BaseActivity it was built with
 * and keeps no state of its own.
 */
package com.fenvidor.media.gifmaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.fenvidor.media.gifmaker.util.Logger;

class BatteryInfoReceiver extends BroadcastReceiver {

	/**
	 * Receives the report string and supplies tenthsToFixedString for the temperature; it must be
	 * non-null before any broadcast arrives.
	 */
	final BaseActivity activity;

	BatteryInfoReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions skip the rebuild, so mBatteryInfo keeps its previous text for the log at
		// the end.
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			// Defaulting scale to 100 means a missing scale treats the level as a percentage
			// already.
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			// tenths of a degree Centigrade
			String temperature = activity
					.tenthsToFixedString(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
			String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);

			// Plain assignment starts a fresh report on each broadcast; every later line appends
			// to it.
			activity.mBatteryInfo = "Battery Voltage : " + voltage + " mV\n";
			activity.mBatteryInfo += "Battery Level : " + rawlevel + "\n";
			activity.mBatteryInfo += "Battery Scale : " + scale + "\n";
			// The percentage is an integer and is truncated: level 33 with scale 70 gives 3300 /
			// 70 = 47.
			int level = (rawlevel * 100) / scale;
			activity.mBatteryInfo += String.format("Battery Charge Status: %d%% ", level);
			String statusString = "Unknown";
			// Status codes without a case keep the Unknown label set just above.
			switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				statusString = "Charging";
				// Any nonzero plug value other than AC is labelled (USB).
				if (plugType > 0) {
					statusString += " " + (plugType == BatteryManager.BATTERY_PLUGGED_AC ? "(AC)" : "(USB)");
				}
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				statusString = "Discharging";
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				statusString = "Not charging";
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				statusString = "Full";
				break;
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				statusString = "Unknown";
				break;
			}
			activity.mBatteryInfo += statusString + "\n";
			activity.mBatteryInfo += "Battery Temperature : " + temperature + "\ufffd\uc226" + " \n";
			activity.mBatteryInfo += "Battery technology : " + technology + "\n";

			String acString;
			// The plug value is matched as a whole number, so AC plus USB (1 + 2 = 3) has its own
			// case and any other value falls to Unknown.
			switch (plugType) {
			case 0:
				acString = "Unplugged";
				break;
			case BatteryManager.BATTERY_PLUGGED_AC:
				acString = "AC";
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				acString = "USB";
				break;
			case BatteryManager.BATTERY_PLUGGED_AC + BatteryManager.BATTERY_PLUGGED_USB:
				acString = "AC and USB";
				break;
			default:
				acString = "Unknown";
				break;
			}
			activity.mBatteryInfo += "Battery PlugType : " + acString + "\n";
			String healthString = "Unknown";
			// Health codes without a case keep the Unknown default.
			switch (health) {
			case BatteryManager.BATTERY_HEALTH_GOOD:
				healthString = "Good";
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				healthString = "OverHeat";
				break;
			case BatteryManager.BATTERY_HEALTH_DEAD:
				healthString = "Dead";
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				healthString = "Over voltage";
				break;
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
				healthString = "Unknown";
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				healthString = "Unknown error";
				break;
			}
			activity.mBatteryInfo += "Battery Health : " + healthString + "\n";
		}

		// Runs for every intent, not only for battery changes.
		Logger.logDebug("BatteryInfo", "  " + activity.mBatteryInfo);

	}

}
