/*
 * Holds the id, title and icon of one entry in the custom popup menu; PopupMenu2 fills the id and
 * title and reads all three when drawing rows.
 */
package com.fenvidor.media.gifmaker.util.tool;

import android.graphics.drawable.Drawable;

public class MenuItem2 {

    private int itemId;
    private String title;
    private Drawable icon;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

}
