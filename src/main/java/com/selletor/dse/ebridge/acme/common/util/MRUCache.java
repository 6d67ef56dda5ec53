package com.selletor.dse.ebridge.acme.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most capacity entries and drops the least recently used one when full. With
 * accessOrder a get also counts as a use; otherwise only a put does.
 */
public class MRUCache<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final int capacity;

    public MRUCache(int capacity, boolean accessOrder) {
        // capacity + 1 with load factor 1.0 leaves room for the one extra entry that a put adds
        // before removeEldestEntry drops the eldest.
        super(capacity + 1, 1.0f, accessOrder);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Called after every put. With a capacity of 0 or less, the map is empty again after each
        // put.
        return size() > capacity;
    }

    /**
     * A new list of the values, most recently used first.
     */
    public ArrayList<V> getArrayListOfValues() {
        // LinkedHashMap iterates eldest first, so reversing puts the most recent value first.
        ArrayList<V> values = new ArrayList<>(values());
        Collections.reverse(values);
        return values;
    }
}
