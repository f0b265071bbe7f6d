/*
 * Drives SettingActivity and its SettingsFragment under Robolectric: theme, save folder, language,
 * ads, version check and privacy page. A local HTTP server on the loopback address answers the
 * version request. Its address goes into the default shared preferences under "server_url" before
 * each test, and tearDown stops it and restores the default locale. Tests call the fragment's
 * change and click handlers directly, then run the main looper so that posted dialogs, restarts
 * and summaries appear before the checks.
 */
package com.fenvidor.media.gifmaker.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.util.LocaleHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Captured when the test is built, so tearDown can put it back if a test changes the default
     * locale.
     */
    private final Locale defaultLocale = Locale.getDefault();
    private HttpServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when "server_url" is stored.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/version.txt", exchange -> {
            // Each request to this path gets the text "9.9" and a newline with status 200, the
            // body the version preference is checked against.
            byte[] body = "9.9\n".getBytes("utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes the URL synchronously, so it is stored before any activity starts.
        prefs.edit().putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
        Locale.setDefault(defaultLocale);
    }

    private SettingActivity launch() {
        // Creates, starts and resumes the activity, then runs the work it posted to the main
        // looper.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private SettingActivity.SettingsFragment fragment(SettingActivity activity) {
        // The settings fragment sits in the activity's content view.
        return (SettingActivity.SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void redThemeIsStoredAndTheScreenComesBackRed() {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        // another screen (e.g. the privacy page) was opened over Settings and closed
        c.pause().stop().restart().resume();
        SettingActivity activity = c.get();
        assertEquals(activity.getColor(R.color.md_indigo_500), activity.themeColor);

        ((ListPreference) fragment(activity).findPreference("pref_theme_color")).setValue("1");

        assertEquals("1", prefs.getString("pref_theme_color", null));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), restart.getComponent().getClassName());
        // A fresh launch reads the stored choice and takes on red.
        assertEquals(activity.getColor(R.color.md_red_500), launch().themeColor);
    }

    @Test
    public void otherFolderIsPickedAndSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // GifApp settles the save folder on a thread of its own at start: let it finish first
        for (int i = 0; i < 200 && PrefsDialogHelper.getDefaultDir(RuntimeEnvironment.getApplication()) == null; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        SettingActivity activity = launch();
        ListPreference folder = (ListPreference) fragment(activity).findPreference("pref_save_folder");
        String picked = new File(Environment.getExternalStorageDirectory(), "Picked").getAbsolutePath();

        // ListPreference.setValue does not call the change listener, so the fragment's handler is
        // called first, and the value is stored only if the handler accepts it.
        if (fragment(activity).onPreferenceChange(folder, "other...")) {
            folder.setValue("other...");
        }
        // Choosing "other..." opens a folder picker dialog; a path is typed into it and confirmed.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) picker.findViewById(R.id.select_path)).setText(picked);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both the stored setting and the list's summary show the picked path.
        assertEquals(picked, SettingActivity.getSaveFolder(activity));
        assertEquals(picked, folder.getSummary());
    }

    @Test
    public void languageIsAppliedAndARestartOffered() {
        SettingActivity activity = launch();
        // A stand-alone preference with the right key, used only to reach the fragment's language
        // handling.
        ListPreference language = new ListPreference(activity);
        language.setKey("pref_language");

        assertTrue(fragment(activity).onPreferenceChange(language, "ko"));
        // The preference is not attached to the screen, so the value is written to the preferences
        // by hand.
        prefs.edit().putString("pref_language", "ko").commit();

        assertEquals("ko", LocaleHelper.getLanguage(activity));
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog with the restart message must be the latest one shown.
        assertEquals(activity.getString(R.string.msg_restart), shadowOf(restart).getMessage().toString());
    }

    @Test
    public void removingAdsStartsAPurchaseThatStaysUnpaid() {
        SettingActivity activity = launch();
        Preference advertising = fragment(activity).findPreference("pref_advertising");
        assertNotNull(advertising);

        fragment(activity).onPreferenceClick(advertising);
        // Confirms the dialog the click opened, then runs the looper so the purchase flow can post
        // its results.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(GifApp.getStickersReady());
        // A second launch still lists the ads entry.
        assertNotNull(fragment(launch()).findPreference("pref_advertising"));
    }

    @Test
    public void versionAsksTheServerAndShowsTheUpdate() throws Exception {
        SettingActivity activity = launch();
        Preference version = fragment(activity).findPreference("pref_version");
        // Polls every 50 ms for up to 100 rounds (about 5 s), running the looper each time, until
        // the summary starts with "Please".
        for (int i = 0; i < 100 && !String.valueOf(version.getSummary()).startsWith("Please"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server's version leads to this exact summary text.
        assertEquals("Please, update to the new virsion ", version.getSummary());
    }

    @Test
    public void privacyPolicyOpensTheAssetPage() {
        SettingActivity activity = launch();
        fragment(activity).onPreferenceClick(fragment(activity).findPreference("pref_privacy_policy"));
        // The intent the click started is handed to a new HelpWebViewActivity.
        Intent page = shadowOf(activity).getNextStartedActivity();

        HelpWebViewActivity help = Robolectric.buildActivity(HelpWebViewActivity.class, page).setup().get();

        assertEquals(activity.getString(R.string.privacy_policy), help.getTitle().toString());
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf(findWebView(help)).getLastLoadedUrl());
    }

    /**
     * Takes the first child of the content view as the WebView.
     */
    private static WebView findWebView(HelpWebViewActivity help) {
        android.view.ViewGroup content = help.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }
}
