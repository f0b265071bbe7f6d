/*
 * Collects static helpers that build the app's AlertDialogs and read or write values in the
 * default SharedPreferences. Dialog methods inflate a layout and wire button listeners. These
 * listeners write preferences, change files or media database rows, and either report back through
 * SuccessCallback or ResultCallback objects or finish the calling Activity. The rating prompt is
 * driven by the app_count counter, the advertising dialog by the gender and age values, and the
 * rename field by an input filter built here. The folder picker keeps its current directory in the
 * ListView tag and refills its adapter through populateFileList on every tap.
 */
package com.fenvidor.media.gifmaker.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.setting.HelpWebViewActivity;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.UiUtils;
import com.fenvidor.media.gifmaker.util.billing.BillingHelper;
import com.fenvidor.media.gifmaker.util.callback.ResultCallback;
import com.fenvidor.media.gifmaker.util.callback.SuccessCallback;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so no instance is needed; the only shared state is the default
 * SharedPreferences file plus the log tag.
 */
public class PrefsDialogHelper {
    // 日志TAG
    private static String TAG = PrefsDialogHelper.class.getSimpleName();

    /**
     * Returns the int stored under "version_code", or 0 when saveVersionCode has never run.
     */
    public static int getVersionCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("version_code", 0);
    }

    /**
     * Looks up a key built from the position, e.g. position 3 reads "album_info_3"; returns null
     * when nothing was stored for that position.
     */
    public static String getAlbumInfo(Activity activity, int position) {
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("album_info_" + position, null);
    }

    /**
     * Uses app_count as a call counter. A negative value means the user already answered, and the
     * activity just finishes. Below 10 the counter is incremented. At 10 or more the rating prompt
     * is shown. From a fresh start (0) the first ten calls only count, and the eleventh shows the
     * dialog. Every path ends by finishing the activity, either at once or when a button is
     * pressed.
     */
    public static void showRatingDialog(final Activity activity) {
        int count = getAppCount(activity);
        if (count < 0) { // 已确认, 不处理
            activity.finish();
        } else if (count < 10) { // 次数小于10, 保存后返回
            saveAppCount(activity, count + 1);
            activity.finish();
        } else { // 询问是否去评分
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because the AlertDialog becomes the view's container
            // through setView.
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_layout, null);
            final TextView textView = (TextView) viewGroup.findViewById(R.id.dialog_message);
            textView.setText(R.string.msg_rating);
            new AlertDialog.Builder(activity).setView(viewGroup)
                    .setPositiveButton(R.string.rating, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Storing -1 makes every later call take the first branch, so the
                            // prompt does not appear again.
                            saveAppCount(activity, -1); // 已确认, 不再处理
                            Uri uri = Uri.parse(activity.getString(R.string.url_market));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // A device with no handler for the market URI throws
                            // ActivityNotFoundException; it is only logged, so the activity still
                            // finishes below.
                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                AppLogger.info(TAG, "market link not handled");
                            }
                            activity.finish();
                        }
                    }).setNeutralButton(R.string.not_again,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            saveAppCount(activity, -1); // 已确认, 不再处理
                            activity.finish();
                        }
                    }).setNegativeButton(R.string.later,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            // Halving the current count delays the next prompt. At count 10 the
                            // value 5 is stored, so five more calls raise it back to 10 and the
                            // sixth call asks again. count is never reassigned, which lets the
                            // anonymous listener read it.
                            saveAppCount(activity, count/2); // 下次还询问
                            activity.finish();
                        }
                    }).show();
        }
    }

    /**
     * Shows a rename dialog whose text field holds the file name without its extension. On
     * confirm, the file on disk and its media row are renamed together, and success receives the
     * new absolute path, or null when either step failed. Cancel only dismisses, so success is not
     * called in that case.
     */
    public static void showRenameDialog(final Activity activity, final Uri photoUri,
                                 final String oldFilePath, final SuccessCallback<String> success) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_rename, null);
        final TextView textView = (TextView) viewGroup.findViewById(R.id.dialog_message);
        // 隐藏说明文字
        textView.setVisibility(View.GONE);

        // 原文件名, 文件扩展名
        String oldFileName = new File(oldFilePath).getName();
        // Splits at the last dot, e.g. "clip.gif" gives oldName "clip" and fileExt ".gif". A name
        // with no dot keeps the whole name and an empty extension, and ".hidden" gives an empty
        // oldName with extension ".hidden".
        int idx = oldFileName.lastIndexOf(".");
        String oldName = oldFileName;
        String fileExt = "";
        if (idx != -1) {
            oldName = oldFileName.substring(0, idx);
            fileExt = oldFileName.substring(idx);
        }
        // Copied into a final local so the anonymous click listener can capture it.
        final String finalFileExt = fileExt;

        // 设置EditText控件
        final EditText editText = new EditText(activity);
        // The field then gets the file-name filter, which rejects insertions containing forbidden
        // characters, and its whole text is selected so typing replaces the base name at once; the
        // extension is not in the field and is re-added by renameFile.
        editText.setText(oldName);
        // 设置文件名过滤器
        editText.setFilters(new InputFilter[]{createFileNameFilter(activity)});
        // 选中全部内容
        editText.setSelection(0, oldName.length());
        viewGroup.addView(editText);

        // 设置Dialog params
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.rename));
        builder.setView(viewGroup);
        builder.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The entered name is passed on as typed; the extension is appended later inside
                // renameFile.
                String modifyName = editText.getText().toString();
                ContentResolver contentResolver = activity.getContentResolver();

                // 文件重命名
                String newFilePath = renameFile(contentResolver, photoUri,
                        oldFilePath, modifyName, finalFileExt);
                // Called even when renameFile returned null, so the callback receives null for
                // every failed rename.
                success.onSuccess(newFilePath); // 回调
            }

            // 重命名
            private String renameFile(ContentResolver cr, Uri dbUri, String oldFilePath,
                                      String newName, String fileExt)
            {
                // Stays null unless both the file rename and the media database update succeed.
                String newFilePath = null;
                // Both old and new File objects are built in the same parent directory, so the
                // rename never moves the file to another folder.
                File oldFile = new File(oldFilePath);
                String oldParent = oldFile.getParent(); // 获得父类目录

                // 判断是否重名
                File existFile = new File(oldParent, newName + fileExt);
                // The check also matches the file being renamed when the name is left unchanged,
                // so keeping the same name still goes through generateUniqueName.
                if (existFile.exists()) { // 已存在同名文件!!
                    // The returned base name replaces the typed one; the extension is appended
                    // separately below.
                    newName = FileUtil.generateUniqueName(oldParent, newName, fileExt);
                }

                // 生成新文件名
                String newFileName = newName + fileExt;
                File newFile = new File(oldParent, newFileName);

                // rename
                if (oldFile.renameTo(newFile)) {
                    // update db content
                    ContentValues values = new ContentValues(3);
                    // The media row gets the new title (base name), display name (name with
                    // extension) and absolute data path, so it points at the moved file.
                    values.put(MediaStore.Audio.Media.TITLE, newName);
                    values.put(MediaStore.Audio.Media.DISPLAY_NAME, newFileName);
                    values.put(MediaStore.Audio.Media.DATA, newFile.getAbsolutePath());
                    // update returns the number of rows changed; 0 means dbUri matched no row.
                    int result = cr.update(dbUri, values, null, null);
                    // restore old file name, on update failed
                    if (result < 1) {
                        // Moves the file back so the disk and the database agree again;
                        // newFilePath stays null and the caller sees a failure.
                        newFile.renameTo(oldFile);
                    } else { // rename success !!
                        newFilePath = newFile.getAbsolutePath();
                    }
                }
                // null here also covers a failed renameTo, which leaves both the file and the
                // database untouched.
                return newFilePath;
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows a dialog with two radio groups whose choices are saved to the "gender" and "age"
     * preferences as soon as they change, plus a button that asks billingHelper for its status.
     * The view is inflated and the dialog built with a Holo Light themed wrapper instead of the
     * activity's own theme.
     */
    public static void showAdvertisingDialog(final Activity activity, final BillingHelper billingHelper) {
        if (activity == null) {
            return;
        }
        // Both the inflater and the AlertDialog.Builder use this wrapper, so the radio buttons and
        // the dialog frame share one theme.
        Context context = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_advertising, null);

        // 性別選択
        RadioGroup radioGroup1 = (RadioGroup) viewGroup.findViewById(R.id.radio_gender);
        // 年齢選択
        RadioGroup radioGroup2 = (RadioGroup) viewGroup.findViewById(R.id.radio_age);
        // initialize
        int gender = getGender(activity);
        // A stored 0, or any value other than 1 and 2, leaves the gender group with nothing
        // checked; radio_n is never pre-selected.
        if (gender == 1) { // male
            radioGroup1.check(R.id.radio_m);
        } else if (gender == 2) { // female
            radioGroup1.check(R.id.radio_f);
        }
        // getAge defaults to -1, so before any choice no age button is checked; a stored 0 also
        // leaves the group unchecked.
        int age = getAge(activity);
        if (age == 1) { // ~10
            radioGroup2.check(R.id.radio_10);
        } else if (age == 2) { // ~20
            radioGroup2.check(R.id.radio_20);
        } else if (age == 3) { // ~30
            radioGroup2.check(R.id.radio_30);
        } else if (age == 4) { // ~40
            radioGroup2.check(R.id.radio_40);
        } else if (age == 5) { // ~50
            radioGroup2.check(R.id.radio_50);
        }

        // The listeners are attached after the initial check calls, so restoring the stored
        // selection does not write it back to preferences.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Logs the raw view id of the checked button.
                AppLogger.info(TAG, " adver  %d onCheckedChanged  ", checkedId);
                // Maps button ids to stored codes: radio_n 0, radio_m 1, radio_f 2; any other id
                // saves nothing.
                if (checkedId == R.id.radio_n) {
                    saveGender(activity, 0);
                } else if (checkedId == R.id.radio_m) {
                    saveGender(activity, 1);
                } else if (checkedId == R.id.radio_f) {
                    saveGender(activity, 2);
                }
            }
        });

        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Age codes are radio_no 0, then radio_10 through radio_50 as 1 through 5,
                // matching the branches that restore the selection above.
                if (checkedId == R.id.radio_no) {
                    saveAge(activity, 0);
                } else if (checkedId == R.id.radio_10) {
                    saveAge(activity, 1);
                } else if (checkedId == R.id.radio_20) {
                    saveAge(activity, 2);
                } else if (checkedId == R.id.radio_30) {
                    saveAge(activity, 3);
                } else if (checkedId == R.id.radio_40) {
                    saveAge(activity, 4);
                } else if (checkedId == R.id.radio_50) {
                    saveAge(activity, 5);
                }
            }
        });

        // set dialog params
        new AlertDialog.Builder(context).setTitle(R.string.advertising).setView(viewGroup).setPositiveButton(R.string.remove_ad,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Without a billing helper the user only sees the WARNING_INVALID toast.
                        if (billingHelper != null) {
                            billingHelper.requestStatus(activity);
                        } else {
                            Toast.makeText(activity, R.string.WARNING_INVALID, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shows a folder browser starting at initPath. The ListView tag stores the directory currently
     * listed and pathView displays it. Each tap moves to the parent or a child and refills the
     * same adapter. Confirm passes the displayed path to resultCb.onSuccess. Cancel calls
     * onFailure with an Exception whose message is initPath, so the caller can restore the
     * starting value.
     */
    public static void showPathPicker(final Activity activity, final String initPath,
                                      final boolean showHideFolder,
                                      final ResultCallback<String> resultCb) {
        File initFile = new File(initPath);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_path_list, null);
        final TextView pathView = (TextView) view.findViewById(R.id.select_path);
        final ListView listView = (ListView) view.findViewById(R.id.path_list);

        // 设置初始目录
        pathView.setText(initFile.getAbsolutePath());
        // The tag is the single record of the current directory; the click listener reads it to
        // build the next path.
        listView.setTag(initFile.getAbsolutePath());

        // 列表Adapter
        final List<String> fileList = new ArrayList<String>(8);
        // The adapter is backed by fileList; populateFileList changes it only through
        // adapter.clear and adapter.add.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, fileList);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Fill list
        populateFileList(activity, adapter, initFile, showHideFolder);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The list is fixed at two thirds of the screen height, e.g. a 1920-pixel display gives
        // 1280, so its height stays the same whatever the number of entries.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 设置ListView高度
        params.height = dm.heightPixels * 2 /3;
        listView.setLayoutParams(params);
        listView.requestLayout();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selFileName = (String) adapter.getItem(position);
                String selFilePath = null;
                String lastSelPath = listView.getTag().toString();
                // ".." moves up one level; at the filesystem root getParent returns null and the
                // picker stays where it is.
                if ("..".equals(selFileName)) {
                    selFilePath = new File(lastSelPath).getParent();
                    if (selFilePath == null) {
                        selFilePath = lastSelPath; // 当前目录文件路径
                    }
                } else { // 重新设置为当前目录
                    // Any other entry is treated as a child of the current directory, e.g. tag
                    // "/storage/x" and entry "gif" give "/storage/x/gif". At the storage root, the
                    // listed names are joined to the root path the same way.
                    selFilePath = listView.getTag().toString() + File.separator + selFileName;
                }

                // 填充列表
                File file = new File(selFilePath);
                // The returned list of subfolder names is not needed here because the adapter is
                // refilled in place.
                populateFileList(activity, adapter, file, showHideFolder);
                // 设置
                listView.setTag(selFilePath);
                // Tag and label are set after the refill, so both name the directory now being
                // listed.
                pathView.setText(selFilePath);
            }
        });

        // 设置弹出框
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.save_folder));
        builder.setView(view);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reads the label rather than the tag; both hold the same path after every tap.
                String path = pathView.getText().toString();
                resultCb.onSuccess(path); // 保存路径
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The exception only carries initPath as its message, letting the callback fall
                // back to the original folder.
                Exception e = new Exception(initPath);
                resultCb.onFailure(e); // 原始值返回
            }
        });
        builder.create().show();
    }

    /**
     * Stores the value with commit, which writes synchronously before returning.
     */
    public static void saveVersionCode(Context context, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version_code", value);
        editor.commit();
    }

    /**
     * Asks before deleting targetPath. On confirm, the media row at mediaUri is deleted first when
     * a URI is given, and then the file. onFailure(null) is reported if the row delete removes
     * nothing or an existing file cannot be deleted; otherwise onSuccess("") is reported. A
     * missing file counts as success.
     */
    public static void showDeleteDialog(final Context context, final Uri mediaUri, final String targetPath,
                                 final boolean editorOnly, final ResultCallback<String> resultCallback) {
        final File file = new File(targetPath);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_layout, null);
        TextView activityTitle = (TextView) viewGroup.findViewById(R.id.dialog_message);
        // The prompt text is built in code, e.g. "Delete clip.gif?", not taken from string
        // resources.
        activityTitle.setText("Delete " + file.getName() + "?");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(viewGroup);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContentResolver cr = context.getContentResolver();
                int result = 0;
                if (mediaUri != null) {
                    // delete returns the number of rows removed; without a URI result stays 0, and
                    // the next test skips the database check.
                    result = cr.delete(mediaUri, null, null);
                }
                if ((mediaUri != null) && (result < 1)) {
                    // db delete failed, return failure
                    resultCallback.onFailure(null);
                } else if (file != null && file.exists() && !file.delete()) {
                    // Reached only when the file exists and File.delete returns false.
                    resultCallback.onFailure(null);
                } else {
                    resultCallback.onSuccess("");
                }
            }
        });
        // editorOnly adds a third button that reports the same onSuccess("") as a real delete
        // while leaving both the row and the file in place, so the callback cannot tell the two
        // apart by its argument.
        if (editorOnly) {
            builder.setNeutralButton(R.string.edit_only, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    resultCallback.onSuccess(""); // 编辑画面用
                }
            });
        }
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows a message with an optional positive button labelled by the string resource
     * positiveStr; without a listener only the cancel button appears. The wrapper dismisses the
     * dialog before forwarding the click, so the listener sees a dialog that is already dismissed.
     */
    public static void showMessageDialog(final Context context, final Spanned message, final int positiveStr,
                                  final DialogInterface.OnClickListener listener) {
        // 设置Dialog页面
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_layout, null);
        TextView messageView = (TextView) viewGroup.findViewById(R.id.dialog_message);
        messageView.setText(message);

        // 初始化Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(viewGroup);

        // Buttons
        if (listener != null) {
            builder.setPositiveButton(positiveStr,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            listener.onClick(dialog, which);
                        }
                    });
        }
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Shows an informational dialog, optionally only until the user opts out. With a key, a true
     * value stored under it suppresses the dialog, and the "not again" button sets that value.
     * With a null key the dialog appears on every call and has no such button. title and
     * imageResId are used only when greater than 0, so 0 means none.
     */
    public static void showOneTimeDialog(final Context context, final String key,
                                  int title, int message, int imageResId) {
        if (key == null) {
            // 无key表示每次都显示
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.getBoolean(key, false)) {
                return; // 只显示一次, 不再显示
            }
        }

        // 设置Dialog页面
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_layout, null);
        TextView activityTitle = (TextView) viewGroup.findViewById(R.id.dialog_message);
        // message is a string resource id; its text is parsed as HTML by UiUtils.fromHtml before
        // display.
        activityTitle.setText(UiUtils.fromHtml(context.getString(message)));
        if (imageResId > 0) {
            // The image view is shown only when a resource is given; otherwise it keeps the
            // visibility set in the layout.
            ImageView imageView = (ImageView) viewGroup.findViewById(R.id.dialog_image);
            imageView.setImageResource(imageResId);
            imageView.setVisibility(View.VISIBLE);
        }

        // 初始化Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title > 0) {
            builder.setTitle(title);
        }
        builder.setView(viewGroup);

        // Buttons
        if (key != null) {
            builder.setPositiveButton(R.string.not_again,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            // 保存状态
                            SharedPreferences preferences = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(key, true);
                            // commit writes synchronously, so the next call to this method already
                            // sees the flag and returns early.
                            editor.commit();
                        }
                    });
        }
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Shows a text dialog; title and text are each applied only when non-null. With a listener, a
     * positive button labelled with the title string forwards clicks after dismissing, and the
     * negative button reads cancel. Without a listener, the single button reads confirm and only
     * closes.
     */
    public static void showSimpleDialog(final Context context, String title, String text,
                                        final DialogInterface.OnClickListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_layout, null);
        TextView textView = (TextView) viewGroup.findViewById(R.id.dialog_message);
        // 设置内容文字
        if (text != null) {
            textView.setText(text);
        }
        // 设置标题,buttons
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if (title != null) {
            dialogBuilder.setTitle(title);
        }
        dialogBuilder.setView(viewGroup);
        if (listener != null) {
            dialogBuilder.setPositiveButton(title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listener.onClick(dialog, which);
                }
            });
        }
        dialogBuilder.setNegativeButton(listener != null ? R.string.cancel : R.string.confirm,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Returns the boolean stored under key, false when it was never set.
     */
    public static boolean isFlagSet(Context activity, String key) {
        if ((activity != null) || (key != null)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            return preferences.getBoolean(key, false);
        }
        return false;
    }

    /**
     * When nothing is stored, the default color comes from parsing the hex literal with
     * Color.parseColor.
     */
    public static int getDecoTextColor(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("deco_text_color", Color.parseColor("#822111"));
    }

    /**
     * Returns the int stored under "safely_size", 0 when absent.
     */
    public static int getSafelySize(Context activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("safely_size", 0);
    }


    /**
     * Refills adapter with the entries for fileDir and returns only the sorted subdirectory names
     * it found. A null or missing directory leaves the adapter empty. At the storage parent
     * directory the list holds just the storage directory name and, when set, the custom directory
     * name. Anywhere else it starts with ".." followed by subdirectories.
     */
    private static List<String> populateFileList(Activity activity,
                                                 ArrayAdapter<String> adapter,
                                                 File fileDir, boolean listHidden) {
        List<String> fileList = new ArrayList<String>();
        // Clearing first means a missing or empty listing never shows the previous directory's
        // entries.
        adapter.clear();
        if (fileDir == null || !fileDir.exists()) {
            // notifyDataSetChanged makes the ListView redraw after the clear even though nothing
            // is added.
            adapter.notifyDataSetChanged();
            return fileList; // 返回空列表
        }
        // 获得下级目录
        File[] files = fileDir.listFiles();
        // 应用文件根路径
        String root = FileUtil.getStorageParentDir().getAbsolutePath();
        // Compared as absolute path strings, so only an exact match with the storage parent path
        // selects the root listing.
        String pathName = fileDir.getAbsolutePath();
        // 判断是否为根目录
        if (pathName.equals(root)) {
            // Only the name is added; tapping it joins that name to the root path to form the next
            // directory.
            adapter.add(FileUtil.getStorageDir().getName());
            String customFileDir = GifApp.getCustomDir();
            if (customFileDir != null) {
                File file = new File(customFileDir);
                // Likewise only the custom directory's last name component is listed, so tapping
                // it opens the root path plus that name.
                adapter.add(file.getName());
            }
        } else { // 不是根目录, 添加 .. 到列表首行
            adapter.add("..");

            // 装入所有子目录
            if (files != null) {
                // listFiles returns null when the directory cannot be read, in which case only
                // ".." is shown.
                for (File f : files) {
                    // Plain files are skipped in both branches; only directories are listed, and
                    // hidden ones only when listHidden is true.
                    if (listHidden) { // 显示隐藏目录
                        if (f.isDirectory()) {
                            fileList.add(f.getName());
                        }
                    } else { // 不显示隐藏目录
                        if (f.isDirectory() && !f.isHidden()) {
                            fileList.add(f.getName());
                        }
                    }
                }

                // sort files
                Collections.sort(fileList, new Comparator() {
                    // Orders names ignoring case, e.g. "apple" sorts before "Banana", although a
                    // case-sensitive compare would put "Banana" first.
                    public int compareNames(String s1, String s2) {
                        return s1.compareToIgnoreCase(s2);
                    }

                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareNames((String) arg0, (String) arg1);
                    }
                });

                // 装入Adapter
                for (String fn : fileList) {
                    // Subfolders are added after "..", so ".." stays at the top of the list.
                    adapter.add(fn);
                }
            }
        }
        adapter.notifyDataSetChanged();
        return fileList;
    }

    /**
     * Stores the value with commit, writing synchronously.
     */
    public static void saveSafelySize(Context activity, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("safely_size", value);
        editor.commit();
    }

    /**
     * Returns commit's result, true when the value was written to storage.
     */
    public static boolean saveDecoTextColor(Activity activity, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("deco_text_color", value);
        return editor.commit();
    }

    /**
     * A null path is refused with false and the stored value is left unchanged.
     */
    public static boolean saveDecoFontPath(Activity activity, String value) {
        if (value == null) {
            return false;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("deco_font_path", value);
        return editor.commit();
    }

    /**
     * Stores true under key and returns commit's result; this class has no method that clears a
     * flag.
     */
    public static boolean setFlag(Context activity, String key) {
        if ((activity != null) || (key != null)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, true);
            return editor.commit();
        }
        return false;
    }

    /**
     * When nothing is stored, the default stroke color is parsed from the hex literal.
     */
    public static int getDecoStrokeColor(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("deco_stroke_color", Color.parseColor("#ffffff"));
    }

    /**
     * null means no default folder has been saved yet.
     */
    public static String getDefaultDir(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("default_dir", null);
    }

    /**
     * Gender codes as written by the advertising dialog: 0, 1 or 2.
     */
    public static void saveGender(Context activity, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("gender", value);
        editor.commit();
    }

    public static void saveDefaultDir(Context context, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("default_dir", value);
        editor.commit();
    }

    public static boolean saveDecoStrokeColor(Activity activity, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("deco_stroke_color", value);
        return editor.commit();
    }

    public static String getDecoFontPath(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("deco_font_path", null);
    }

    /**
     * Shared counter for showRatingDialog: -1 marks an answered prompt, other values count calls.
     */
    public static void saveAppCount(Activity activity, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("app_count", value);
        editor.commit();
    }

    /**
     * Age codes 0 to 5 as written by the advertising dialog.
     */
    public static void saveAge(Context activity, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("age", value);
        editor.commit();
    }

    /**
     * Keeps recent texts in one tab-joined string with the newest value prepended. When the stored
     * string splits into more than 30 parts, everything from its last tab onward is cut before the
     * new value is added. A value that itself contains a tab is read back by getLastTexts as
     * separate entries.
     */
    public static void addLastText(Context activity, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String values = preferences.getString("last_texts", "");
        String [] vals = values.split("\t");
        if (vals != null && vals.length > 30) { // 最大30行字符保持
            int idx = values.lastIndexOf("\t");
            if (idx > 0) {
                values = values.substring(0, idx); // 删除最末尾行
            }
        }

        values = value + "\t" + values; // 新字符放在行首
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_texts", values);
        editor.commit();
    }

    /**
     * Returns the "cache_used" flag, false when absent.
     */
    public static boolean isCacheUsed(Context activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cache_used", false);
    }

    /**
     * Defaults to 0, which showRatingDialog treats as the start of counting.
     */
    public static int getAppCount(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("app_count", 0);
    }

    /**
     * Uses apply, which updates memory at once and writes to disk in the background without a
     * result, unlike the commit-based setters.
     */
    public static void saveVideoExtractMode(Activity activity, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("video_extract_mode", value);
        editor.apply();
    }

    /**
     * Opens url with any app that handles ACTION_VIEW. If that throws, for example when no
     * activity handles the intent, it starts HelpWebViewActivity with the URL in the "EXTRA_URL"
     * extra.
     */
    public static void openUrl(Context activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_URL", url);
            intent.setClass(activity, HelpWebViewActivity.class);
            // The fallback start is outside any try, so an exception here propagates to the
            // caller.
            activity.startActivity(intent);
        }
    }

    /**
     * Splits the stored string on tabs; with nothing stored the result is one empty string, not an
     * empty array.
     */
    public static String [] getLastTexts(Context activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String values = preferences.getString("last_texts", "");
        return values.split("\t");
    }

    /**
     * Returns the stored mode, 0 when absent.
     */
    public static int getVideoExtractMode(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("video_extract_mode", 0);
    }

    public static int getGender(Context activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("gender", 0);
    }

    /**
     * -1 marks that no choice has been made, distinct from the 0 stored by the radio_no button.
     */
    public static int getAge(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("age", -1);
    }

    /**
     * Builds the key from the installed package's version code, e.g. version 42 reads
     * "installed42". If the package lookup fails, the code stays 0 and "installed0" is read.
     * Returns false until that key is set to true.
     */
    public static boolean isInstalledForCurrentVersion(Activity activity) {
        int verCode = 0;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            verCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("installed" + verCode, false);
    }

    /**
     * Returns a filter that rejects a whole insertion containing any of : \ / % * ? | " < > and
     * shows a warning toast. Returning "" replaces the inserted text with nothing, and returning
     * null keeps it unchanged. The toast is created on the first rejection and kept in the
     * filter's field, so repeated rejections reuse it.
     */
    private static InputFilter createFileNameFilter(final Activity activity) {
        return new InputFilter() {

            Toast toast = null;

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // The pattern is compiled anew on each call to filter.
                Pattern invalidCharPattern = Pattern
                        .compile("[:\\\\/%*?:|\"<>]");
                for (int i = start; i < end; i++) {
                    // Matches against all of source, so a single forbidden character anywhere in a
                    // paste rejects the whole paste.
                    Matcher matcher = invalidCharPattern.matcher(source);
                    if (matcher.find()) {
                        if (toast == null) {
                            toast = Toast.makeText(activity,
                                    activity.getString(R.string.WARNING_INVALID),
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                        }
                        toast.show();
                        return "";
                    }
                }
                return null;
            }

        };
    }

    // Share application with other app
    public static void shareApp(Context context) {
        // Sends plain text: the subject from R.string.recommend, the body from recommend_content,
        // a newline, then url_https.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.recommend));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.recommend_content) + "\n" +
                context.getString(R.string.url_https));
        // The chooser lets the user pick the target app each time.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.msg_recommend)));
    }

    // Facebook
    public static void openFacebookPage(Context context) {
        // Tries the app URI scheme first; any exception, such as no app registered for that
        // scheme, falls back to the web address.
        try { // fail to open, try web page..
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/000000000000000")));
        } catch (Exception exception) {
            // This second start is outside any try, so it throws if nothing can view web links.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/examplepage")));
        }
    }

    // Open google plus
    public static void openGooglePlus(Context context) {
        // The same path from the gplus_comm resource is appended to the base URL in both attempts.
        String gplus = context.getString(R.string.gplus_comm);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://plus.google.com/" + gplus));
            // Restricting the intent to one package makes startActivity throw
            // ActivityNotFoundException when that app is absent, which triggers the unrestricted
            // retry below.
            intent.setPackage("com.google.android.apps.plus");
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://plus.google.com/" + gplus)));
        }
    }
}
