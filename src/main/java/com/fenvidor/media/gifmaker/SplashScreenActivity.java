/*
 * Start-up screen that restores backed-up user prefs and then forwards to MainActivity. If
 * write-storage permission is already held, it first starts the shared cache and loads the sticker
 * and gifcon lists, and the forwarding delay depends on the cache result; without permission it
 * forwards after a zero delay and lets MainActivity ask for permission.
 */
package com.fenvidor.media.gifmaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fuck.Fuck;
import com.fenvidor.media.gifmaker.common.BackupHelper;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.PermissionUtils;

public class SplashScreenActivity extends Activity {
    private Handler handler;

    public SplashScreenActivity(){
        super();
        // The no-argument Handler binds to the looper of the thread building the activity, so the
        // delayed launch runs on that thread.
        this.handler = new Handler();
    }

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        Fuck.ModInfo(this);
        Log.d(TAG, " onCreate start ");
        super.onCreate(savedInstanceState);
        new Thread(new Runnable(){
            @Override
            public void run() {
            }
        });

        BackupHelper.restoreUserPrefs(this);
        boolean firstStart = PrefsDialogHelper.isInstalledForCurrentVersion(this);
        if(!firstStart){
        }

        boolean has = PermissionUtils.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(has){
            boolean sizeSet = GifApp.ensureCacheStarted(this);
            GifApp.loadStickerPaths(this);
            GifApp.listGifconFiles(this);

            AppLogger.debug(TAG, " permission granted! starte: " + sizeSet);
            // ensureCacheStarted returning false waits 500 ms and true waits 2000 ms.
            if(!sizeSet){
                launchMain(500);
            }else{
                launchMain(2000);
            }
        }else{
            // Even a zero delay is posted, so the launch runs only after onCreate returns.
            launchMain(0);
            AppLogger.debug(TAG, " permission denied!  ");
        }
        Log.i(TAG, " onCreate end ");
    }

    void launchMain(int delayMillis){
        // The launching intent is reused and only its target class is changed, so its data and
        // extras reach MainActivity.
        final Intent in = this.getIntent();
        in.setClass(SplashScreenActivity.this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK; it
        // clears the existing task, and the splash finishes after starting MainActivity, so back
        // does not return to it.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(in);
                finish();
            }
        }, delayMillis);
    }
}
