/*
 * Builds a map from font names to absolute file paths by listing font folders: either a fixed set
 * of system folders or one given folder. A .ttf file is named by the full-name record in its name
 * table, which NameTableReader parses from the big-endian table directory. An .otf file is named
 * by its file name without the extension, once Typeface can load it. Files that yield no name are
 * left out, and missing folders are skipped.
 */
package com.fenvidor.media.gifmaker.common.view;

import android.graphics.Typeface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class FontScanner {

    public static HashMap<String, String> scanSystemFonts() {

        String[] content = new String[]{"/system/fonts", "/system/font", "/data/fonts"};

        // Scan System Fonts
        return scanFonts(content);

    }

    public static HashMap<String, String> scanFontDirectory(String path) {
        return scanFonts(new String[]{path});
    }

    /**
     * When two files yield the same font name, the one listed later replaces the earlier entry.
     */
    private static HashMap<String, String> scanFonts(String[] paths) {

        HashMap<String, String> fontsMap = new HashMap<>();
        NameTableReader nameTableReader = new NameTableReader();
        File entry;
        String fileName;
        String fontName;
        File directory;

        for (String currentPath : paths) {

            directory = new File(currentPath);
            if (!directory.exists()) {
                continue;
            }

            File[] fileContent = directory.listFiles();
            // listFiles returns null when the path isn't a readable directory.
            if (fileContent == null) {
                continue;
            }

            for (File fontFile : fileContent) {
                entry = fontFile;
                fontName = null;

                // Check for TrueType font
                fileName = entry.getName().toLowerCase();
                if (fileName.endsWith(".ttf")) {
                    fontName = nameTableReader.readFontName(entry.getAbsolutePath());
                }
                // Check for OpenType font
                else if (fileName.endsWith(".otf")) {
                    Typeface typeface = Typeface.createFromFile(entry.getAbsolutePath());
                    if (typeface != null) {
                        // The regex removes the last dot and everything after it; for example,
                        // Roboto-Bold.otf becomes Roboto-Bold.
                        fontName = entry.getName().replaceFirst("[.][^.]+$", "");
                    }
                }

                if (fontName != null) {
                    fontsMap.put(fontName, entry.getAbsolutePath());
                }
            }

        }

        // Callers get null, not an empty map, when no folder held a usable font.
        return fontsMap.isEmpty() ? null : fontsMap;

    }

    private static class NameTableReader {

        /**
         * The open file is held in a field so the read helpers can share it. One reader serves
         * every file in a scan, and readFontName closes the file before returning.
         */
        private RandomAccessFile file = null;

        /**
         * Returns the first matching full-name record that fits inside the table. Returns null
         * when the version is not one of the two accepted values, when no such record exists, or
         * when reading fails.
         */
        public String readFontName(String path) {

            try {
                file = new RandomAccessFile(path, "r");

                int version = readInt();
                if (version != 0x74727565 && version != 0x00010000)
                    return null;

                int numTables = readUnsignedShort();
                int entryOffset;
                int offset;
                int length;

                readUnsignedShort(); // searchRange
                readUnsignedShort(); // entrySelector
                readUnsignedShort(); // rangeShift

                // Each directory entry is 16 bytes: tag, checksum, offset and length, each a
                // 4-byte big-endian value. Only the table whose tag matches is read.
                for (int i = 0; i < numTables; i++) {
                    int tag = readInt();
                    readInt(); // checkSum
                    offset = readInt();
                    length = readInt();
                    if (tag == 0x6e616d65) {
                        int count, stringOffset, platform, nameid, len;
                        byte[] nameTableBuffer = new byte[length];

                        file.seek(offset);
                        readFully(nameTableBuffer);

                        // Inside the loaded table, the record count is at byte 2 and the start of
                        // string storage at byte 4.
                        count = readUnsignedShortAt(nameTableBuffer, 2);
                        stringOffset = readUnsignedShortAt(nameTableBuffer, 4);

                        for (int nameRecordIndex = 0; nameRecordIndex < count; nameRecordIndex++) {
                            // each name record is 12 bytes, starting after the 6 byte header
                            entryOffset = nameRecordIndex * 12 + 6;
                            // Records start after a 6-byte header, with platform at +0, name ID at
                            // +6, length at +8 and offset at +10. For record 2 these fields are at
                            // bytes 30, 36, 38 and 40.
                            platform = readUnsignedShortAt(nameTableBuffer, entryOffset);

                            // full font name on the Macintosh platform
                            nameid = readUnsignedShortAt(nameTableBuffer, entryOffset + 6);
                            if (nameid == 4 && platform == 1) {
                                len = readUnsignedShortAt(nameTableBuffer, entryOffset + 8);
                                // The record's offset counts from string storage, so stringOffset
                                // is added. The check below keeps the slice inside the buffer, and
                                // the bytes are decoded with the platform's default charset.
                                offset = readUnsignedShortAt(nameTableBuffer, entryOffset + 10) + stringOffset;
                                if (offset >= 0 && offset + len <= nameTableBuffer.length) {
                                    return new String(nameTableBuffer, offset, len);
                                }
                            }
                        }
                    }

                }
            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException e) {
                return null;
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }

            return null;
        }

        private int readUnsignedShortAt(byte[] buffer, int pos) {
            // Joins two bytes in big-endian order; for example, 0x01 followed by 0x02 gives 258.
            return ((buffer[pos] & 0xff) << 8) | (buffer[pos + 1] & 0xff);
        }

        private void readFully(byte[] buffer) throws IOException {
            // One read must fill the whole buffer. A short read becomes an IOException, which
            // readFontName turns into null.
            if (file.read(buffer) != buffer.length) {
                throw new IOException();
            }
        }

        private int readUnsignedShort() throws IOException {
            return (readUnsignedByte() << 8) | readUnsignedByte();
        }

        private int readUnsignedByte() throws IOException {
            return file.read() & 0xff;
        }

        private int readInt() throws IOException {
            return (readUnsignedByte() << 24) | (readUnsignedByte() << 16) |
                    (readUnsignedByte() << 8) | readUnsignedByte();
        }


    }

}
