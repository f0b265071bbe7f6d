/*
 * Hosts the settings screen and offers static getters and setters for the same preference keys, so
 * other screens can read the stored values. The static helpers read the default SharedPreferences,
 * parse list values that are stored as strings, and fall back to fixed defaults when a value is
 * missing or fails to parse. The activity goes fullscreen, colors its action bar from the theme
 * preference, creates a BillingHelper and adds the nested preference fragment. The fragment wires
 * listeners to each preference, updates summaries before a value is saved, and restarts the
 * activity or the app after a theme, orientation or language value is saved.
 */
package com.fenvidor.media.gifmaker.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.Analytics;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.LocaleHelper;
import com.fenvidor.media.gifmaker.util.UiUtils;
import com.fenvidor.media.gifmaker.util.billing.BillingHelper;
import com.fenvidor.media.gifmaker.util.billing.VersionChecker;
import com.fenvidor.media.gifmaker.util.callback.ResultCallback;
import com.fenvidor.media.gifmaker.util.uri.ExternalStorage;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The framework android.preference classes used below are deprecated, and this annotation silences
 * those warnings for the whole class.
 */
@SuppressWarnings("deprecation")
public class SettingActivity extends Activity {


    /**
     * Doubles as the screen name sent to Analytics in onCreate.
     */
    private static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * Starting color only; onCreate always replaces it with the indigo or red resource color,
     * depending on isIndigoTheme.
     */
    protected int themeColor = Color.parseColor("#aa0099cc");
    protected int textColor = Color.parseColor("#212121");
    protected int dividerColor = Color.parseColor("#E0E0E0");

    /**
     * Created in onCreate and released in onDestroy. Between those calls it is passed to the
     * advertising dialog, and it gets the first chance to handle activity results.
     */
    protected BillingHelper adHelper;

    /**
     * ListPreference stores its choice as a string, so it is parsed here: stored "2" returns 2, a
     * missing key reads "0", and any non-numeric text lands in the catch and returns 0.
     * onPreferenceChange maps 1 to portrait and 2 to landscape.
     */
    public static int getOrientation(Activity context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return Integer.parseInt(prefs.getString("pref_orientation", "0"));
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getSaveFolder call right after this already sees the new path.
     */
    public static void setSaveFolder(Context context, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_save_folder", value);
        editor.apply();
    }

    /**
     * Returns true for stored "0", for a missing key (default "0") and for text that fails to
     * parse. It returns false for any other number, which selects the red colors elsewhere in this
     * class.
     */
    public static boolean isIndigoTheme(Context context) {
        boolean theme = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            int value = Integer.parseInt(prefs.getString("pref_theme_color", "0"));

            theme = (value == 0);
        } catch (Exception ex) {
        }
        return theme;
    }

    /**
     * The default "1" and the fallback 1 match, so an unparsable value and a missing value give
     * the same priority. The result is used as an index into the pref_priorities array.
     */
    public static int getPriority(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return Integer.parseInt(prefs.getString("pref_priority", "1"));
        } catch (Exception ex) {
        }
        return 1;
    }


    public static boolean isConfirmSaveFolder(Activity context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset means false, so confirmation stays off until the user enables it.
        return preferences.getBoolean(
                "pref_confirm_save_folder", false);
    }


    public static String getSaveFolder(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Until a folder has been chosen, the app's setting directory from GifApp is reported.
        return preferences.getString("pref_save_folder",
                GifApp.getSettingDir());
    }


    /**
     * Builds the entries for the save-folder list. Paths are compared case-insensitively, so one
     * already listed is not added twice. The list is then sorted, and "other..." is placed as the
     * final entry. For example, three distinct paths give an array of four whose last slot is
     * "other...".
     */
    public static String[] getSaveFolderOptions(Activity activity) {

        List<String> listOpts = new ArrayList<String>();
        String externalDir = GifApp.getSettingDir();
        String outPutDir = GifApp.getGifDir();
        // A fixed folder under the public Pictures directory. It stays in the list, so a user who
        // chose it earlier still sees it as an option.
        String deprecatedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Gifs/GifMaker";

        // The current choice is read so it can be listed even when it is none of the standard
        // folders, which keeps ListPreference.setValue able to match it.
        String saveFolder = getSaveFolder(activity);
        File externalFile = ExternalStorage.getExternalDir();
        String storageA = externalFile == null ? null : externalFile.getAbsolutePath();
        String storageB = System.getenv("SECONDARY_STORAGE");

        // A null setting directory is skipped. The later equalsIgnoreCase(null) checks then return
        // false, so the other paths are still added.
        if (externalDir != null)
            listOpts.add(externalDir);
        if (!outPutDir.equalsIgnoreCase(externalDir)) {
            listOpts.add(outPutDir);
        }
        if (!deprecatedPath.equalsIgnoreCase(externalDir)
                && !deprecatedPath.equalsIgnoreCase(outPutDir)) {
            listOpts.add(deprecatedPath);
        }

        // Adds a folder picked earlier through "other..." only when it differs from the three
        // standard paths.
        if (!saveFolder.equalsIgnoreCase(externalDir)
                && !saveFolder.equalsIgnoreCase(outPutDir)
                && !saveFolder.equalsIgnoreCase(deprecatedPath)) {
            listOpts.add(saveFolder);
        }

        // Removable storage: the primary external dir is listed unless the Pictures path already
        // lies inside it. The SECONDARY_STORAGE environment path gets the same "/Gifs/GifMaker"
        // suffix and is added only when it differs from the primary dir.
        if (storageA != null && FileUtil.isStorageAvailable(storageA, true)) {

            if (!deprecatedPath.contains(storageA)) {
                listOpts.add(storageA);
            }
            if (storageB != null) {
                if (!storageA.equalsIgnoreCase(storageB))
                    listOpts.add(storageB + "/Gifs/GifMaker");
            }

        } else if (FileUtil.isStorageAvailable(storageB, true)) {

            if (!deprecatedPath.contains(storageB)) {
                listOpts.add(storageB + "/Gifs/GifMaker");
            }
        }


        String[] sdcards = null;
        if (listOpts.size() > 0) {
            // A raw Comparator is used, so each element is cast to String before the
            // case-insensitive comparison. Because of this, "/a" and "/A" sort next to each other.
            Collections.sort(listOpts, new Comparator() {
                @Override
                public int compare(Object object1, Object object2) {
                    return compareNames((String) object1, (String) object2);
                }

                public int compareNames(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }

            });
            // One extra slot is left for the "other..." entry added below. onPreferenceChange
            // treats that entry as a request to open the path picker.
            sdcards = new String[listOpts.size() + 1];
            for (int i = 0; i < listOpts.size(); i++)
                sdcards[i] = (String) listOpts.get(i);
        } else {
            // Fallback array of two: the setting directory plus the "other..." slot filled in
            // next.
            sdcards = new String[2];
            sdcards[0] = GifApp.getSettingDir();
        }
        // Always written last, in both branches, so the picker entry sits at the end of the list.
        sdcards[sdcards.length - 1] = "other...";

        return sdcards;
    }


    /**
     * Relaunches the app's launcher activity with CLEAR_TOP and then finishes this screen. The
     * changed_lang extra is set to false, so a reader of that flag sees no language change.
     */
    private void restartApp(Activity activity) {
        Intent i = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        i.putExtra("changed_lang", false);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        activity.finish();
    }

    public static boolean isCheckUsedWork(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(
                "pref_check_used_work", false);
    }

    /**
     * The stored slider value is scaled by 50: the default 20 returns 1000, and a stored 4 returns
     * 200. A stored 0 returns 0.
     */
    public static int getDelayTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return 50 * preferences.getInt("pref_delay_time", 20);
    }

    public static int getExtractRate(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returned unscaled, with 5 as the default.
        return preferences.getInt("pref_extract_rate", 5);
    }

    /**
     * Called by the fragment when the advertising preference is clicked. It shares this activity's
     * billing helper with the dialog.
     */
    public void showAdvertising() {
        PrefsDialogHelper.showAdvertisingDialog(this,adHelper);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the billing helper exists and consumes the result, the result stops here. Otherwise,
        // including before onCreate has created the helper, it goes to the default handling.
        if(!(adHelper != null && adHelper.handleActivityResult(requestCode, resultCode, data))){
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Compares the stored theme choice with the theme the app is currently running. If they
        // differ, the launcher activity is relaunched so every screen picks up the new colors.
        boolean isThemeColorChanged = isIndigoTheme(this) != GifApp.getUseDefaultTheme();
        if (isThemeColorChanged) {
            restartApp(this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isIndigoTheme(this)) {
        }

        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // The fullscreen window flags are set before super.onCreate, so they are already in place
        // when the window content is created.
        super.onCreate(savedInstanceState);

        this.setTitle(R.string.settings);

        // Reads the saved theme each time, because the fragment restarts this activity after the
        // theme changes.
        if (isIndigoTheme(this)) {
            // buildColors
            themeColor = ContextCompat.getColor(this,R.color.md_indigo_500);
        } else {
            themeColor = ContextCompat.getColor(this,R.color.md_red_500);
        }

        ColorDrawable actionBarBg = new ColorDrawable(themeColor);
        ActionBar actionBar = getActionBar();

        // getActionBar can return null when the window theme has no action bar, so all styling is
        // skipped in that case.
        if (actionBar != null) {

            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);

            actionBar.setBackgroundDrawable(actionBarBg);
        }

        // The helper must exist before the fragment is added, because the advertising preference
        // calls showAdvertising, which passes it along.
        adHelper = new BillingHelper(this);

        // Set default values only where they have not been set before
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Create fragment from our own Settings class
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, new SettingsFragment())
                .commit();

        // Sends one screen event per creation, including each restart caused by a theme or
        // orientation change.
        Analytics.sendScreen(this, TAG, null);

    }


    @Override
    public void onDestroy() {
        // Null check covers a teardown that happens before onCreate reached the helper's creation.
        if (adHelper != null) {
            adHelper.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow takes the same path as the back key, so the theme-change
            // restart in onBackPressed also applies.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Preference screen for the activity. It registers itself for changes to the shared
     * preferences in onStart and unregisters in onStop.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        /**
         * Layout for category headers, chosen in onCreate to match the indigo or red theme.
         */
        private int categoryLayout;
        /**
         * Holds the result of the version check started in onCreate, and stays null until that
         * check reports back. onPreferenceClick falls back to a fresh check while it is still
         * null.
         */
        VersionChecker.VersionInfo latestVersion = null;


        /**
         * Prepends a device block to the user's text, with the device, Android release, app
         * version and locale, one per line. It then starts a mail intent. The mailto data on
         * ACTION_SENDTO limits handlers to mail apps. NEW_TASK lets the intent start even when the
         * given context is not an activity.
         */
        public void sendDeviceInfo(Context context, String toSend) {
            StringBuffer sb = new StringBuffer();
            sb.append("Device Infos\n\n");
            sb.append("Device      : ");
            sb.append(Build.DEVICE);
            sb.append("\n");
            sb.append("Anroid Version : ");
            sb.append(Build.VERSION.RELEASE);
            sb.append("\n");

            try {
                // If the package cannot be found, only the App Version line is left out and the
                // mail is still sent.
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sb.append("App Version : ");
                sb.append(pinfo.versionName);
                sb.append("\n");
            } catch (PackageManager.NameNotFoundException e) {

            }
            // Uses the fragment's own resources for the locale, not the context parameter, so the
            // fragment must still be attached.
            Locale locale = LocaleHelper.getLocale(getResources().getConfiguration());
            sb.append("Locale : ");
            sb.append(locale);
            sb.append("\n");
            toSend = sb.toString() + "\n" + toSend;
            
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setType("plain/text");
            email.putExtra(Intent.EXTRA_SUBJECT, "Things About [Gif Maker] ");
            email.putExtra(Intent.EXTRA_TEXT, toSend);
            email.setData(Uri.parse("mailto:support@mail.example"));
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(email);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences must be inflated first; every findPreference below depends on it and
            // would otherwise return null.
            addPreferencesFromResource(R.xml.preferences);

            final Activity activity = getActivity();
            final PreferenceScreen screen = getPreferenceScreen();

            if (isIndigoTheme(activity)) {
                categoryLayout = R.layout.pref_category_layout;
            } else {
                categoryLayout = R.layout.pref_category_red;
            }
            PreferenceGroup categoryAd = (PreferenceGroup) screen.findPreference("category_ad");
            PreferenceGroup categoryGen = (PreferenceGroup) screen.findPreference("category_general");
            // Only the general and info categories get the themed header layout.
            categoryGen.setLayoutResource(categoryLayout);
            PreferenceGroup categoryInfo = (PreferenceGroup) screen.findPreference("category_info");
            categoryInfo.setLayoutResource(categoryLayout);

            Preference advertisingPref = findPreference("pref_advertising");
            advertisingPref.setOnPreferenceClickListener(this);
            // The advertising entry is shown only after GifApp reports stickers ready. The click
            // listener is set before removal, which does no harm either way.
            if (!GifApp.getStickersReady()) {
                categoryAd.removePreference(advertisingPref);
            }

            // set color pref
            ListPreference colorPref = (ListPreference) screen.findPreference("pref_theme_color");
            String[] colorValues = this.getResources().getStringArray(R.array.pref_theme_colors);
            try {
                // Index 0 is the indigo label and index 1 the red label, chosen from the saved
                // theme. A short array is caught and leaves the summary unchanged.
                colorPref.setSummary(colorValues[isIndigoTheme(getActivity()) ? 0 : 1]);
            } catch (Exception ex) {
            }

            // set orientation pref
            ListPreference orientationPref = (ListPreference) screen.findPreference("pref_orientation");
            orientationPref.setOnPreferenceChangeListener(this);
            String[] operations = this.getResources().getStringArray(R.array.pref_orientations);
            try {
                // The default orientation 0 gets an extra line from msg_setting_restricted. An
                // out-of-range index is caught, and the summary keeps its XML text.
                int indexValue = getOrientation(getActivity());
                if (indexValue == 0) {
                    orientationPref.setSummary(operations[indexValue] + "\n" + getString(R.string.msg_setting_restricted));
                } else {
                    orientationPref.setSummary(operations[indexValue]);
                }
            } catch (Exception ex) {
            }



            // set priority pref
            ListPreference priorityPref = (ListPreference) findPreference("pref_priority");
            priorityPref.setOnPreferenceChangeListener(this);
            String[] priorities = this.getResources().getStringArray(R.array.pref_priorities);
            try {
                // Shows the label for the stored priority; the default 1 picks the second entry of
                // pref_priorities.
                priorityPref.setSummary(priorities[getPriority(getActivity())]);
            } catch (Exception ex) {
            }


            Preference prefDelayTime = screen.findPreference("pref_delay_time");
            // The delay listener only logs and always returns true, so every new value is saved.
            prefDelayTime.setOnPreferenceChangeListener(this);



            // save folder option
            final ListPreference prefSaveFolder = (ListPreference) findPreference("pref_save_folder");
            // Entries and values are the same array, so the stored value is the full path itself
            // and can be shown directly as the summary.
            final String[] folderOptions = getSaveFolderOptions(activity);
            prefSaveFolder.setEntries(folderOptions);
            prefSaveFolder.setEntryValues(folderOptions);
            // Syncs the widget with the stored path, which may have been written through
            // setSaveFolder rather than through this preference.
            prefSaveFolder.setValue(getSaveFolder(activity));
            prefSaveFolder.setSummary(prefSaveFolder.getValue());
            prefSaveFolder.setOnPreferenceChangeListener(this);


            Log.i("SettingsFragment", " prefSaveFolder.getValue() " + prefSaveFolder.getValue());

            // set locale pref
            ListPreference languagePref = (ListPreference) screen.findPreference("pref_language");
            String language = languagePref.getValue();
            languagePref.setSummary(language);
            languagePref.setOnPreferenceChangeListener(this);
            // On Android 7.0 and later the language entry is removed. Its listener is still set
            // but cannot fire, because the entry is no longer shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                categoryGen.removePreference(languagePref);
            }

            // The feedback box never stores text: the listener sends the text by mail and returns
            // false, so the value is rejected and the box is empty next time.
            EditTextPreference feedback = (EditTextPreference) screen.findPreference("pref_peedback");
            feedback.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    EditText e = ((EditTextPreference) preference).getEditText();
                    Log.e("SettingsFragment", " onPreferenceChange " + newValue);
                    sendDeviceInfo(activity, newValue.toString());
                    return false;
                }
            });
            feedback.setPositiveButtonText(R.string.send);
            EditText editText = feedback.getEditText();
            // Six lines with top-left gravity make the dialog's edit box read like a message body
            // rather than a single field.
            editText.setLines(6);
            editText.setGravity(Gravity.TOP | Gravity.LEFT);


            findPreference("pref_recommend").setOnPreferenceClickListener(this);
            findPreference("pref_privacy_policy").setOnPreferenceClickListener(this);

            Preference version = findPreference("pref_version");

            try {
                PackageInfo pinfo = activity.getPackageManager().
                        getPackageInfo(activity.getPackageName(), 0);
                // Shows the installed version name until the asynchronous check below replaces the
                // summary.
                version.setSummary("v " + pinfo.versionName);
                AppLogger.info("SettingsFragment", " versionName  =  " + pinfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {

            }
            version.setOnPreferenceClickListener(this);

            // The check runs asynchronously. When it returns, it caches the result for later
            // clicks and replaces the version summary with an update prompt or a note that this is
            // the latest version.
            new VersionChecker(getActivity()).checkVersion(new VersionChecker.VersionListener() {
                @Override
                public void onVersionChecked(VersionChecker.VersionInfo vInfo) {
                    // Access VersionInfo using the variable passed
                    Log.i("SettingsFragment", "  new-verson  " + vInfo.getNewVersion() + " old version :  " + vInfo.getOldVersion());
                    latestVersion = vInfo;
                    if (vInfo.isUpdateAvailable()) {
                        version.setSummary("Please, update to the new virsion ");
                    } else {
                        version.setSummary("The latest version.");
                    }
                }
            }).execute();

            if (activity.getIntent() != null) {
                boolean isChangedLocale = activity.getIntent().getBooleanExtra("changed_lang", false);
                if (isChangedLocale) {

                }
            }


        }

        /**
         * Adds vertical padding to the preference list
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Pads only the top and bottom of the list, by a raw value of 10 pixels. When the
            // parent view returns no view, the padding step is skipped.
            View getView = super.onCreateView(inflater, container, savedInstanceState);
            if (getView != null) {

                ListView lv = (ListView) getView.findViewById(android.R.id.list);
                int px = 10;
                lv.setPadding(0, px, 0, px);
            }
            return getView;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning true lets the preference save newValue; false keeps the old value. This
            // listener runs before the value is written to storage.
            boolean b = true;
            final Activity activity = getActivity();
            String key = preference.getKey();
            if ("pref_priority".equals(key)) {
                try {
                    String[] priorities = this.getResources().getStringArray(R.array.pref_priorities);
                    // newValue is the entry value string, so "2" selects priorities[2]. A
                    // non-numeric value or an out-of-range index is caught, and the summary is
                    // left unchanged.
                    int temp = Integer.parseInt(newValue.toString());
                    AppLogger.info("SettingsFragment", "   priorities  %d   ", temp);
                    preference.setSummary(priorities[temp]);
                } catch (Exception ex) {
                }

            } else if ("pref_orientation".equals(key)) {
                try {
                    String[] operations = this.getResources().getStringArray(R.array.pref_orientations);
                    int temp = Integer.parseInt(newValue.toString());
                    // Only 1 and 2 set an orientation at once. For 0 the current setting stays,
                    // and onSharedPreferenceChanged restarts the activity after the value is
                    // saved.
                    if (temp == 1) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (temp == 2) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    preference.setSummary(operations[temp]);
                } catch (Exception ex) {
                }
            } else if ("pref_delay_time".equals(key)) {
                try {
                    int temp = Integer.parseInt(newValue.toString());
                    Log.i("SettingsFragment", " newValue " + newValue.toString());
                    // This reads the value still in storage, because the new one is saved only
                    // after this method returns true.
                    int test = getDelayTime(getActivity());
                    Log.i("SettingsFragment", " newValue2 " + test);
                } catch (Exception ex) {
                }

            } else if ("pref_save_folder".equals(key)) {
                try {

                    // Choosing "other..." returns false, so the list keeps the old path. A chosen
                    // path is saved later by the picker callback.
                    if ("other...".equals(newValue.toString())) {
                        // let the user pick a save path
                        b = false;

                        final ListPreference prefSaveFolder = (ListPreference) preference;
                        // The option list is rebuilt here, so a folder added through the picker
                        // appears as an entry that setValue can select.
                        final String[] foloderOptions = getSaveFolderOptions(activity);
                        prefSaveFolder.setEntries(foloderOptions);
                        prefSaveFolder.setEntryValues(foloderOptions);
                        String folder = getSaveFolder(activity);

                        /// if get result of folder picker
                        PrefsDialogHelper.showPathPicker(activity, folder, false, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                // The picker's result is expected to be a path string; the cast
                                // fails if it is anything else.
                                savePath((String) result);
                            }

                            public void savePath(String newPath) {
                                // An empty or null path is ignored, so the previous folder remains
                                // in effect.
                                if (!TextUtils.isEmpty(newPath)) {

                                    // The path is saved only if the storage is available for
                                    // writing. Otherwise the old folder is restored and a warning
                                    // dialog is shown.
                                    if (FileUtil.isStorageAvailable(newPath, true)) {
                                        setSaveFolder(activity, newPath);
                                        prefSaveFolder.setSummary(newPath);
                                        prefSaveFolder.setValue(newPath);
                                    } else {
                                        /// restore the previous folder
                                        prefSaveFolder.setValue(folder);
                                        UiUtils.showInfoDialog(activity, R.string.WARNING_NO_READ_NOR_WRITE);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {

                                String selectedFolder = t.getMessage();

                                setSaveFolder(activity, selectedFolder);
                                prefSaveFolder.setSummary(selectedFolder);
                                prefSaveFolder.setValue(selectedFolder);
                            }

                        });
                    } else {
                        // Any listed path is accepted as is, and its text becomes the summary.
                        preference.setSummary(newValue.toString());
                    }
                } catch (Exception ex) {
                }


            } else if ("pref_youtube_folder".equals(key)) {
                try {
                    // Only the summary changes here; the returned true lets the new folder be
                    // saved.
                    preference.setSummary(newValue.toString());
                } catch (Exception ex) {
                }


            } else if ("pref_language".equals(key)) {

                Configuration configuration = new Configuration();

                String lang = newValue.toString();
                // "default" sets the device's current language. Any other value is passed straight
                // to LocaleHelper as a language code.
                if ("default".equals(lang)) {
                    // set default locale
                    LocaleHelper.setLocale(activity, Locale.getDefault().getLanguage());
                } else {
                    // set ourself locale
                    LocaleHelper.setLocale(activity, newValue.toString());
                }
            } else {
                // Keys not handled above are rejected, so their values are never saved through
                // this listener.
                b = false;
            }

            return b;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Activity activity = getActivity();
            final String key = preference.getKey();
            if (key.equals("pref_version")) {
                AppLogger.info("SettingsFragment", " pref_version " + latestVersion);
                // If the startup check has not returned yet, a new check is run, and the download
                // page opens only when an update exists.
                if (latestVersion == null) {
                    AppLogger.info("SettingsFragment", " CheckNewAppVersion ");
                    new VersionChecker(activity).checkVersion(new VersionChecker.VersionListener() {
                        @Override
                        public void onVersionChecked(VersionChecker.VersionInfo vInfo) {
                            if (vInfo.isUpdateAvailable()) {
                                vInfo.openDownloadPage();
                            }
                        }
                    }).execute();
                } else {
                    // With a cached result, the click opens the download page only when an update
                    // is available; otherwise it just logs.
                    if (latestVersion.isUpdateAvailable()) {
                        AppLogger.info("SettingsFragment", " hasNewVersion ");
                        latestVersion.openDownloadPage();
                    } else {
                        AppLogger.info("SettingsFragment", " lastest version ");
                    }
                }

            } else if (key.equals("pref_youtube_limited")) {
                PrefsDialogHelper.openUrl(activity, "https://support.example/posts/youtube-limited");
            } else if (key.equals("pref_recommend")) {
                // The recommend entry hands off to a share helper, with no state kept here.
                PrefsDialogHelper.shareApp(activity);
            } else if (key.equals("pref_privacy_policy")) {
                AppLogger.info("SettingsFragment", " test   " + getResources().getString(R.string.privacy_policy));
                Intent intent = new Intent();
                // Opens the privacy policy bundled in the app's assets, in the in-app web view,
                // titled with the privacy_policy string.
                intent.setClass(activity, HelpWebViewActivity.class);
                intent.putExtra("EXTRA_TITLE", getResources().getString(R.string.privacy_policy));
                intent.putExtra("EXTRA_URL", "file:///android_asset/privacy_policy.html");
                startActivity(intent);
            } else if (key.equals("pref_advertising")) {
                ((SettingActivity) activity).showAdvertising();
            }

            // Each click is reported as handled, including keys that match no branch.
            return true;
        }

        /**
         * If any pref change happen
         */
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
            // This runs after a value has been saved, so reads in this method see the new setting.
            // Unlike onPreferenceChange, it fires for every key in the file.
            Log.d("", " onSharedPreferenceChanged setLocale  " + key);
            final Activity activity = getActivity();
            // A language change asks before restarting. Restart launches the launcher activity,
            // finishes this one and ends the process with System.exit. Later dismisses the dialog,
            // and the new language takes effect only on a later start.
            if (key.equals("pref_language")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.msg_restart);
                builder.setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the restart button was clicked
                        dialog.dismiss();
                        Intent i = getActivity().getPackageManager()
                                .getLaunchIntentForPackage(getActivity().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        getActivity().finish();

                        System.exit(0);

                    }
                });

                builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the later button was clicked
                        dialog.dismiss();
                    }
                });

                builder.show();
            } else if (key.equals("pref_theme_color")) {
                // change color
                startActivity(activity.getIntent());
                // Relaunching this activity with its own intent re-runs onCreate, which reads the
                // new theme for the action bar and the category headers.
                activity.finish();
                // track pref change
                String valueColor = (SettingActivity.isIndigoTheme(activity) ? "blue" : "red");
                // Reports the newly saved theme as "blue" or "red", because the value is read
                // after it was saved.
                Analytics.sendEvent(
                        "SettingsFragment",
                        "theme",
                        valueColor);
            } else if (key.equals("pref_orientation")) {
                // change orientation
                startActivity(activity.getIntent());
                // Same restart as for the theme. The new orientation value is then reported as its
                // number, such as "1".
                activity.finish();
                // track pref change
                String valueOrientation = String.valueOf(SettingActivity.getOrientation(activity));
                Analytics.sendEvent(
                        "SettingsFragment",
                        "orientation",
                        valueOrientation);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Registration is tied to the visible period of the fragment, so changes made while it
            // is stopped trigger no restart or dialog.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onStop() {
            // Paired with the registration in onStart, so the listener is never left registered
            // after the fragment stops.
            super.onStop();
            // Unregister the listener
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // Adds nothing to the default view setup; padding is applied earlier in onCreateView.
            super.onViewCreated(view, savedInstanceState);
        }

    }

}
