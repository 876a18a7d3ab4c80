/*
 * A LinkedHashMap kept in access order that drops its least recently used entry once its size
 * passes capacity.
 */
package com.welnovik.heydo.tools;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMap<K, V> extends LinkedHashMap<K, V> {
    private int capacity;

    public LruMap(int capacity) {
        super(capacity, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > capacity;
    }
}
