/*
 * Handles the confirm button of the abort dialog for one list row. It sends MakeService an intent
 * with type 4 and the row's gifPath as url so the service drops that task, then removes the row
 * from the adapter. When the last row goes, the activity finishes with RESULT_OK and the now empty
 * list.
 */
package com.fenvidor.media.gifmaker.make;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

class AbortConfirmListener implements DialogInterface.OnClickListener {
    final ItemClickListener parent;
    private final String gifPath;
    private final int position;

    AbortConfirmListener(ItemClickListener parent, final String gifPath, final int position) {
        this.parent = parent;
        this.gifPath = gifPath;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty or null gifPath makes the click do nothing, so the row stays in the list.
        if (!TextUtils.isEmpty(this.gifPath)) {
            Intent intent = new Intent(
                    "com.fenvidor.media.gifmaker.make.IMakeService");
            intent.setClass(this.parent.adapter.activity, MakeService.class);
            intent.putExtra("type", 4);
            intent.putExtra("url", this.gifPath);
            this.parent.adapter.activity.startService(intent);

            this.parent.adapter.items.remove(position);

            if (this.parent.adapter.items.size() == 0) {
                Intent intent2 = new Intent();
                intent2.putParcelableArrayListExtra("madeGifPaths",
                        this.parent.adapter.items);
                this.parent.adapter.activity.setResult(
                        Activity.RESULT_OK, intent2);
                this.parent.adapter.activity.finish();
            } else {
                this.parent.adapter.notifyDataSetChanged();
            }
        }
    }
}
