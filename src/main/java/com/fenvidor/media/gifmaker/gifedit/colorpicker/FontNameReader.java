/*
 * Reads one name string out of a TrueType or OpenType font file. It checks the sfnt version, walks
 * the table directory to the name table, loads that table whole, and returns the first in-bounds
 * record with platform 1 and name ID 4. The read helpers all share the single RandomAccessFile
 * field, which readFontFamilyName opens and closes on each call, so one instance must not read two
 * files at once. Any failure yields null.
 */
package com.fenvidor.media.gifmaker.gifedit.colorpicker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class FontNameReader {
    private RandomAccessFile file = null;

    private int readInt()
            throws IOException {
        // Big-endian: the first byte read becomes the top 8 bits, so bytes 00 01 00 00 give 65536,
        // and a set top bit makes the int negative.
        return (readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
    }

    private int readUnsignedByte()
            throws IOException {
        return 0xFF & this.file.read();
    }

    private int readUnsignedShort()
            throws IOException {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    private int readUnsignedShortAt(byte[] buffer, int offset) {
        return (buffer[offset] & 0xFF) << 8 | buffer[(offset + 1)] & 0xFF;
    }

    public String readFontFamilyName(String filePath) {
        try {
            file = new RandomAccessFile(filePath, "r");
            int version = readInt();
            // sfnt version: 'true' or 0x00010000
            if ((version == 1953658213) || (version == 65536)) {
                // numTables; the next three shorts (search range, entry selector, range shift) are
                // skipped.
                int tableCount = readUnsignedShort();
                readUnsignedShort();
                readUnsignedShort();
                readUnsignedShort();
                int i = 0;
                while (i < tableCount) {
                    // Each 16-byte directory entry holds the tag, a checksum (ignored), the offset
                    // and the length.
                    int tag = readInt();
                    readInt();
                    int offset = readInt();
                    int length = readInt();
                    // 'name' table
                    if (tag == 1851878757) {
                        byte[] table = new byte[length];
                        file.seek(offset);
                        this.readFully(table);

                        int count = this.readUnsignedShortAt(table, 2);
                        int stringOffset = this.readUnsignedShortAt(table, 4);
                        for (int j = 0; j < count; ++j) {
                            // Name records follow the 6-byte header and are 12 bytes each, so
                            // record 2 begins at byte 30; the name ID sits at +6, the length at +8
                            // and the string offset at +10.
                            int record = 6 + 12 * j;
                            int platformId = this.readUnsignedShortAt(table, record);
                            int nameId = this.readUnsignedShortAt(table, record + 6);
                            if ((nameId == 4) && (platformId == 1)) {
                                int strLength = this.readUnsignedShortAt(table, record + 8);
                                // The record offset is relative to the string storage: storage at
                                // 150 plus record offset 20 gives byte 170. The bounds check keeps
                                // new String inside the table, which decodes with the platform
                                // default charset.
                                int strOffsetInBuf = stringOffset + this.readUnsignedShortAt(table, record + 10);
                                if ((strOffsetInBuf >= 0) && (strOffsetInBuf + strLength <= table.length))
                                    return new String(table, strOffsetInBuf, strLength);
                            }
                        }
                    }
                    i += 1;
                }
            }
            return null;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {

        } finally {
            // Runs on every path, including the returns inside the try, so the file handle is
            // released.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    private void readFully(byte[] buf) throws IOException {
        if (file.read(buf) != buf.length) {
            throw new IOException();
        }
    }
}
