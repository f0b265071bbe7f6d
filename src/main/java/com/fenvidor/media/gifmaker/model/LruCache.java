package com.fenvidor.media.gifmaker.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small least-recently-used map holding at most maxSize entries. Null values may be stored; get
 * returns null for them as for a miss.
 */
public class LruCache<K, V> {

	private final int maxSize;
	private final LinkedHashMap<K, V> map;

	public LruCache(final int maxSize) {
		this.maxSize = maxSize;
		this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > LruCache.this.maxSize;
			}
		};
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}

	public synchronized void evictAll() {
		map.clear();
	}
}
