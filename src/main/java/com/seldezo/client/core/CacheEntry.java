package com.seldezo.client.core;

import app.contacts.ChannelUser;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.TimeUtils;

class CacheEntry {
	
    public CacheEntry() {
    }
	
    public CacheEntry(long time, String id, ChannelUser value, String tag, long size, int ttl) {
    	set(time, id, value, tag, size, ttl);
	}

	private String extra;
	
	long time;
    
    String id;
    
    ChannelUser value;
    
    String tag;
    
    long size;
    
    int ttl;
    
    /**
     * Устанавливает параметры кэша.
     */
    public void set(long time, String id, ChannelUser value, String tag, long size, int ttl) {
    	this.time = time;
    	this.id = id;
    	this.value = value;
    	this.tag = tag;
    	this.size = size;
    	// A negative ttl is stored as its absolute value, so -500 behaves like 500.
    	this.ttl = Math.abs(ttl);
    	// Each set call clears extra.
    	this.extra = null;
	}
    
    /**
     * Возвращает признак того что срок актуальности записи истек.
     * @return
     * true - срок истек false - иначе.
     */
    public boolean isExpired() {
    	// Strictly greater: with time 1000 and ttl 500, the entry is still current at 1500 and
    	// expired at 1501.
    	return (TimeUtils.getElapsedMillis()-this.time) > ttl;
    }
    
    /**
     * Устанавливает значение.
     * @param value
     * Значение.
     */
    public void setExtra(String value) {
    	this.extra = value;
    }
    
    /**
     * Возвращает значение.
     * @return
     * Значение.
     */
    public String getExtra() {
		return this.extra;
	}

	public static SortComparator getFactory() {
		SortComparator result = factory;
		if (result == null) {
			result = new ContactSortComparator();
			factory = result;
		}
		return result;
	}
	
	private static SortComparator factory;
}
