package com.solrinix.util;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values are held by soft references, so the JVM may drop them under memory pressure;
 * a dropped value reads as absent. Stands in for sun.misc.SoftCache, removed in JDK 9.
 */
public class SoftCache<K, V> extends AbstractMap<K, V> {
	private final HashMap<K, SoftReference<V>> map;

	public SoftCache() {
		map = new HashMap<>();
	}

	public SoftCache(int initialCapacity) {
		map = new HashMap<>(initialCapacity);
	}

	public SoftCache(int initialCapacity, float loadFactor) {
		map = new HashMap<>(initialCapacity, loadFactor);
	}

	public V get(Object key) {
		SoftReference<V> ref = map.get(key);
		return ref != null ? ref.get() : null;
	}

	public V put(K key, V value) {
		SoftReference<V> old = map.put(key, new SoftReference<>(value));
		return old != null ? old.get() : null;
	}

	public void clear() {
		map.clear();
	}

	/** A snapshot of the entries whose values are still held; removal through it also removes from the cache. */
	public Set<Map.Entry<K, V>> entrySet() {
		HashMap<K, V> live = new HashMap<>();
		map.forEach((k, r) -> {
			V v = r.get();
			if (v != null)
				live.put(k, v);
		});
		return new AbstractSet<Map.Entry<K, V>>() {
			public Iterator<Map.Entry<K, V>> iterator() {
				Iterator<Map.Entry<K, V>> it = live.entrySet().iterator();
				return new Iterator<Map.Entry<K, V>>() {
					private Map.Entry<K, V> last;

					public boolean hasNext() {
						return it.hasNext();
					}

					public Map.Entry<K, V> next() {
						return last = it.next();
					}

					public void remove() {
						it.remove();
						map.remove(last.getKey());
					}
				};
			}

			public int size() {
				return live.size();
			}
		};
	}
}
