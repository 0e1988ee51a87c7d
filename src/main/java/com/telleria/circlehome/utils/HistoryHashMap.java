/*
 * A TreeMap ordered by the given comparator whose values are collections. putAll merges instead of
 * replacing: for an existing key, the incoming elements are appended. For example, a→[1] merged
 * with a→[2] gives a→[1,2]. New keys store the caller's collection itself.
 */
package com.telleria.circlehome.utils;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("rawtypes")
public class HistoryHashMap<K,V extends Collection> extends TreeMap<K,V> {
	private static final String LOG_TAG = HistoryHashMap.class.getCanonicalName();

	public HistoryHashMap(Comparator<? super K> comparator) { super(comparator); }

	@Override
	public void putAll(Map<? extends K,? extends V> map) {
		AppLog.logDebug(LOG_TAG, "HistoryHashMap putAll");
		Collection foundList;
		for(K key : map.keySet()){
			foundList = get(key);
			if (foundList != null) {
				AppLog.logDebug(LOG_TAG, "HistoryHashMap putAll append with key: " + key);
				foundList.addAll(map.get(key));
			} else {
				put(key, map.get(key));
			}
		}
	}
}
