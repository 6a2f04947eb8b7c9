/*
 * Receives an event's start and end by activity name and event id, and a delay.
 */
package com.velberia.support.stat.intercept;

public interface Interception {

	public void onEventStart(String activityName, String eventId);
	public void onEventEnd(String activityName, String eventId);
	public void onDelay(long time);
}
