/*
 * Receives run statistics: maximum and minimum times, plus running total, success and failure
 * counts.
 */
package com.aliyun.iot.aep.page.debug.rhythm.business;

public interface RhythmCallBack {

	void maxTime(float time);
	void minTime(float time);
	void totalCount(int total);
	void onSuccessCount(int total);
	void onFailCount(int total);
}
