package cydeLio.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Maps each key to a list of values. A key that was never added yields an empty list, so callers
 * can iterate the result without a null check. Iterating yields one entry per key with its list.
 */
public class CCDHashMapList<K, V> implements Iterable<Map.Entry<K, List<V>>> {

	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public void add(K key, V value) {
		List<V> list = this.map.get(key);
		if (list == null) {
			list = new LinkedList<V>();
			this.map.put(key, list);
		}
		list.add(value);
	}

	/**
	 * Adds the value to the key's list only if the list does not hold it yet.
	 */
	public void addOnce(K key, V value) {
		if (!get(key).contains(value)) {
			add(key, value);
		}
	}

	public List<V> get(K key) {
		List<V> list = this.map.get(key);
		if (list == null) {
			return new LinkedList<V>();
		}
		return list;
	}

	public void clear() {
		this.map.clear();
	}

	@Override
	public Iterator<Map.Entry<K, List<V>>> iterator() {
		return this.map.entrySet().iterator();
	}
}
