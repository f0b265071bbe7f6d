/*
 * Shows the GIF make jobs handed in through the "madeGifPaths" intent extra as a list, and sends
 * commands to a background maker. The maker is either MakeService, started with startService, or
 * an in-process MakeClient, depending on useService. Broadcasts with the Make_Action action come
 * back through MakeReceiver, which moves rows from in progress (no result uri), to failed (result
 * uri "error"), to done (a real content uri). The activity field madeGifs and the adapter's items
 * are the same list object, so rows the adapter removes are also missing from the list returned as
 * the result. onCreate must build themedContext before setupList, and must register the receiver
 * before the first command is sent.
 */
package com.fenvidor.media.gifmaker.make;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.BaseActivity;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.Analytics;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.common.PreviewFragment;
import com.fenvidor.media.gifmaker.common.ads.FacebookNativeAdAdapter;
import com.fenvidor.media.gifmaker.gifedit.GifEditActivity;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.share.ShareActivity2;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.PermissionUtils;
import com.fenvidor.media.gifmaker.util.UiUtils;
import com.fenvidor.media.gifmaker.util.callback.ResultCallback;
import com.fenvidor.media.gifmaker.util.callback.SuccessCallback;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class MakeActivity extends BaseActivity implements PreviewFragment.ResultListener {
    /**
     * Used as the log tag, as the value of getActivityName, and as the analytics screen name; the
     * "_f" suffix marks the filter path.
     */
    private static final String TAG = MakeActivity.class.getSimpleName();

    private ListView listView;
    /**
     * Package-visible because MakeReceiver and the row listeners reach the adapter through this
     * field.
     */
    MakeAdapter adapter;
    /**
     * Only created on the in-process route; sendCommand with useService false calls it directly,
     * so it must be set before any such call.
     */
    private MakeClient client;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private MakeReceiver receiver;
    /**
     * Set only when a type 8 broadcast finds an "extra" bundle in the launch intent; onBackPressed
     * uses it to abort that job and drop its row.
     */
    private String abortPath;

    /**
     * Replaced in setupList by the intent's list, and that same list object becomes the adapter's
     * items.
     */
    private ArrayList<Bundle> madeGifs = new ArrayList<Bundle>();
    /**
     * In this class it is only read from the intent and written to the log.
     */
    private boolean overwrite = false;
    /**
     * Chooses the command route in sendCommand: true starts MakeService, false calls
     * client.handleCommand.
     */
    private boolean useService = false;
    Fragment fragment = null;

    /**
     * Created in onCreate before setupList, because MakeAdapter takes its context and inflater
     * from this Holo Light wrapper.
     */
    protected Context themedContext;
    /**
     * Deletes the app temp directory and everything under it; a null directory or one that does
     * not exist is skipped.
     */
    Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            String dir = GifApp.getTempDir();
            if (dir != null) {
                File file = new File(dir);
                if (file.exists()) {
                    FileUtil.deleteRecursive(file);
                }
            }
        }
    };

    /**
     * Opens ShareActivity2 for one finished GIF under request code 14, with rotation fixed at 0;
     * if either argument is null, it silently does nothing.
     */
    private void shareGif(String uri, String filePath) {

        if (uri == null || filePath == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, ShareActivity2.class);
        intent.putExtra("uri", uri);
        intent.putExtra("path", filePath);
        intent.putExtra("rotate", 0);

        // Request 14 has no case of its own in onActivityResult, so a result of 1 from the share
        // screen finishes this activity, and anything else goes to the superclass.
        startActivityForResult(intent, 14);
    }


    /**
     * Packs a command type plus an optional path and bundle into an intent, then delivers it by
     * one of the two routes. In this class, type 2 is sent at start, 4 with a path to abort a job,
     * 6 with a path and bundle, and 7 with no path. The url and extra_bundle extras are left out
     * when their values are null.
     */
    private void sendCommand(boolean useService, int commandType, String gifPath, Bundle extra) {
        Intent cmdIntent = new Intent("com.fenvidor.media.gifmaker.make.IMakeService");
        cmdIntent.putExtra("type", commandType);
        if (gifPath != null) {
            cmdIntent.putExtra("url", gifPath);
        }

        if (extra != null) {
            cmdIntent.putExtra("extra_bundle", extra);
        }

        if (useService) {
            cmdIntent.setClass(this, MakeService.class);
            startService(cmdIntent);
        } else {
            // The in-process route passes 0 for both trailing arguments and needs client to be
            // non-null.
            client.handleCommand(cmdIntent, 0, 0);
        }
    }

    /**
     * Builds the list from the launch intent. The intent must carry "madeGifPaths", because the
     * log call right below reads its size. The column width from GifApp goes into the adapter's
     * third argument, which the adapter stores as mode.
     */
    public void setupList() {
        int width = GifApp.getColumnWidth(this);
        madeGifs = getIntent().getParcelableArrayListExtra("madeGifPaths");

        overwrite = getIntent().getBooleanExtra("overwrite", false);
        AppLogger.debug(TAG, " makeGif overwrite %s ,  %d   ", overwrite, madeGifs.size());

        listView = (ListView) findViewById(R.id.list_make);
        // The adapter receives madeGifs by reference, so later removals in the adapter also change
        // the list returned to the caller.
        adapter = new MakeAdapter(themedContext, madeGifs, width);
        listView.setAdapter(adapter);
        // The empty view is added to the list's parent and shown only when getCount is 0, which
        // needs both no items and no ad.
        TextView emptyView = new TextView(this);
        emptyView.setText(R.string.msg_empty);
        emptyView.setGravity(Gravity.CENTER);
        ((ViewGroup) listView.getParent()).addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setEmptyView(emptyView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Tapping a row opens PreviewFragment as a tagged fragment without a layout container, but
        // only when the row has a gifPath; the result uri may be null.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Bundle extra = (Bundle) adapter.getItem(position);
                if (extra != null) {
                    String uri = extra.getString("resultUri");
                    String filePath = extra.getString("gifPath");
                    if (!TextUtils.isEmpty(filePath)) {
                        PreviewFragment fragment = PreviewFragment.newInstance(uri, filePath, null);
                        getFragmentManager().beginTransaction().add(fragment, "dialog").commit();
                    }
                }
            }
        });

        // The connection message is filled in but hidden here.
        TextView textMessage = (TextView) findViewById(R.id.textMessage);
        textMessage.setVisibility(View.GONE);
        textMessage.setText(R.string.msg_not_connection);
    }


    /**
     * Adapter over the job bundles, with one ad view from the native-ad base class counted after
     * the items. Each bundle holds "gifPath", "workPath" and, once known, "resultUri", and that
     * last key decides each row's state and buttons.
     */
    public class MakeAdapter extends FacebookNativeAdAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<Bundle> items;
        private int mode;


        /**
         * Caches the row's child views and is stored as the row view's tag, so recycled views skip
         * findViewById.
         */
        public class ViewHolder {
            public ImageView preview;
            public TextView textName;
            public TextView textDesc;
            public TextView textAbort;
            public TextView textShow;
            public TextView textDelete;
            public TextView textShare;
            public ImageView imageAction;
            public ProgressBar progress;
            public CheckedTextView selected;
        }

        /**
         * Creates a new adapter over the given items.
         *
         * @param context The current context.
         */
        public MakeAdapter(Context context, ArrayList<Bundle> items, int mode) {
            // The base class receives the item count as it is at construction.
            super(context, items.size());
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
            this.mode = mode;
        }

        /**
         * Adds one slot for the ad when it exists; for example, 3 items plus a loaded ad gives 4.
         */
        public int getCount() {
            int count = 0;
            if (adView != null) {
                count++;
            }
            if (items != null) {
                count += items.size();
            }
            return count;
        }

        /**
         * Positions past the items map to the ad view; with 3 items, position 3 returns adView,
         * which may be null.
         */
        public Object getItem(int position) {
            Object obj = null;
            if (items == null) {
                obj = null;
            } else if (position < items.size()) {
                obj = items.get(position);
            } else {
                obj = adView;
            }
            return obj;
        }

        /**
         * The id is the position itself, so ids shift down by one for every row after a removed
         * item.
         */
        public long getItemId(int position) {
            return position < 0 ? 0 : position;
        }

        /**
         * Two view types: job rows and the ad view.
         */
        public int getViewTypeCount() {
            return 2;
        }

        public boolean hasStableIds() {
            return true;
        }

        /**
         * Linear scan that returns the first row whose gifPath equals filePath, or -1 for a null
         * path, a null list or no match. Broadcast handlers use it to find their row, and
         * appendItem uses it to refuse duplicates.
         */
        private int indexOfPath(String filePath) {
            if (filePath != null && items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (filePath.equals(items.get(i).getString("gifPath"))) {
                        return i;
                    }
                }
            }

            return -1;
        }

        // state: 0 = in progress, 1 = failed, otherwise done
        protected void bindButtons(ViewHolder holder, final int position, int state) {

            // One listener serves all four buttons and switches on the view id; each click reads
            // the bundle at the captured position again, so the current contents are used.
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    switch (v.getId()) {
                        case R.id.textAbort: {
                            // The abort dialog reads the path before it opens. On confirm, it
                            // sends command 4 and removes the row. If the list then becomes empty,
                            // it returns the empty list as RESULT_OK and finishes.
                            Bundle extra = (Bundle) getItem(position);
                            Spanned spanned = UiUtils
                                    .fromHtml(getString(R.string.msg_service_abort));
                            final String gifPath = extra.getString("gifPath");
                            PrefsDialogHelper.showMessageDialog(context, spanned, R.string.abort,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (!TextUtils.isEmpty(gifPath)) {
                                                sendCommand(useService, 4, gifPath, null);
                                                items.remove(position);
                                                if (items.size() == 0) {
                                                    Intent intent = new Intent();
                                                    intent.putParcelableArrayListExtra("madeGifPaths", items);
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                } else {
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    });

                            break;
                        }
                        // Same preview behavior as tapping the row.
                        case R.id.textShow:
                            Bundle shownItem = (Bundle) adapter.getItem(position);
                            if (shownItem != null) {
                                String uri = shownItem.getString("resultUri");
                                String filePath = shownItem.getString("gifPath");
                                if (!TextUtils.isEmpty(filePath)) {
                                    PreviewFragment fragment = PreviewFragment.newInstance(uri, filePath, null);
                                    getFragmentManager().beginTransaction()
                                            .add(fragment, "dialog").commit();
                                }
                            }

                            break;
                        // A null uri or path makes shareGif return without opening anything.
                        case R.id.textShare:
                            if (position >= 0) {
                                Bundle sharedItem = (Bundle) getItem(position);
                                String uri = sharedItem.getString("resultUri");
                                String gifPath = sharedItem.getString("gifPath");
                                shareGif(uri, gifPath);
                            }
                            break;
                        // Failed rows are deleted at once, without a dialog. Rows with a real
                        // result go through the delete dialog. A row with an empty result takes
                        // neither branch, so nothing is deleted.
                        case R.id.textDelete:
                            try {
                                if (position >= 0) {
                                    final Bundle item = (Bundle) getItem(position);
                                    String resultUri = item.getString("resultUri");
                                    if (TextUtils.isEmpty(resultUri)) {
                                    }

                                    // 파일 삭제시 연관된  파일 모두 삭제 하기 

                                    if ("error".equals(resultUri)) {

                                        final String gifPath = item.getString("gifPath");
                                        // If gifPath or workPath is missing, new File throws a
                                        // NullPointerException, which the catch below prints, and
                                        // the row stays.
                                        File gifFile = new File(gifPath);
                                        if (gifFile.exists()) {
                                            gifFile.delete();
                                        }

                                        String workPath = item.getString("workPath");
                                        File workFile = new File(workPath);
                                        if (workFile.exists()) {
                                            workFile.delete();
                                        }

                                        items.remove(position);
                                        notifyDataSetChanged();

                                    } else if (!TextUtils.isEmpty(resultUri)) {
                                        // DELETE content 

                                        final String gifPath = item.getString("gifPath");
                                        // Rows with a real result go through the delete dialog. A
                                        // non-null result means the content was deleted, so the
                                        // work file and its .png and .jpg thumbnails in the work dir's
                                        // ".thumbnail" folder are removed too.
                                        PrefsDialogHelper.showDeleteDialog(context,
                                                Uri.parse(resultUri), gifPath, false,
                                                new ResultCallback<String>() {
                                                    public void onResult(String result) {
                                                        if (result != null) {
                                                            String workPath = item.getString("workPath");
                                                            File workFile = new File(workPath);
                                                            if (workFile.exists()) {
                                                                workFile.delete();
                                                            }
                                                            // This is the same ".thumbnail" folder and name rule
                                                            // that getView reads previews from, so the two stay
                                                            // in step.
                                                            File thumbDir = new
                                                                    File(GifApp.getWorkDir()
                                                                    + "/.thumbnail");
                                                            String primaryName = FileUtil
                                                                    .getFileNameWithoutExtension
                                                                            (workPath);

                                                            File previewFile = new File(thumbDir,
                                                                    primaryName + ".png");
                                                            // A null primaryName skips both thumbnail deletes,
                                                            // but the row is still removed.
                                                            if (primaryName != null && previewFile.exists()) {
                                                                previewFile.delete();
                                                            }
                                                            File jpgFile = new File(thumbDir,
                                                                    primaryName + ".jpg");
                                                            if (primaryName != null && jpgFile.exists()) {
                                                                jpgFile.delete();
                                                            }

                                                            items.remove(position);
                                                            notifyDataSetChanged();
                                                        }

                                                    }

                                                    @Override
                                                    public void onSuccess(String result) {
                                                        onResult(result);
                                                    }

                                                    // On failure nothing is removed, and the row stays
                                                    // as it was.
                                                    @Override
                                                    public void onFailure(Throwable t) {

                                                    }
                                                });
                                    }


                                }

                            } catch (Exception e) {
                                // Any exception thrown while starting the delete is printed, and
                                // the list is left unchanged.
                                e.printStackTrace();
                            }


                            break;
                    }
                }
            };
            // State 0 shows only Abort, state 1 only Delete, and any other state shows Show,
            // Delete and Share.
            if (state == 0) {
                holder.textAbort.setVisibility(View.VISIBLE);
                holder.textShow.setVisibility(View.GONE);
                holder.textDelete.setVisibility(View.GONE);
                holder.textShare.setVisibility(View.GONE);
            } else if (state == 1) {
                holder.textAbort.setVisibility(View.GONE);
                holder.textShow.setVisibility(View.GONE);
                holder.textDelete.setVisibility(View.VISIBLE);
                holder.textShare.setVisibility(View.GONE);
            } else {
                holder.textAbort.setVisibility(View.GONE);
                holder.textShow.setVisibility(View.VISIBLE);
                holder.textDelete.setVisibility(View.VISIBLE);
                holder.textShare.setVisibility(View.VISIBLE);

            }
            // Listeners are rebound on every bind, so a recycled row always acts on its current
            // position.
            holder.textAbort.setOnClickListener(listener);
            holder.textShow.setOnClickListener(listener);
            holder.textDelete.setOnClickListener(listener);
            holder.textShare.setOnClickListener(listener);
        }

        /**
         * Only one row's progress is kept at a time: the last path reported wins, and other
         * in-progress rows show the waiting text.
         */
        private int progressPos = -1;
        private int progress = 0;
        private String progressLabel = null;

        /**
         * Looks up the row by path and ignores unknown paths. A negative progress writes "error"
         * into the row's result uri, so the next getView draws it as failed. For example, a type 9
         * broadcast passes -1 and turns the row into state 1.
         */
        public void updateProgress(String gifPath, int progress, String label) {

            AppLogger.info(TAG," MakeAdapter progress  url = %s  progress= %d  ",gifPath, progress);
            int pos = indexOfPath(gifPath);
            AppLogger.info(TAG," MakeAdapter progress  url = %s  position= %d  ",gifPath, pos);
            if (pos >= 0 && pos < items.size()) {
                progressPos = pos;
                if (progress < 0) {
                    Bundle extra = items.get(pos);
                    extra.putString("resultUri", "error");

                }
                this.progress = progress;
                this.progressLabel = label;
                notifyDataSetChanged();
            }
        }

        /**
         * Storing the content uri makes getView draw the row as done, with Show, Delete and Share,
         * unless the uri is the literal "error".
         */
        public void updateResult(String url, String uri) {
            int pos = indexOfPath(url);
            if (pos >= 0 && pos < items.size()) {
                Bundle extra = items.get(pos);
                extra.putString("resultUri", uri);
                notifyDataSetChanged();
            }
        }

        /**
         * A path already in the list is ignored, so repeated type 6 broadcasts do not duplicate
         * rows. A null resultUri is not stored, so the new row starts in progress.
         */
        public void appendItem(String gifPath, String workPath, String resultUri) {
            AppLogger.info(TAG," MakeAdapter append  url = %s  resultUri= %s  ",gifPath, resultUri);
            if (indexOfPath(gifPath) < 0) {
                Bundle extra = new Bundle();
                extra.putString("gifPath", gifPath);
                extra.putString("workPath", workPath);
                if (resultUri != null) {
                    extra.putString("resultUri", resultUri);
                }
                items.add(extra);
                notifyDataSetChanged();
            }
        }

        /**
         * The ad slot returns the ad view unchanged. Other rows reuse convertView only when it
         * carries a tag, since only tagged views hold a ViewHolder.
         */
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (position == adPosition) {
                view = adView;
            } else {
                if (convertView == null
                        || convertView.getTag() == null) {
                    view = inflater.inflate(R.layout.item_make_view, parent, false);
                    {
                        holder = new ViewHolder();
                        holder.preview = (ImageView) view.findViewById(R.id.preview);
                        holder.preview.setAdjustViewBounds(false);
                        holder.textName = (TextView) view.findViewById(R.id.textName);
                        holder.textDesc = (TextView) view.findViewById(R.id.textDesc);
                        holder.textAbort = (TextView) view.findViewById(R.id.textAbort);
                        holder.textShow = (TextView) view.findViewById(R.id.textShow);
                        holder.textDelete = (TextView) view.findViewById(R.id.textDelete);
                        holder.textShare = (TextView) view.findViewById(R.id.textShare);
                        holder.imageAction = (ImageView) view.findViewById(R.id.imageAction);
                        holder.progress = (ProgressBar) view.findViewById(R.id.progress);
                        holder.selected = (CheckedTextView) view.findViewById(R.id.selected);

                        view.setTag(holder);
                    }
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }

                Bundle extra = (Bundle) getItem(position);
                String gifPath = extra.getString("gifPath");
                String workPath = extra.getString("workPath");
                String uri = extra.getString("resultUri");

                // Rows missing either path are returned without being bound.
                if (gifPath != null && workPath != null) {
                    File gifFile = new File(gifPath);
                    File workFile = new File(workPath);

                    // The state is derived from the result uri. If the work file exists but no uri
                    // is stored, the media store is searched by gifPath, and any uri found is
                    // cached in the bundle, so later binds skip the lookup and show the row as
                    // done.
                    int state = 0;
                    if (workFile.exists() && TextUtils.isEmpty(uri)) {
                        Uri mediaUri = MediaManager.getMediaUri(getContentResolver(), (String) null,
                                gifPath);
                        if (mediaUri != null) {
                            uri = mediaUri.toString();
                            extra.putString("resultUri", uri);
                        }
                    }

                    // In-progress branch. With no label, progress 100 shows the GIF's date, and
                    // any other value shows the first-creating text. For example, a broadcast with
                    // progress 40 and no remaining time sends a null label, so this row shows
                    // first-creating. A negative progress never reaches the bar.
                    if (TextUtils.isEmpty(uri)) {
                        holder.progress.setVisibility(View.VISIBLE);

                        // 현재 프로그래스 정보 표시 
                        if (position == progressPos) {
                            if (progress >= 0) {
                                holder.progress.setProgress(progress);
                            }

                            if (progressLabel == null) {
                                if (progress == 100) {
                                    String dateString = DateFormat.format("yy/MM/dd hh:mm", gifFile.lastModified()).toString();
                                    holder.textDesc.setText(dateString);
                                } else {
                                    holder.textDesc.setText(R.string.msg_first_creating);
                                }
                            } else {
                                holder.textDesc.setText(progressLabel);
                            }
                        } else {
                            holder.textDesc.setText(R.string.waiting);
                        }
                    } else if ("error".equals(uri)) {
                        state = 1;
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.textDesc.setText(R.string.error);
                    } else {
                        // Done rows show the file's modification time on a 12-hour clock, followed
                        // by its formatted size.
                        state = 2;
                        holder.progress.setVisibility(View.GONE);
                        String content = DateFormat.format("yy/MM/dd hh:mm   ", gifFile.lastModified()).toString()
                                + FileUtil.formatSize(gifFile.length());
                        holder.textDesc.setText(content);
                    }


                    holder.textName.setText(FileUtil.getFileNameWithoutExtension(gifFile.getName()));


                    // The buttons are bound after the state is known, because the state decides
                    // which of them are visible.
                    bindButtons(holder, position, state);

                    // The JPEG thumbnail is preferred and decoded as RGB_565, which uses half the
                    // memory of ARGB_8888 but has no alpha. The PNG fallback keeps ARGB_8888, so
                    // its transparency survives. If neither exists, the empty-image placeholder is
                    // shown.
                    if (holder.preview != null) {
                        Bitmap bitmap = null;

                        if (!TextUtils.isEmpty(workPath)) {

                            String previewPath = GifApp.getWorkDir() + "/.thumbnail/" +
                                    FileUtil.getFileNameWithoutExtension(workPath) + ".jpg";
                            File previewFile = new File(previewPath);
                            if (previewFile.exists()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                bitmap = BitmapFactory.decodeFile(previewPath, options);

                            } else {
                                previewPath = GifApp.getWorkDir() + "/.thumbnail/" +
                                        FileUtil.getFileNameWithoutExtension(workPath) + ".png";
                                previewFile = new File(previewPath);
                                if (previewFile.exists()) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    bitmap = BitmapFactory.decodeFile(previewPath, options);
                                }
                            }

                        }

                        if (bitmap != null) {
                            holder.preview.setImageBitmap(bitmap);
                        } else {
                            holder.preview.setImageResource(R.drawable.empty_image);
                        }
                    }

                }
            }
            return view;
        }

    }

    /**
     * Turns maker broadcasts into adapter updates, dispatching on the "type" extra; intents with
     * any other action, and unknown types, are ignored.
     */
    public class MakeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String info;

            if (intent != null && "com.fenvidor.media.gifmaker.Make_Action".equals(intent.getAction())) {
                int type = intent.getIntExtra("type", -1);
                AppLogger.info(TAG, " MakeReceiver   type = %d  ", type);
                switch (type) {
                    case 0:
                        int progress = intent.getIntExtra("process_progress", 0);
                        String gifPath = intent.getStringExtra("url");
                        // Remaining time arrives as a long in milliseconds and is cast to int. A
                        // positive value becomes a remaining-time label, progress 0 gets the
                        // first-creating label, and otherwise the label is null.
                        int remaining = (int) intent.getLongExtra("extra_time", 0);
                        if (remaining > 0) {
                            String timeStr = formatTime(MakeActivity.this, remaining);
                            info = getString(R.string.msg_remaining, timeStr);
                        } else if (progress == 0) {
                            info = getString(R.string.msg_first_creating);
                        } else {
                            info = null;
                        }
                        adapter.updateProgress(gifPath, progress, info);
                        break;
                    case 1:
                        String outputPath = intent.getStringExtra("url");
                        String uri = intent.getStringExtra("resultUri");
                        // A result is applied only when both the path and the uri are non-empty.
                        if (!TextUtils.isEmpty(outputPath) && !TextUtils.isEmpty(uri)) {
                            adapter.updateResult(outputPath, uri);
                        }
                        break;
                    case 6:
                        String newGifPath = intent.getStringExtra("url");
                        String workPath = intent.getStringExtra("workPath");
                        String newResultUri = intent.getStringExtra("resultUri");
                        intent.getBooleanExtra("is_paused", false);
                        if (!TextUtils.isEmpty(newGifPath)) {
                            adapter.appendItem(newGifPath, workPath, newResultUri);
                        }

                        break;
                    case 8:
                        // This reads the activity's launch intent, not the broadcast. With no
                        // "extra" bundle it sends command 7; with one, it remembers that bundle's
                        // gifPath as abortPath and sends command 6 with the path and bundle.
                        Bundle extra = getIntent().getBundleExtra("extra");
                        if (extra == null) {
                            sendCommand(useService, 7, null, null);
                        } else {
                            abortPath = extra.getString("gifPath");
                            sendCommand(useService, 6, abortPath, extra);
                        }

                        break;
                    case 9:
                        String url = intent.getStringExtra("url");
                        String errmsg = intent.getStringExtra("error_info");
                        // A missing error text falls back to the generic error string; progress -1
                        // then marks the row failed.
                        if (errmsg == null) {
                            errmsg = getString(R.string.error);
                        }

                        adapter.updateProgress(url, -1, errmsg);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * The parameter holds milliseconds. For example, 3725000 gives 3725 seconds, which is 1
         * hour, 2 minutes and 5 seconds, so the result is "01:02:05". With 65000 the hours are 0,
         * so the short form "01:05" is used.
         */
        private String formatTime(Context context, int position) {
            int seconds = position / 1000;
            int hours = seconds / 3600;
            int minutes = (seconds - hours * 3600) / 60;
            seconds = seconds - (hours * 3600 + minutes * 60);

            return hours == 0 ?
                    String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds) :
                    String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    @Override
    protected String getActivityName() {
        return TAG;
    }

    /**
     * Supplies the page_make layout resource id to the base class.
     */
    @Override
    protected int getContainer() {
        return R.layout.page_make;
    }


    /**
     * Request 2000 is the overlay-permission request made in onCreate. On API 23 and up, a granted
     * overlay permission selects the service route, and otherwise a MakeClient is created; either
     * way command 2 is then sent. Below API 23, this request does nothing.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLogger.info(TAG, " onActivityResult " + requestCode + "  resultCode   " + resultCode);
        if (requestCode == 2000) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getBaseContext())) {
                    AppLogger.info(TAG, " onActivityResult permission granted");
                    useService = true;
                    if (!useService) {
                        client = new MakeClient(this);
                    }

                    sendCommand(useService, 2, null, null);
                } else {

                    AppLogger.info(TAG, " onActivityResult permission canDrawOverlays false ");
                    // The in-process route needs the client in place before sendCommand runs.
                    useService = false;
                    if (!useService) {
                        client = new MakeClient(this);
                    }

                    sendCommand(useService, 2, null, null);
                }
            }

        } else if (resultCode == 1) {
            // For any other request, result code 1 forwards the child's "output" extra as this
            // activity's result and finishes.
            Intent sIntent = new Intent();
            if (intent != null) {
                sIntent.putExtra("output", intent.getStringExtra("output"));
            }

            setResult(resultCode, sIntent);
            finish();
        } else {

            switch (requestCode) {
                case 3:
                    // A successful pick stores the album name and opens GifEditActivity with the
                    // picked stream uris under request 22; an empty or missing uri list opens
                    // nothing. This path expects a non-null result intent.
                    if (resultCode == RESULT_OK) {

                        String album = intent.getStringExtra("android.intent.extra.album");
                        AppHelper.saveAlbumName(this, album);
                        final ArrayList<Parcelable> uris = intent
                                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (uris != null && uris.size() != 0) {
                            Intent editIntent = new Intent();
                            editIntent.setClass(this, GifEditActivity.class);
                            editIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                    uris);
                            startActivityForResult(editIntent, 22);
                        }

                    }
                    break;

                case 22:
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * When no in-process job is running, madeGifs is set as the result, then either the rating
     * dialog is shown (when the network is available) or the activity finishes. While the client
     * is running, a confirmation dialog appears first. On confirm, it aborts abortPath if one is
     * known, removes matching rows from madeGifs, and returns the rest.
     */
    @Override
    public void onBackPressed() {
        if (useService || client == null || !client.isRunning()) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("madeGifPaths", madeGifs);
            setResult(RESULT_OK, intent);

            if (isNetworkAvailable(this)) {
                PrefsDialogHelper.showRatingDialog(this);
            } else {
                finish();
            }
        } else {
            Spanned spanned = UiUtils
                    .fromHtml(getString(R.string.msg_abort));
            PrefsDialogHelper.showMessageDialog(MakeActivity.this, spanned, R.string.abort,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (abortPath != null) {
                                sendCommand(useService, 4, abortPath, null);
                                // The iterator's remove is used so that rows can be dropped during
                                // the loop without a ConcurrentModificationException.
                                for (Iterator<Bundle> it = madeGifs.iterator(); it.hasNext(); ) {
                                    Bundle extra = it.next();
                                    String gifPath = extra.getString("gifPath");
                                    if (abortPath.equals(gifPath)) {
                                        it.remove();
                                    }
                                }
                            }
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("madeGifPaths", madeGifs);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });

        }
    }

    /**
     * The order matters: themedContext before setupList, then receiver registration, then the
     * route choice and first command. On API 33 and up, the receiver is registered as not
     * exported, so broadcasts from other apps do not reach it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.make_board);
        setRightVisible(false);
        themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);
        setupList();
        receiver = new MakeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvidor.media.gifmaker.Make_Action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        boolean is_filter = getIntent().getBooleanExtra("is_filter", false);
        // When invoked, this callback switches to the in-process client and sends command 2.
        SuccessCallback onSuccess = new SuccessCallback<String>() {
            @Override
            public void onSuccess(String result) {
                useService = false;
                if (!useService) {
                    client = new MakeClient(MakeActivity.this);
                }

                sendCommand(useService, 2, null, null);
            }
        };
        // When filtering is requested and checkOverlayPermission returns false, no command is sent
        // here; it waits for request 2000 or the callback. In every other case, the service route
        // is used at once.
        if (is_filter && !PermissionUtils.checkOverlayPermission(this, 2000, onSuccess)) {
            Analytics.sendScreen(this, TAG + "_f", null);
        } else {
            useService = true;
            if (!useService) {
                client = new MakeClient(MakeActivity.this);
            }

            sendCommand(useService, 2, null, null);
            Analytics.sendScreen(this, TAG, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_work, menu);
        return true;
    }

    /**
     * Runs in this order: send command 7 if MakeService is running, stop the in-process client,
     * then unregister the receiver that onCreate registered.
     */
    @Override
    public void onDestroy() {

        boolean serviceRunning = UiUtils.isServiceRunning(this, MakeService.class);
        if (serviceRunning) {
            AppLogger.info(TAG, "makeservice isMyServiceRunning = true");

            sendCommand(useService, 7, null, null);
        }

        if (!useService && client != null) {
            client.stop();
        }
        unregisterReceiver(receiver);

        super.onDestroy();
    }


    /**
     * Calling super.onBackPressed skips this class's override, so the home key neither shows the
     * abort dialog nor sets the list as the result.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Home key is handled like back
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            super.onBackPressed();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    /**
     * The list is not rebuilt from the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * Up navigation and the service-check item both finish with RESULT_OK but no list extra; the
     * service-check item also stops MakeService first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                handled = true;
                break;
            case R.id.menu_service_check:
                Intent service = new Intent(this, MakeService.class);
                stopService(service);

                setResult(RESULT_OK);
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * This and the lifecycle overrides below only delegate to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRightClicked() {
        super.onRightClicked();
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
     * Called back by PreviewFragment: it clears the fragment reference and opens sharing only when
     * a result uri came back.
     */
    @Override
    public void onResult(String resultUri, String gifPath, String extra) {
        fragment = null;
        if (resultUri != null) {
            shareGif(resultUri, gifPath);
        }
    }

}
