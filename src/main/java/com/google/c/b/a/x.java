/*
 * Converts java.sql.Time to and from a JSON string in the 12-hour "hh:mm:ss a" form, and maps JSON
 * null to null in both directions. The static factory a hands out new instances of this adapter
 * for Time. Both conversion methods are synchronized because they share the single
 * SimpleDateFormat b. A string that doesn't parse becomes a JsonSyntaxException.
 */
package com.google.c.b.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class x extends com.google.gson.TypeAdapter {

    public static final com.google.gson.TypeAdapterFactory a;
    private final DateFormat b;

    static {
        a = new y();
    }

    public x() {
        // The pattern has no date fields, so a parsed time falls on the epoch day in the default
        // time zone; for example, "03:15:00 PM" becomes 15:15 on that day. The AM/PM marker
        // follows the default locale.
        b = new SimpleDateFormat("hh:mm:ss a");
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        // A value that is not a Time throws ClassCastException here.
        a(writer, (Time) value);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return a(reader);

    }

    public synchronized Time a(JsonReader reader) throws IOException {
        Time time;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            time = null;
        } else {
            try {
                java.util.Date date = b.parse(reader.nextString());
                time = new Time(date.getTime());
            } catch (ParseException parseexception) {
                throw new JsonSyntaxException(parseexception);
            }
        }
        return time;
    }

    public synchronized void a(JsonWriter writer, Time value) throws IOException {
        String s;
        if (value == null)
            s = null;
        else
            s = b.format(value);
        // When s is null, writer.value writes a JSON null.
        writer.value(s);
    }

}
