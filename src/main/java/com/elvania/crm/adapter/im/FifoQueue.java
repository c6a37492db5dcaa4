/*
 * Fixed-size key-value store that evicts the earliest-inserted key once length keys are held; the
 * queue keeps key order and the map keeps the values.
 */
package com.elvania.crm.adapter.im;

import java.util.HashMap;
import java.util.LinkedList;

public class FifoQueue<K, V> {
	private LinkedList<K> keyQueue;
	private HashMap<K, V> map;
	private int length;

	public FifoQueue(int length) {
		this.length = length;
		keyQueue = new LinkedList<K>();
		map = new HashMap<K, V>();
	}

	public void add(K key, V value) {
		if (keyQueue.size() >= length && !keyQueue.contains(key)) {
			K oldestKey = keyQueue.poll();
			map.remove(oldestKey);
		}

		// An existing key keeps its queue position, so updating its value does not delay its
		// eviction.
		if (keyQueue.contains(key)) {//如果有重复的先移除
			map.remove(key);
		} else {
			keyQueue.offer(key);
		}

		map.put(key, value);
	}

	public V get(K key) {
		return map.get(key);
	}
}
