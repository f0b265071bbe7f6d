/*
 * A Gson factory that creates a new x adapter only for the raw type java.sql.Time and returns null
 * for every other type, so Gson moves on to the next factory.
 */
package com.google.c.b.a;

final class y implements com.google.gson.TypeAdapterFactory {

    y() {
    }

    @Override
    public <T> com.google.gson.TypeAdapter<T> create(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> typeToken) {
        return typeToken.getRawType() == java.sql.Time.class ? (com.google.gson.TypeAdapter<T>) new x() : null;
    }
}
