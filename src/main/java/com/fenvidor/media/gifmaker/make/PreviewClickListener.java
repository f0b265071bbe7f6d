/*
 * Opens a PreviewFragment for a tapped list row, passing the row's result uri and gif path, and
 * adds it through a fragment transaction under the tag "dialog".
 */
package com.fenvidor.media.gifmaker.make;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.fenvidor.media.gifmaker.common.PreviewFragment;

class PreviewClickListener implements android.widget.AdapterView.OnItemClickListener{
    final  MakeActivity activity;

    PreviewClickListener(MakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Bundle bundle = (Bundle) activity.adapter.getItem(pos);
        String resultUri = bundle.getString("resultUri");
        String gifPath = bundle.getString("gifPath");
        // Rows without a gif path open nothing; a row still in progress passes its null result uri
        // as-is.
        if (!TextUtils.isEmpty(gifPath)) {
            PreviewFragment fragment = PreviewFragment.newInstance(resultUri, gifPath, null);
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            ft.add(fragment, "dialog");
            ft.commit();
        }
    }
}
