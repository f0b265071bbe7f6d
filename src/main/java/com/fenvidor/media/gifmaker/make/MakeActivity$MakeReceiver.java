/*
 * Broadcast receiver that turns make broadcasts into row updates on the activity's MakeAdapter.
 * Intents without the make action are dropped, and the int "type" extra picks the case. Types 0
 * (progress), 6 (new row), 1 (finished result) and 9 (error) find a row by the "url" extra. Type 8
 * starts MakeService again, with type 7, or with type 6 plus the bundle when the activity's own
 * intent carries an "extra" bundle.
 */
package com.fenvidor.media.gifmaker.make;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvidor.media.gifmaker.R;

import java.util.Locale;

public class MakeActivity$MakeReceiver extends BroadcastReceiver{

    final MakeActivity activity;

    public MakeActivity$MakeReceiver(MakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();

        if (!action.equals("com.fenvidor.media.gifmaker.Make_Action"))
            return;

        int time = 0;

        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case 0: {
                    String gifPath = intent.getStringExtra("url");
                    int progress = intent.getIntExtra("process_progress", 0);
                    // "extra_time" is in milliseconds, since formatTime divides by 1000. A
                    // positive value shows a remaining-time message, progress 0 shows the
                    // first-creating message, and any other case passes null so the adapter picks
                    // its own text.
                    time = (int) intent.getLongExtra("extra_time", 0);
                    String ms = null;
                    if (time > 0) {
                        String s = formatTime(activity, time);
                        ms = activity.getString(R.string.msg_remaining, s);
                    } else if (progress == 0) {
                        ms = activity.getString(R.string.msg_first_creating);
                    }
                    activity.adapter.updateProgress(gifPath, progress, ms);
                }
                break;
            case 6: {
                    String gifPath = intent.getStringExtra("url");
                    String workPath = intent.getStringExtra("workPath");
                    String resultUri = intent.getStringExtra("resultUri");
                    intent.getBooleanExtra("is_paused", false);
                    // An empty url adds nothing, and the adapter ignores a url it already holds.
                    if (!TextUtils.isEmpty(gifPath))
                        activity.adapter.addItem(gifPath, workPath, resultUri);
                }
                break;
            case 1: {
                    String gifPath = intent.getStringExtra("url");
                    String resultUri = intent.getStringExtra("resultUri");

                    // Both the url and the result uri must be non-empty, so a blank result never
                    // marks a row as done.
                    if (!TextUtils.isEmpty(gifPath) && !TextUtils.isEmpty(resultUri)) {
                        activity.adapter.updateResult(gifPath, resultUri);
                    }
                }
                break;
        case 9: {
                String gifPath = intent.getStringExtra("url");
                String errorInfo = intent.getStringExtra("error_info");
                if ( null == errorInfo){
                    errorInfo = activity.getString(R.string.error);
                }
                // Progress -1 makes the adapter store "error" as the row's result, so the row
                // switches to its failed state and shows this text.
                activity.adapter.updateProgress(gifPath, -1, errorInfo);
            }
            break;
            case 8: {
                    // The bundle comes from the activity's launching intent, not from the
                    // broadcast.
                    Bundle extra = activity.getIntent().getBundleExtra("extra");
                    if (extra == null) {
                        Intent i = new Intent("com.fenvidor.media.gifmaker.make.IMakeService");
                        i.setClass(activity, MakeService.class);
                        i.putExtra("type", 7);
                        activity.startService(i);
                    } else {
                        Intent i = new Intent("com.fenvidor.media.gifmaker.make.IMakeService");
                        i.setClass(activity, MakeService.class);
                        i.putExtra("url", extra.getString("gifPath"));
                        i.putExtra("extra_bundle", extra);
                        i.putExtra("type", 6);
                        activity.startService(i);
                    }
                }
                break;
        }
    }

    /**
     * Example: 3725000 ms becomes 3725 s, which gives hour 1, min 2, sec 5 and "01:02:05". Under
     * an hour the hours are dropped, so 125000 ms gives "02:05".
     */
    private String formatTime(Context context, int time) {
        String shown;
        time /= 1000;
        int hour = time / 3600;
        int min = (time - hour * 3600) / 60;
        int sec = time - (hour * 3600 + min * 60);
        if (hour == 0) {
            shown = String.format(Locale.getDefault(), "%02d:%02d", min, sec);
        } else {
            shown = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
        }

        return shown;
    }

}
