/*
 * Dispatches taps on a row's action views by view id, using the row's Bundle of gifPath, workPath
 * and resultUri. Abort opens a confirmation dialog backed by AbortConfirmListener, show opens a
 * PreviewFragment, and share hands both paths to the activity. Delete either removes a failed row
 * at once or first asks through a delete dialog, whose ConvertCallback cleans up on success.
 */
package com.fenvidor.media.gifmaker.make;

import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.worker.PreviewFragment;

import java.io.File;

class ItemClickListener implements View.OnClickListener {
    /**
     * Shared with AbortConfirmListener and ConvertCallback, which reach the item list, activity
     * and context through it.
     */
    final MakeAdapter adapter;
    /**
     * Row index fixed when the listener was built and used as the item index in each branch.
     */
    private final int position;

    ItemClickListener(MakeAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.textAbort: {
                Bundle localBundle = (Bundle) this.adapter.getItem(position);
                Spanned str = Html
                        .fromHtml(this.adapter.activity
                                .getString(R.string.msg_service_abort));

                // Only gifPath is read here; the dialog listener does nothing when it is empty.
                final String gifPath = localBundle.getString("gifPath");

                AppHelper.showMessageDialog(
                        this.adapter.context,
                        str,
                        R.string.abort,
                        new AbortConfirmListener(this, gifPath, position));
                break;
            }
            case R.id.textShow: {
                // This item comes from the activity's adapter rather than this.adapter.
                Bundle bundle = (Bundle) this.adapter.activity.adapter.getItem(position);
                String resultUri = bundle.getString("resultUri");
                String gifPath = bundle.getString("gifPath");
                // Without a gifPath no preview is shown; the preview fragment is added without a
                // container under the tag dialog.
                if (!TextUtils.isEmpty(gifPath)) {
                    PreviewFragment previewFragment = PreviewFragment.newInstance(resultUri,
                            gifPath, null);
                    FragmentTransaction t = this.adapter.activity.getFragmentManager()
                            .beginTransaction();
                    t.add(previewFragment, "dialog").commit();
                }
                break;
            }
            case R.id.textDelete:
                try {
                    if (this.position >= 0) {
                        Bundle bundle = (Bundle) this.adapter.getItem(position);
                        final String resultUri = bundle.getString("resultUri");
                        // A resultUri of exactly "error" marks a failed conversion: its gif and
                        // work files are deleted without asking and the row goes at once.
                        if (!TextUtils.isEmpty(resultUri)
                                && "error".equals(resultUri)) {
                            String gifPath = bundle.getString("gifPath");

                            File file = new File(gifPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            String workPath = bundle.getString("workPath");
                            file = new File(workPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            this.adapter.items.remove(position);
                            this.adapter.notifyDataSetChanged();
                        } else if (!TextUtils.isEmpty(resultUri)) {
                            final String gifPath = bundle.getString("gifPath");

                            Uri resultUri0 = Uri.parse(resultUri);
                            AppHelper.showDeleteDialog(
                                    this.adapter.context,
                                    resultUri0,
                                    gifPath,
                                    false,
                                    new ConvertCallback(this, bundle,
                                            position));
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the delete branch, such as a missing path passed to new
                    // File, is printed and ends the tap, keeping whatever deletions already
                    // happened.
                    e.printStackTrace();
                }
                break;
            case R.id.textShare:
                if (this.position >= 0) {
                    Bundle bundle = (Bundle) this.adapter.getItem(position);
                    String resultUri = bundle.getString("resultUri");
                    String gifPath = bundle.getString("gifPath");
                    // Both values are passed on unchecked, and either is null if the Bundle lacks
                    // that key.
                    this.adapter.activity.share(resultUri, gifPath);
                }
                break;
            default:
                break;
        }
    }
}
