/*
 * Collects static helpers that an Activity or Context calls directly: dialog builders, preference
 * accessors, intent launchers and a folder picker. Each dialog inflates a layout, fills its
 * message view and hands its buttons to small listener objects that carry the callbacks, so
 * results arrive later on a button press rather than as return values. Stored settings live in the
 * app's default SharedPreferences under fixed string keys, and every setter writes with commit(),
 * which blocks until the write finishes. The folder picker and populateFolderList share an
 * ArrayAdapter, which populateFolderList clears and refills for each directory shown.
 */
package com.fenvidor.media.gifmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.setting.HelpWebViewActivity;
import com.fenvidor.media.gifmaker.util.ResultCallback;
import com.fenvidor.media.gifmaker.util.SuccessCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppHelper {

    private static String TAG = "ActionHelper";

    /**
     * Counts calls in the "app_count" preference and only shows the prompt once enough calls have
     * passed; below that threshold, and when disabled, the activity finishes at once. Tracing from
     * a fresh install: the first ten calls store 1 through 10 and finish, and the eleventh reads
     * 10 and shows the dialog instead. When the dialog shows, this method does not finish the
     * activity; that is left to the button listeners.
     */
    public static void showRatingDialog(final Activity context) {
        // A negative count disables the prompt; otherwise it shows once the count reaches 10.
        int appCount = getAppCount(context);
        // This branch returns before writing, so a disabled count is never incremented back toward
        // the prompt.
        if (appCount < 0) {
            context.finish();
            return;
        } else if (appCount < 10) {
            setAppCount(context, appCount + 1);
            context.finish();
            return;
        }

        // The count read here goes to the "later" listener unchanged.
        final int count = appCount;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup wrapper = (ViewGroup) inflater.inflate(R.layout.dialog_layout, null);
        TextView message = (TextView) wrapper.findViewById(R.id.dialog_message);
        message.setText(R.string.msg_rating);

        new AlertDialog.Builder(context).setView(wrapper)
                .setPositiveButton(R.string.rating, new MarketRedirectListener(context))
                .setNegativeButton(R.string.later, new FinishWithResultListener(context, count)).show();
    }

    /**
     * The editor holds only the base name; the extension is split off and passed separately to the
     * rename listener together with the uri, the full path and the callback.
     */
    public static void showRenameDialog(final Activity context, Uri uri, String filePath, final SuccessCallback<String> successCallback) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup wrapper = (ViewGroup) inflater.inflate(R.layout.dialog_rename, null);
        TextView message = (TextView) wrapper.findViewById(R.id.dialog_message);
        // The message view is hidden because the editable field added below carries the dialog's
        // content.
        message.setVisibility(View.GONE);

        File dest = new File(filePath);
        String name = dest.getName();
        String fileName = name;
        String ext = "";
        // Splitting at the last dot keeps multi-dot names intact: "clip.v2.gif" gives base
        // "clip.v2" and extension ".gif". With no dot the extension stays empty and the whole name
        // is editable, and ".nomedia" gives an empty base with the whole name as extension.
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            fileName = fileName.substring(0, index);
            ext = name.substring(index);
        }
        EditText filenameEditor = new EditText(context);
        filenameEditor.setText(fileName);
        // Every typed or pasted change passes through the filter from createFileNameFilter before
        // it reaches the field.
        filenameEditor.setFilters(new InputFilter[] { createFileNameFilter(context) });
        // Selecting the whole base name lets the first keystroke replace it.
        filenameEditor.setSelection(0, fileName.length());
        wrapper.addView(filenameEditor);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.rename));
        builder.setView(wrapper);
        builder.setPositiveButton(R.string.rename, new RenameFileListener(filenameEditor, context,
                uri, filePath, ext, successCallback));
        builder.setNegativeButton(android.R.string.cancel, new CloseDialogListenerB());
        builder.show();
    }

    /**
     * The positive button hands the uri, path and callback to DeleteFileListener. The neutral
     * "edit only" button appears only when gifEditPossible is true and reports through the same
     * callback.
     */
    public static void showDeleteDialog(final Context context, Uri uri, String filePath, boolean gifEditPossible, final ResultCallback<String> successCallback) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup wrapper = (ViewGroup) inflater.inflate(R.layout.dialog_layout, null);
        TextView message = (TextView) wrapper.findViewById(R.id.dialog_message);
        // Only the file's name is shown, not its directory, e.g. "Delete clip.gif?" for a path
        // ending in "/clip.gif".
        message.setText("Delete " + new File(filePath).getName() + "?");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(wrapper);
        builder.setPositiveButton(R.string.delete, new DeleteFileListener(context, uri, successCallback, filePath));
        if (gifEditPossible) {
            builder.setNeutralButton(R.string.edit_only, new SuccessClickListener(successCallback));
        }
        builder.setNegativeButton(android.R.string.cancel, new DismissListener());
        builder.show();
    }

    /**
     * Each rename dialog gets its own FileNameFilter instance bound to the activity.
     */
    private static InputFilter createFileNameFilter(final Activity context) {
        return new FileNameFilter(context);
    }

    /**
     * With a null clickListener only the cancel button is added, so the dialog is purely
     * informational; otherwise the positive button, labeled from btnStrRes, forwards to
     * clickListener through DelegatingClickListener.
     */
    public static void showMessageDialog(Context context, Spanned message, int btnStrRes, final DialogInterface.OnClickListener clickListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup wrapper = (ViewGroup) inflater.inflate(R.layout.dialog_layout, null);
        TextView messageTV = (TextView) wrapper.findViewById(R.id.dialog_message);
        messageTV.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(wrapper);
        if (clickListener != null) {
            builder.setPositiveButton(btnStrRes, new DelegatingClickListener(clickListener));
        }
        builder.setNegativeButton(android.R.string.cancel, new CancelDialogListener());
        builder.show();
    }

    /**
     * Once the boolean preference named optionName is true, the dialog is skipped and
     * successCallback.onSuccess("") runs synchronously, before this method returns. A null
     * optionName always shows the dialog and omits the "not again" button, which receives the
     * context and the key.
     */
    public static void showConfirmDialog(final Context context, String optionName, String message, final ResultCallback<String> successCallback) {
        if (optionName != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                optionName, false)) {
            // A null callback is allowed on the skip path; nothing runs then.
            if (successCallback != null) {
                successCallback.onSuccess("");
            }
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup wrapper = (ViewGroup) inflater.inflate(R.layout.dialog_layout, null);
        TextView messageTV = (TextView) wrapper.findViewById(R.id.dialog_message);
        messageTV.setText(message);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(wrapper);
        builder.setPositiveButton(R.string.confirm, new NullSafeSuccessListener(successCallback));
        if (optionName != null) {
            builder.setNeutralButton(R.string.not_again, new PrefFlagSetListener(context,optionName));
        }
        builder.setNegativeButton(android.R.string.cancel, new OkDialogListener());
        builder.show();
    }

    /**
     * The message resource is parsed as HTML. imageRes and dialogTitleRes count as present only
     * when greater than zero; otherwise the image stays hidden and no title is set.
     */
    public static void showHtmlDialog(final Context context, String optionName, int dialogTitleRes, int messageRes, int imageRes) {
        if (optionName != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                optionName, false)) {
            // Unlike showConfirmDialog, this skip path calls nothing; the dialog simply does not
            // appear.
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup wrapper = (ViewGroup) inflater.inflate(R.layout.dialog_layout, null);
        TextView messageTV = (TextView) wrapper.findViewById(R.id.dialog_message);
        messageTV.setText(Html.fromHtml(context.getString(messageRes)));

        if (imageRes > 0) {
            ImageView dialogImageView = (ImageView) wrapper.findViewById(R.id.dialog_image);
            dialogImageView.setImageResource(imageRes);
            dialogImageView.setVisibility(View.VISIBLE);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (dialogTitleRes > 0) {
            builder.setTitle(dialogTitleRes);
        }
        builder.setView(wrapper);
        // Without an optionName the dialog has only the cancel button.
        if (optionName != null) {
            builder.setPositiveButton(R.string.not_again, new PrefFlagSetListenerB(context, optionName));
        }
        builder.setNegativeButton(R.string.cancel, new NoopDialogListener());
        builder.show();
    }

    /**
     * Title and message are both optional; a null message leaves the layout's own text in place.
     */
    public static void showOptionDialog(Context context, String title, String message, final DialogInterface.OnClickListener clickListener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup wrapper = (ViewGroup) inflater.inflate(R.layout.dialog_layout, null);
        TextView messageTV = (TextView) wrapper.findViewById(R.id.dialog_message);
        if (message != null) {
            messageTV.setText(message);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setView(wrapper);
        if (clickListener != null) {
            // The positive button reuses the title text as its label.
            builder.setPositiveButton(title, new WrappingClickListener(clickListener));
        }
        // The negative button is the only dismiss button, labeled "cancel" beside a positive
        // action and "confirm" when the dialog is informational.
        builder.setNegativeButton(clickListener != null ? R.string.cancel : R.string.confirm,
                new CloseDialogListener());
        builder.show();
    }

    /**
     * Reads the boolean stored under optionName, defaulting to false when the key is absent; the
     * lookup is skipped and false returned when context and optionName are both null.
     */
    public static boolean isFlagSet(Context context, String optionName) {
        return context != null || optionName != null ? PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean(optionName, false) : false;
    }

    /**
     * Stores true under optionName and returns commit()'s result, so false means the write did not
     * persist; with both arguments null it returns false without writing.
     */
    public static boolean markFlagSet(Activity context, String optionName) {
        if (context == null && optionName == null) {
            return false;
        }

        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(optionName, true);
        return editor.commit();
    }

    /**
     * A null album name is rejected with false and leaves any stored name unchanged.
     */
    public static boolean saveAlbumName(Activity context, String albumName) {
        if (albumName == null) {
            return false;
        }
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("android.intent.extra.album", albumName);
        return editor.commit();
    }

    /**
     * Each type gets its own key, e.g. type 3 is stored as "album_info_3"; getAlbumInfo reads the
     * same key and yields null for a type never saved.
     */
    public static boolean saveAlbumInfo(Activity context, String albumData, int type) {
        if (albumData == null) {
            return false;
        }
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("album_info_" + type, albumData);
        return editor.commit();
    }

    public static String getAlbumInfo(Activity context, int type) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("album_info_" + type, null);
    }

    /**
     * Falls back to the fixed parsed color when no text color was saved; the stroke getter below
     * falls back to white.
     */
    public static int getDecoTextColor(Activity context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt("deco_text_color", Color.parseColor("#822111"));
    }
    public static boolean setDecoTextColor(Activity context, int colorOfText) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("deco_text_color", colorOfText);
        return editor.commit();
    }

    public static int getDecoStrokeColor(Activity context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt("deco_stroke_color", Color.parseColor("#ffffff"));
    }
    public static boolean setDecoStrokeColor(Activity context, int colorOfBg) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("deco_stroke_color", colorOfBg);
        return editor.commit();
    }

    /**
     * null means no font was chosen; the setter refuses null, so once a path is stored it can only
     * be replaced, not cleared, through these methods.
     */
    public static String getDecoFontPath(Activity context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("deco_font_path", null);
    }
    public static boolean setDecoFontPath(Activity context, String path) {
        if (path == null) {
            return false;
        }
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("deco_font_path", path);
        return editor.commit();
    }

    /**
     * Defaults to 0 on first run; showRatingDialog treats negative values as never asking.
     */
    public static int getAppCount(Activity context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt("app_count", 0);
    }

    public static void setAppCount(Activity context, int count) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("app_count", count);
        editor.commit();
    }

    /**
     * This stored code is separate from the package's real versionCode and reads 0 until
     * setVersionCode has run.
     */
    public static int getVersionCode(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt("version_code", 0);
    }

    public static void setVersionCode(Context context, int versionCode) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("version_code", versionCode);
        editor.commit();
    }

    public static int getSafelySize(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt("safely_size", 0);
    }

    public static void setSafelySize(Context context, int safelySize) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("safely_size", safelySize);
        editor.commit();
    }

    /**
     * null until a default directory has been stored.
     */
    public static String getDefaultDir(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("default_dir", null);
    }

    public static void setDefaultDir(Context context, String defaultDir) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("default_dir", defaultDir);
        editor.commit();
    }

    /**
     * Returns an empty string, not null, when no cache path was stored.
     */
    public static String getExternalCache(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("external_cache", "");
    }

    public static void setExternalCache(Context context, String absolutePath) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("external_cache", absolutePath);
        editor.commit();
    }

    /**
     * The flag key embeds the package's current versionCode, e.g. versionCode 42 reads
     * "installed42", so each new app version starts as not installed. If the package lookup fails
     * the code stays 0 and the key becomes "installed0".
     */
    public static boolean isInstalled(Activity activity) {
        int version = 0;
        try {
            version = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
        }

        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("installed" + version,
                false);
    }

    /**
     * Must build the key exactly as isInstalled does, or the flag written here would never be read
     * back.
     */
    public static void setInstalled(Activity activity, boolean installed) {
        int version = 0;
        try {
            version = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
        }

        Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putBoolean("installed" + version, installed);
        editor.commit();
    }

    public static boolean isCacheUsed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("cache_used", false);
    }

    public static void setCacheUsed(Context context, boolean flag) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("cache_used", flag);
        editor.commit();
    }

    /**
     * Recent texts are kept as one tab-separated string with the newest first, since addLastText
     * prepends.
     */
    public static String[] getLastTexts(Context context) {
        String textStr = PreferenceManager.getDefaultSharedPreferences(context).getString("last_texts", "");
        return textStr.split("\t");
    }

    public static void addLastText(Context context, String gifText) {
        String textStr = PreferenceManager.getDefaultSharedPreferences(context).getString("last_texts", "");

        String[] texts = textStr.split("\t");
        // Once more than 30 pieces are stored, the text after the last tab, the oldest entry, is
        // dropped before prepending, so the list stops growing at about 31 entries.
        if (texts != null && texts.length > 30) {
            int pos = textStr.lastIndexOf("\t");
            // pos > 0 excludes a string whose last tab sits at index 0, where trimming would leave
            // nothing.
            if (pos > 0) {
                textStr = textStr.substring(0, pos);
            }
        }

        String newVal = gifText + "\t" + textStr;
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("last_texts", newVal);
        editor.commit();
    }

    /**
     * Defaults when never stored: gender 0 here and age -1 below.
     */
    public static int getGender(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("gender", 0);
    }

    public static int getAge(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("age", -1);
    }

    /**
     * Offers a chooser so the user picks the target app; the body is the recommendation text
     * followed by the URL string on a new line.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.recommend));
        intent.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.recommend_content)
                        + "\n" + context.getString(R.string.url_https));
        context.startActivity(Intent.createChooser(intent,
                context.getString(R.string.msg_recommend)));
    }

    /**
     * When no app accepts the VIEW intent, the URL opens in HelpWebViewActivity through the "EXTRA_URL"
     * extra instead.
     */
    public static void openWebUrl(Context context, String url) {
        try {
            // Any Exception from this call, not only a missing handler, falls through to the
            // in-app viewer.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_URL", url);
            intent.setClass(context, HelpWebViewActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Probes for the installed app first: getPackageInfo throws when the package is absent, which
     * switches to the web profile URL. Only the app intent gets FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openTwitter(Context context) {
        Intent intent;
        try {
            context.getPackageManager().getPackageInfo("com.twitter.android",  0 );
            intent = new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?user_id=exampleaccount"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleaccount"));
        }
        context.startActivity(intent);
    }

    /**
     * No installation check here; the app URI is started directly, and a failure to start it
     * retries with the web page.
     */
    public static void openFacebook(Context context) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/123456789012345"));
            context.startActivity(intent);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
            context.startActivity(intent);
        }
    }

    public static void openGooglePlus(Context context) {
        String plusId = context.getString(R.string.gplus_comm);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://plus.google.com/" + plusId));
            // Pinning the package limits the first attempt to that app; ActivityNotFoundException
            // when it is absent leads to the same address opened by any handler.
            intent.setPackage("com.google.android.apps.plus");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://plus.google.com/" + plusId));
            context.startActivity(intent);
        }
    }

    /**
     * Opens at currentPath and lists its subfolders; item taps go to FileBrowserItemClickListener,
     * which gets the adapter, list, hidden flag and path label. Confirm hands selectedPathTV's
     * text to the callback, while cancel's listener gets currentPath and the callback.
     */
    public static void showFolderPicker(Activity activity, String currentPath, boolean includeHidden, final ResultCallback<String> successCallback) {
        File dir = new File(currentPath);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_path_list, null);
        final TextView selectedPathTV = (TextView) dialogView.findViewById(R.id.select_path);
        selectedPathTV.setText(dir.getAbsolutePath());
        final ListView listView = (ListView) dialogView.findViewById(R.id.path_list);
        // The list's tag starts as the starting directory's absolute path.
        listView.setTag(dir.getAbsolutePath());
        List<String> pathList = new ArrayList<String>(8);
        final ArrayAdapter<String> fileList = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, pathList);
        listView.setAdapter(fileList);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        populateFolderList(activity, fileList, dir, includeHidden);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Fixes the list to two thirds of the screen height, e.g. a 1920 px tall display gives
        // 1280 px.
        layoutParams.height = displayMetrics.heightPixels * 2 / 3;
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();

        listView.setOnItemClickListener(new FileBrowserItemClickListener(fileList, listView, activity, includeHidden, selectedPathTV));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.save_folder));
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.confirm, new TextSuccessListener(successCallback, selectedPathTV));
        builder.setNegativeButton(android.R.string.cancel, new FailureListener(currentPath, successCallback));

        final AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Clears the adapter and refills it for actualDir, then returns only the sorted subfolder
     * names, not the ".." or root entries added to the adapter. A null or missing directory leaves
     * the adapter empty and returns an empty list.
     */
    static List<String> populateFolderList(Activity activity, ArrayAdapter<String> adapter, File actualDir,
                                           boolean includeHidden) {
        List<String> entries = new ArrayList<String>();
        adapter.clear();

        if (actualDir != null && actualDir.exists()) {
            File[] files = actualDir.listFiles();
            File storageRootDir = com.fenvidor.media.gifmaker.util.FileUtil.getStorageRootDir();
            // At the storage root the real children are not listed; instead the external storage
            // folder's name is shown, plus the custom folder's name when GifApp.getCustomDir()
            // returns one, and the returned list stays empty.
            if (actualDir.getAbsolutePath().equals(storageRootDir.getAbsolutePath())) {
                adapter.add(com.fenvidor.media.gifmaker.util.FileUtil.getExternalStorageDir().getName());
                String sdCardRoot = GifApp.getCustomDir();

                if (sdCardRoot != null) {
                    adapter.add(new File(sdCardRoot).getName());
                }
            } else {
                // Every non-root directory lists ".." first, ahead of the sorted names.
                adapter.add("..");

                // listFiles returns null for an unreadable directory, which leaves only "..".
                if (files != null) {
                    for (File file : files) {
                        // Only directories are kept; with includeHidden false, hidden ones are
                        // skipped too.
                        if (includeHidden) {
                            if (file.isDirectory()) {
                                entries.add(file.getName());
                            }
                        } else {
                            if (file.isDirectory() && !file.isHidden()) {
                                entries.add(file.getName());
                            }
                        }
                    }

                    // Sorting happens before the names go into the adapter, so the adapter order
                    // after ".." matches the returned list.
                    Collections.sort(entries, new CaseInsensitiveComparator());
                    for (String file : entries) {
                        adapter.add(file);
                    }
                }
            }
        }

        // Notifies the ListView once, after all adds.
        adapter.notifyDataSetChanged();

        return entries;
    }
}
