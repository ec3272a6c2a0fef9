/*
 * Holds an index and a timestamp, fixed at construction; the empty constructor leaves both at
 * zero.
 */
package com.norribex.vantage.vantagemdm.service;

public class IndexTimestamp {

	private Integer index = 0;
	private Long timestamp = 0l;
	
	public Long getTimestamp() {
		return timestamp;
	}
	
	public Integer getIndex() {
		return index;
	}
	
	public IndexTimestamp() {
	}
	
	public IndexTimestamp(Integer idx, Long ts) {
		index = idx;
		timestamp = ts;
	}
}
