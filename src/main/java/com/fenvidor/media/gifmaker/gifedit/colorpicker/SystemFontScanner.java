/*
 * Builds a map from font name to absolute path by running FontNameReader over every file in three
 * fixed font directories. Directories that are missing or cannot be listed are skipped, and a name
 * seen again replaces the earlier path.
 */
package com.fenvidor.media.gifmaker.gifedit.colorpicker;

import java.io.File;
import java.util.HashMap;

public class SystemFontScanner {
    public static HashMap<String, String> findSystemFonts() {
        String[] fontDirs = new String[3];
        fontDirs[0] = "/system/fonts";
        fontDirs[1] = "/system/font";
        fontDirs[2] = "/data/fonts";
        HashMap<String, String> fonts = new HashMap<String, String>();
        FontNameReader reader = new FontNameReader();
        int i = fontDirs.length;
        for (int j = 0; j < i; ++j) {
            File[] files;
            File dir = new File(fontDirs[j]);
            if ((dir.exists()) && ((files = dir.listFiles()) != null)) {
                for (File fontFile : files) {
                    String familyName = reader.readFontFamilyName(fontFile.getAbsolutePath());
                    if (familyName != null)
                        fonts.put(familyName, fontFile.getAbsolutePath());
                }
            }
        }
        // An empty map is reported as null, so callers must check for null rather than for an
        // empty map.
        HashMap<String, String> result = null;
        if (!fonts.isEmpty())
            result = fonts;
        return result;
    }
}
