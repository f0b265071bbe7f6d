/*
 * Small stateless UI helpers: HTML parsing that picks the fromHtml overload for the API level, a
 * one-button information dialog, an orientation check, and a lookup of whether a given service
 * class is among the running services.
 */
package com.fenvidor.media.gifmaker.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.fenvidor.media.gifmaker.R;

import java.util.List;

public class UiUtils {
    private static final String TAG = UiUtils.class.getSimpleName();

    // Html.fromHtml, with the legacy mode flag on N and later
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(final String source)
    {
        Spanned resultSpan;
        // The legacy flag gives the same block spacing as the old single-argument call, so text
        // renders alike on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resultSpan =  Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            resultSpan =  Html.fromHtml(source);
        }
        return resultSpan;
    }

    public static void showInfoDialog(Context context, int messageId){
        // The context must be able to host a dialog window, such as an Activity.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertBuilder.setTitle(R.string.info);
        alertBuilder.setMessage(messageId);
        alertBuilder.setPositiveButton(R.string.confirm
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        alertBuilder.show();
    }

    public static boolean isLandscape(Context context) {
        // Reads the current configuration, so the answer follows the latest rotation; any
        // orientation other than landscape yields false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isServiceRunning(Context context, final Class<?> serviceClass) {
        // Null inputs, or no ActivityManager, report false instead of throwing.
        if ((context == null) || (serviceClass == null)) {
            return false;
        }
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> runningServices =
                manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices != null) {
            for (ActivityManager.RunningServiceInfo service : runningServices) {
                // Matches on the fully qualified name, so a same-named service class in another
                // package does not match.
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

}
