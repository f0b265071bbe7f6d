/*
 * Long-press handler that asks for confirmation before clearing all items. It passes itself to
 * ClearAllConfirmListener so the dialog's button can reach the same fragment.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.R;

class ClearAllLongClickListener implements View.OnLongClickListener {
    final SelectionOverlayUpdater holder;

    ClearAllLongClickListener(SelectionOverlayUpdater holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {

        Spanned fromHtml = Html.fromHtml(holder.fragment.getString(R.string.msg_remove_all));
        AppHelper.showMessageDialog(holder.fragment.getActivity(), fromHtml, R.string.remove, new ClearAllConfirmListener(this));

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
