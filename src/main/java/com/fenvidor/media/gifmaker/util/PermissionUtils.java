/*
 * Wraps Android runtime-permission and overlay-permission checks for an Activity. Each method
 * returns true when nothing more is needed and false once a system request or dialog has been
 * started. The Activity must keep the request code and handle the answer itself: overlay results
 * come through onActivityResult, runtime grants through onRequestPermissionsResult. Below
 * Marshmallow every method returns true at once. The overlay check stores the neutral-button
 * choice in preferences under check_permission_overlay and reports dialog choices to a
 * SuccessCallback as short strings.
 */
package com.fenvidor.media.gifmaker.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.util.callback.SuccessCallback;

import java.util.ArrayList;

public class PermissionUtils {
    /**
     * 결과를 가져 오려면 ActivityOverride onActivityResult <br>
     * if (requestCode == requestCode && resultCode == RESULT_OK) { <br>
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkOverlayPermission(Activity activity, int requestCode, SuccessCallback<String> callback) {
        // The result reflects only the state at call time; the user's later choice reaches the
        // caller through the callback or onActivityResult, never through this value.
        boolean check = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity.getBaseContext())) {
            check = false;

            // Once the neutral button has stored this flag, later calls skip the dialog and report
            // "not_again" at once, while still returning false.
            if (!PrefsDialogHelper.isFlagSet(activity, "check_permission_overlay")) {
                AppLogger.info("PermissionUtils", " setOnClickListener Setting not permission");
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, R.style.MinDialogStyle);
                alertBuilder.setMessage(R.string.msg_request_permission);
                alertBuilder.setPositiveButton(R.string.allow
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // No callback fires on this path; the caller learns the outcome
                                // from onActivityResult with requestCode.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivityForResult(intent, requestCode);

                            }
                        }
                );


                alertBuilder.setNeutralButton(R.string.not_again
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The flag is stored before the callback runs, so a callback that
                                // calls this method again already sees it set.
                                PrefsDialogHelper.setFlag(activity, "check_permission_overlay");
                                callback.onSuccess("check_not_again");
                            }
                        }
                );


                alertBuilder.setNegativeButton(R.string.deny
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is not stored here, so the dialog appears again on the
                                // next call.
                                callback.onSuccess("deny");
                            }
                        }
                );
                alertBuilder.show();

            } else {
                callback.onSuccess("not_again");
            }


        }
        return check;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestPermissions(Activity activity, int requestCode, String... permissions) {

        boolean check = true;
        // Null or empty input counts as nothing to request.
        if (permissions == null || permissions.length == 0) {
            return true;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        ArrayList<String> listPermission = new ArrayList<>();

        // Only permissions not yet granted are requested; with CAMERA granted and RECORD_AUDIO
        // denied, only RECORD_AUDIO is sent and the method returns false.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                //사용승인이 허가되어 있지 않음
                listPermission.add(permission);
            }
        }
        // toArray fills the pre-sized array, so its length equals the number of missing
        // permissions; zero means nothing is requested and true is returned.
        String[] requestList = new String[listPermission.size()];
        requestList = listPermission.toArray(requestList);
        if (requestList.length > 0) {
            activity.requestPermissions(requestList, requestCode);
            check = false;
        }

        return check;
    }

    /**
     * Below Marshmallow there are no runtime grants, so true is returned without asking.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(Activity activity, String permission) {
        boolean check = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            check = false;
        }
        return check;
    }

    /**
     * 결과를 가져 오려면 ActivityOverride onRequestPermissionsResult
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestPermissionsWithRationale(Activity activity, String message, int requestCode, String... permissions) {
        // Null or empty input returns true without showing anything.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        boolean check = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The branch is chosen by permissions[0] alone, while the whole array is requested in
            // both branches; when permissions[0] is granted the method returns true.
            if (activity.checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_DENIED) {
                //사용자가 사용승인을 승낙을 하지 않은 경우
                if (!activity.shouldShowRequestPermissionRationale(permissions[0])) {
                    activity.requestPermissions(permissions, requestCode);
                    check = false;
                } else {
                    Log.d("PermissionUtils", "should show rational");
                    //사용승인이 거부된 적이 있는 경우 사용승인이 필요한 이유를 알려야함.
                    if (message == null) {
                        // A null message falls back to a built-in English text.
                        message = "A Permission Requesed \nTo use this App ";
                    }
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, R.style.MinDialogStyle);
                    alertBuilder.setIcon(android.R.drawable.stat_sys_warning);
                    alertBuilder.setTitle("Required Permission");
                    alertBuilder.setMessage(message);
                    alertBuilder.setPositiveButton(R.string.confirm
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request is sent only when the user confirms; the method
                                    // has already returned false by then.
                                    activity.requestPermissions(permissions, requestCode);
                                }
                            }
                    );
                    alertBuilder.show();
                    check = false;
                }

            }

        }
        return check;
    }

}
