/*
 * Stand-in for Google Play services' data buffers: an iterable list that is closed after use.
 */
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class DataBuffer<T> implements Iterable<T> {
    private final List<T> items;

    DataBuffer(List<T> items) {
        this.items = items;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public void close() {
    }
}
