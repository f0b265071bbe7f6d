/*
 * Abstract base for the app's activities. onCreate applies the theme chosen in settings, the
 * requested orientation and the subclass layout from getContainer(), then colours the action bar
 * and title bar and shows a banner ad when conditions allow. The ad manager kept in adControl is
 * then paused, resumed and reloaded by the lifecycle callbacks, and each of them skips it while it
 * is null. The setLeft and setRight helpers wire the layout's left and right title-bar controls to
 * onLeftClicked and onRightClicked, which subclasses override. Titles go through setTitle so that
 * getTitleText can return them, and helpers for network checks, location comparison and battery
 * reporting sit alongside.
 */
package com.fenvidor.media.gifmaker;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.common.ads.AdManager;
import com.fenvidor.media.gifmaker.setting.SettingActivity;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.NetworkUtil;

import java.lang.reflect.Field;

public abstract class BaseActivity extends Activity {
	/**
	 * Two minutes in milliseconds, the same unit as the difference of two Location.getTime values.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Stays null unless onCreate shows a banner; the pause, resume and restart callbacks treat
	 * null as no ads in this activity.
	 */
	protected AdManager adControl = null;
	/**
	 * Multi-line battery report, rebuilt by BatteryInfoReceiver on each ACTION_BATTERY_CHANGED
	 * broadcast.
	 */
	String mBatteryInfo;
	/**
	 * Backs getTitleText; only setTitle(String) writes it.
	 */
	private String title = "";
	/**
	 * Adds width*height*4*quality (a 4-byte-per-pixel frame scaled by quality) once for each
	 * started million units of duration, and reports whether the sum passes 24 MiB. For example,
	 * 320x240 at quality 1.0 adds 307200 per step, so 82 steps (a duration above 81,000,000)
	 * exceed 25,165,824.
	 */
	private boolean checkCrash(double quality, int width, int height,
			long duration) {
		long total = 0;
		for (int i = 0; i < Math.ceil(duration); i += 1000000) {
			total = (long) (total + width * height * 4 * quality);
		}
		return total > 24 * 1024 * 1024;
	}

	/**
	 * Returns false without touching ConnectivityManager when the INTERNET permission is not
	 * granted. Otherwise it returns true only when there is a non-null active network that reports
	 * itself connected.
	 */
	public static boolean isNetworkAvailable(Context p_Context) {
		boolean isNetwork = false;
		if (p_Context.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED) {
			ConnectivityManager manager = (ConnectivityManager) p_Context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			isNetwork = info != null && info.isConnected();
		}
		return isNetwork;

	}

	/**
	 * Null-safe provider equality: two nulls match, while null and non-null don't.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Uses reflection to write the private field sHasPermanentMenuKey on the ViewConfiguration
	 * instance, so the framework sees the passed value as whether a permanent menu key exists. Any
	 * exception, such as the field being absent, is swallowed and leaves the setting as it was.
	 */
	private void setupOverflowMenu(boolean force) {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, force);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Formats a value given in tenths with one decimal place: 253 gives "25" + "." + 3 = "25.3".
	 * The battery temperature extra is reported in tenths of a degree.
	 */
	final String tenthsToFixedString(int value) {
		int ints = value / 10;
		return Integer.toString(ints) + "." + (value - 10 * ints);
	}

	/**
	 * Shows an interstitial only once GifApp reports stickers ready; otherwise it returns false
	 * without touching AdManager.
	 */
	protected boolean displayInterstitial() {
		return GifApp.getStickersReady() ? AdManager.getInstance().showInterstitial() : false;
	}

	/**
	 * Passed to AdManager.showBanner with each banner request.
	 */
	protected abstract String getActivityName();

	/**
	 * Layout resource id that onCreate passes to setContentView; every findViewById in this class
	 * depends on it.
	 */
	protected abstract int getContainer();

	public String getTitleText() {
		return title;
	}

	/**
	 * Defaults only; onCreate replaces them with the theme colour and transparent_black2.
	 */
	protected int actionBarColor = Color.parseColor("#343434");
	protected int secondBarColor = Color.parseColor("#212121");

	/**
	 * Uses the same stickers-ready gate as displayInterstitial, so loading and showing follow one
	 * condition.
	 */
	protected void initInterstitial() {
		if (GifApp.getStickersReady()) {
			AdManager.getInstance().loadInterstitial(BaseActivity.this);
		}
	}

	/**
	 * Определяет, лучше ли новое местоположение текущего лучшего.
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		// With no current best location, any new fix wins.
		boolean result = true;
		if (currentBestLocation != null) {
			// Fixes more than two minutes apart are decided by age alone; within that window,
			// accuracy and provider decide.
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {
				result = true;
			} else if (isSignificantlyOlder) {
				result = false;
			} else {
				// getAccuracy is a radius in metres, so a positive delta means the new fix is less
				// accurate; the cast drops any fraction.
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());

				// Проверка
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				boolean isFromSameProvider = isSameProvider(
						location.getProvider(), currentBestLocation.getProvider());

				// Example: a new fix 30 s newer with accuracy 50 m against 20 m gives a delta of
				// 30. It is less accurate but not significantly so (at most 200), so it wins only
				// if both fixes came from the same provider. The same pair with the new fix 30 s
				// older returns false.
				result = isMoreAccurate || 
					isNewer && !isLessAccurate ||
					isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
			}
		}
		return result;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}
	
	/**
	 * Turns each ACTION_BATTERY_CHANGED broadcast into a readable report in mBatteryInfo and logs
	 * it; the string keys are the BatteryManager extra names.
	 */
	private BroadcastReceiver BatteryInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

				// Defaults apply when an extra is missing; scale defaults to 100 so that the
				// percentage below does not divide by zero.
				int plugged = intent.getIntExtra("plugged", 0);
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				int voltage = intent.getIntExtra("voltage", 0);
				String Temperature = tenthsToFixedString(intent.getIntExtra(
						"temperature", 0));
				String technology = intent.getStringExtra("technology");
				String statusString = "Unknown";
				int health = intent.getIntExtra("health",
						BatteryManager.BATTERY_HEALTH_UNKNOWN);
				int status = intent.getIntExtra("status",
						BatteryManager.BATTERY_STATUS_UNKNOWN);

				String healthString = "Unknown";
				mBatteryInfo = "Battery Voltage : " + voltage + " mV" + "\n";
				mBatteryInfo += "Battery Level : " + level + "\n";
				mBatteryInfo += "Battery Scale : " + scale + "\n";
				// Integer percentage: level 45 out of scale 200 gives 45*100/200 = 22%.
				mBatteryInfo += String.format("Battery Charge Status: %d%% ",
						(level * 100 / scale));

				if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
					statusString = "Charging";
					// Here any non-zero plug type other than AC is labelled USB, while the switch
					// below distinguishes more cases.
					if (plugged > 0) {
						if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
							statusString += " " + "(AC)";
						} else {
							statusString += " " + "(USB)";
						}
					}
				} else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
					statusString = "Discharging";
				} else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
					statusString = "Not charging";
				} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
					statusString = "Full";
				}

				mBatteryInfo += statusString + "\n";
				mBatteryInfo += "Battery Temperature : " + Temperature
						+ "\ufffd\uc226 \n";
				mBatteryInfo += "Battery technology : " + technology + "\n";

				String acString = "Unknown";

				// plugged is a bit set in which AC is 1 and USB is 2, so case 3 means both at
				// once; other values stay "Unknown".
				switch (plugged) {
				case 0:
					acString = "Unplugged";
					break;
				case BatteryManager.BATTERY_PLUGGED_AC:
					acString = "AC";
					break;
				case BatteryManager.BATTERY_PLUGGED_USB:
					acString = "USB";
					break;
				case 3:
					acString = "AC and USB";
					break;
				default:
					break;
				}

				mBatteryInfo += "Battery PlugType : " + acString + "\n";

				if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
					healthString = "Good";
				} else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
					healthString = "OverHeat";
				} else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
					healthString = "Dead";
				} else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
					healthString = "Over voltage";
				} else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
					healthString = "Unknown error";
				} else {
					healthString = "Unknown";
				}

				mBatteryInfo += "Battery Health : " + healthString + "\n";
			}
			
			// Runs for every broadcast, so for any other action it logs the previous report, or
			// null before the first battery update.
			AppLogger.debug("maluchi", "  "+mBatteryInfo);
		}
	};


	/**
	 * Order matters here: the window flags and setTheme come before super.onCreate and
	 * setContentView so that the chosen theme applies to inflated views. The findViewById calls
	 * work only after setContentView.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window window = this.getWindow();
		 window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (SettingActivity.isIndigoTheme(this)) {
			setTheme(R.style.GifAppTheme);
		} else {
			setTheme(R.style.GifAppThemeRed);
		}
		super.onCreate(savedInstanceState);
		Activity activity = this;
		int sc = SettingActivity.getOrientation(activity);

		// The orientation setting: 1 portrait, 2 landscape (either side from API 18)
		if (sc == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (sc == 2) {
			setRequestedOrientation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		setContentView(getContainer());
		// The action bar colour follows the same theme choice as setTheme above.
		if (SettingActivity.isIndigoTheme(this)) {
			actionBarColor = ContextCompat.getColor(this,
					R.color.md_indigo_500);
		} else {
			actionBarColor = ContextCompat.getColor(this,
					R.color.md_red_500);
		}

		secondBarColor = ContextCompat.getColor(this,
				R.color.transparent_black2);
		ColorDrawable colorDrawable = new ColorDrawable(actionBarColor);
		ActionBar mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(false);

			mActionBar.setBackgroundDrawable(colorDrawable);

			mActionBar.setHomeButtonEnabled(false);
			mActionBar.setIcon(R.drawable.ic_menu_back);
		}
		// The layout's title bar carries the left and right buttons, under an action bar too.
		View v = findViewById(R.id.title_bar);
		if (v != null) {
			// setBackground exists only from API 16, so older releases use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackgroundDrawable(colorDrawable);
			} else {
				v.setBackground(colorDrawable);
			}
			// Default buttons are a back icon on the left and a play icon on the right; subclasses
			// may call setLeft or setRight again.
			setLeft(false);
			setRight(R.drawable.ic_menu_play);
		}
		ViewGroup mAdHolder = (ViewGroup) findViewById(R.id.ad_layout);
		// A banner is requested only when the layout has a visible ad holder, stickers are ready
		// and a network is available; otherwise adControl stays null.
		if (mAdHolder != null
				&& mAdHolder.getVisibility() != View.GONE
				&& GifApp.getStickersReady()) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				adControl = AdManager.getInstance();
				adControl.showBanner(this, mAdHolder, getActivityName());
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (adControl != null) {
			ViewGroup mAdLayout = (ViewGroup) findViewById(R.id.ad_layout);
		}
		super.onDestroy();
	}

	protected void onLeftClicked() {
		onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only when onCreate obtained the manager.
		if (adControl != null)
			adControl.pause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the banner when the activity returns from stopped: the old views are cleared
		// before showBanner adds a new one. An activity that got no adControl in onCreate never
		// gets a banner here.
		if (adControl != null && GifApp.getStickersReady()) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				ViewGroup mAdLayout = (ViewGroup) findViewById(R.id.ad_layout);
				if (mAdLayout != null && mAdLayout.getVisibility() != View.GONE) {
					mAdLayout.removeAllViews();
					adControl = AdManager.getInstance();
					adControl.showBanner(this, mAdLayout, getActivityName());
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Ads resume before the framework's onResume runs.
		if (adControl != null)
			adControl.resume();
		super.onResume();
	}

	/**
	 * No-op by default; subclasses override it to handle the right button.
	 */
	protected void onRightClicked() {
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void setIcon(int resIconId) {
		ActionBar mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar.setIcon(resIconId);
		}
	}

	/**
	 * Swaps the left icon for a text label, and assumes the layout has image_left. The text view
	 * keeps the visibility it has in the layout.
	 */
	protected void setLeft(String text) {
		((ImageView) findViewById(R.id.image_left)).setVisibility(View.GONE);
		TextView textLeft = (TextView) findViewById(R.id.text_left);
		if (textLeft != null) {
			textLeft.setText(text);
			textLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onLeftClicked();
				}
			});
		}
	}

	/**
	 * Shows a cancel or a back icon; either way, a tap goes to onLeftClicked, which by default
	 * acts like the back key.
	 */
	protected void setLeft(boolean useClose) {
		ImageView imageLeft = (ImageView) findViewById(R.id.image_left);
		if (imageLeft != null) {
			imageLeft
					.setImageResource(useClose ? R.drawable.ic_menu_cancel
							: R.drawable.ic_menu_back);
			imageLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onLeftClicked();
				}
			});
		}
	}

	/**
	 * Each call replaces the previous click listener.
	 */
	public void setRight(int resId) {
		ImageView navigateRight = (ImageView) findViewById(R.id.image_right);
		if (navigateRight != null) {
			navigateRight.setImageResource(resId);
			navigateRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onRightClicked();
				}
			});
		}
	}

	/**
	 * Unlike setLeft(String), this also makes the text view visible.
	 */
	protected void setRight(String text) {
		((ImageView) findViewById(R.id.image_right)).setVisibility(View.GONE);
		TextView textRight = (TextView) findViewById(R.id.text_right);
		if (textRight != null) {
			textRight.setVisibility(View.VISIBLE);
			textRight.setText(text);
			textRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onRightClicked();
				}
			});
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not shift.
	 */
	public void setRightVisible(boolean visible) {
		ImageView navigateRight = (ImageView) findViewById(R.id.image_right);
		navigateRight.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setTitle(int titleId) {
		// Goes through the String overload so the title is also stored for getTitleText().
		setTitle(getString(titleId));
	}

	/**
	 * Without an action bar, the title goes into the layout's title_bar, which must then contain a
	 * title view.
	 */
	protected void setTitle(String value) {
		this.title = value;
		ActionBar mActionBar = getActionBar();
		if (mActionBar == null) {
			View v = findViewById(R.id.title_bar);
			TextView mTitleView = (TextView) v.findViewById(R.id.title);
			mTitleView.setText(value);
		} else {
			mActionBar.setTitle(value);
		}
	}
}
