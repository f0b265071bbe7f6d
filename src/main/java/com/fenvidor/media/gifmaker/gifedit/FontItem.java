/*
 * Pairs a font's display name with its file path, the form used by the font picker list and the
 * chosen-font record.
 */
package com.fenvidor.media.gifmaker.gifedit;

class FontItem {
    final DecorateFragment fragment;
    public String name;
    public String path;

    public FontItem(DecorateFragment decorateFragment, String name,
            String path) {
        fragment = decorateFragment;
        this.name = name;
        this.path = path;
    }
}
