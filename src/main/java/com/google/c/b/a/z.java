/*
 * A Gson adapter wrapper that always reads through the delegate b. On write it may switch to the
 * adapter that Gson a supplies for the value's runtime type, but it keeps b when that replacement
 * would only be reflective and b is not. c is the declared type used for this comparison.
 */
package com.google.c.b.a;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class z<T> extends com.google.gson.TypeAdapter<T> {

    private final com.google.gson.Gson a;
    private final com.google.gson.TypeAdapter<T> b;
    private final Type c;

    z(com.google.gson.Gson a, com.google.gson.TypeAdapter<T> b, Type c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        return b.read(reader);
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        com.google.gson.TypeAdapter adapter = b;
        Type type = a(c, value);
        // The comparison is by identity, so a null value or a declared type that a() keeps
        // unchanged goes straight to b.
        if (type != c) {
            TypeToken typeToken = TypeToken.get(type);
            adapter = a.getAdapter(typeToken);
            // prefer the declared adapter over a reflective one for the runtime type
            if ((adapter instanceof com.google.gson.internal.bind.ReflectiveTypeAdapterFactory.Adapter) && !(b instanceof com.google.gson.internal.bind.ReflectiveTypeAdapterFactory.Adapter)) {
                adapter = b;
            }
        }
        adapter.write(writer, value);
    }

    /**
     * The runtime class replaces the declared type only for a non-null value whose declared type
     * is a Class or a type variable; parameterized and other Type forms are kept as they are. For
     * example, declared Object with the value Integer 5 gives Integer.class.
     */
    private Type a(Type declaredType, Object value) {
        Type type = declaredType;
        if (value != null)
            if (type == Object.class || (type instanceof TypeVariable) || (type instanceof Class))
                type = value.getClass();
        return type;
    }
}
