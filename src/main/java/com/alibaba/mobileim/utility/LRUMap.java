/*
 * Map that uses insertion order as recency: get and put move a key to the newest end. Once the
 * size exceeds maxCount (default 30), put first drops a batch of the oldest entries. The
 * overridden get, put, clear and remove are synchronized.
 */
package com.alibaba.mobileim.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class LRUMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 281711306317157895L;
	private int maxCount=30;
	public LRUMap() {
		super();
	}
	
	
	public LRUMap(int maxCount) {
		super();
		this.maxCount = maxCount;
	}

	@Override
	public synchronized V get(Object key) {
		V value = null;
		if(containsKey(key)){
			// Removing the key and putting it back moves it to the newest end.
			put((K)key, remove(key));
			value = super.get(key);
		}
		return value;
	}

	@Override
	public synchronized V put(K key, V value) {
		if(size()>maxCount){
			Iterator<K> keyIterator = keySet().iterator();
			int startIndex = 0;
			// Trims the overflow plus a quarter of maxCount: with maxCount 30 and 31 entries, 31 -
			// 30 + 7 = 8 oldest keys are removed before the new entry goes in.
			int halfCount = size() - maxCount +maxCount/4;
			ArrayList<K> keyRemoveList = new ArrayList<K>();
			if(keyIterator!=null){
				while(keyIterator.hasNext()){
					startIndex++;
					if(startIndex>halfCount){
						break;
					}
					keyRemoveList.add(keyIterator.next());
				}
				for(K temp : keyRemoveList){
					remove(temp);
				}
			}
		}
		if(containsKey(key)){
			remove(key);
		}
		return 	super.put(key, value);
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized V remove(Object key) {
		return super.remove(key);
	}
	
	public void setMaxCount(int maxCount){
		this.maxCount= maxCount;
	}
}
