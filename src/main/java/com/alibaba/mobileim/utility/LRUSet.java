/*
 * Set that uses insertion order as recency: add moves an existing element to the newest end. When
 * size is above maxCount, add first removes the oldest size - maxCount + maxCount/4 elements, for
 * example 8 of 31 when maxCount is 30. Only add is synchronized.
 */
package com.alibaba.mobileim.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class LRUSet<K> extends LinkedHashSet<K> {

	private static final long serialVersionUID = 4253792603344937207L;
	private int maxCount=30;
	
	public LRUSet(int maxCount) {
		super();
		this.maxCount = maxCount;
	}
	
	@Override
	public synchronized boolean add(K key) {
		if(size()>maxCount){
			Iterator<K> keyIterator = iterator();
			int startIndex = 0;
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
		if(contains(key)){
			remove(key);
		}
		return 	super.add(key);
	}
	

}
