package com.google.c.b.a;

final class y implements com.google.c.TypeAdapterFactory {

    y() {
    }

    @Override
    public <T> com.google.c.TypeAdapter<T> create(com.google.c.Gson gson, com.google.c.c.TypeToken<T> typeToken) {
        // Only an exact match on java.sql.Time gets an adapter; every other type gets null.
        return typeToken.a() == java.sql.Time.class ? (com.google.c.TypeAdapter<T>) new x() : null;
    }
}
