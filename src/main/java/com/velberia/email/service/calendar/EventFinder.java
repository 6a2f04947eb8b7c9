/*
 * Loads events and their related rows from the email content provider into in-memory objects.
 * findAndUpdateEvent collects an account's events whose eventState is 2. The other methods attach
 * attendees, alarms and a time zone to a given event by its id, and the time zone in turn loads
 * its observances. Each query appends only rows whose restored id is positive, and it prints and
 * swallows any exception, so rows read before the failure stay added. Every cursor is closed in
 * finally, and a null cursor adds nothing.
 */
package com.velberia.email.service.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.provider.Alarm;
import com.android.emailcommon.provider.Attendee;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Observance;
import com.android.emailcommon.provider.TimeZone;

import java.util.List;

public class EventFinder {

	/**
	 * Results are appended to updateEvents, which the caller owns; existing entries are kept, and
	 * rows arrive in ascending _id order.
	 */
	public static void findAndUpdateEvent(final Context context,
			List<EmailContent.Event> updateEvents, long accountId) {
		Uri uri = ContentUris.withAppendedId(EmailContent.Event.EVENT_ACCOUNT_URI,
				accountId);
		final Cursor cursor = context.getContentResolver().query(
				uri,
				EmailContent.Event.CONTENT_PROJECTION,
				"eventState=?",
				new String[] { String.valueOf(2) },
				"_id ASC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					EmailContent.Event event = new EmailContent.Event();
					event.restore(cursor);
					if(event.mId>0)
					{
						updateEvents.add(event);
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			
		}
	}

	/**
	 * Needs event.mId already set, as for an event loaded by findAndUpdateEvent; attendees are
	 * appended to the event's existing list in ascending _id order.
	 */
	public static void findAndUpdateAttendee(final Context context,
			EmailContent.Event event) {
		final Cursor cursor = context.getContentResolver().query(
				Attendee.CONTENT_URI,
				Attendee.CONTENT_PROJECTION,
				"eventKey=?",
				new String[] { String.valueOf(event.mId) }, "_id ASC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Attendee attendee = new Attendee();
					attendee.restore(cursor);
					if(attendee.mId>0)
					{
						event.getAttendees().add(attendee);
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}

	public static void findAndUpdateAlarm(final Context context,
			EmailContent.Event event) {
		final Cursor cursor = context.getContentResolver().query(
				Alarm.CONTENT_URI,
				Alarm.CONTENT_PROJECTION,
				"eventKey=?",
				new String[] { String.valueOf(event.mId) }, "_id ASC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Alarm alarm = new Alarm();
					alarm.restore(cursor);
					if(alarm.mId>0)
					{
						event.getAlarms().add(alarm);
					}	
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			
		}
	}

	/**
	 * Each valid row replaces the event's time zone, so with several rows the one with the highest
	 * _id is kept; observances are loaded into each of them as it is read.
	 */
	public static void findAndUpdateTimeZone(final Context context,
			EmailContent.Event event) {
		final Cursor cursor = context.getContentResolver().query(
				TimeZone.CONTENT_URI,
				TimeZone.CONTENT_PROJECTION,
				"eventKey=?",
				new String[] { String.valueOf(event.mId) }, "_id ASC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					TimeZone timeZone = new TimeZone();
					timeZone.restore(cursor);
					if(timeZone.mId>0)
					{
						event.setTimezone(timeZone);
						EventFinder.findAndUpdateObservance(context, timeZone);
					}	
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			
		}
	}

	private static void findAndUpdateObservance(final Context context,
			TimeZone timeZone) {
		// No sort order is given, so observances arrive in whatever order the provider returns.
		final Cursor cursor = context.getContentResolver().query(
				Observance.CONTENT_URI,
				Observance.CONTENT_PROJECTION,
				"timezoneKey=?",
				new String[] { String.valueOf(timeZone.mId) }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Observance observance = new Observance();
					observance.restore(cursor);
					if(observance.mId>0)
					{
						timeZone.getObservances().add(observance);
					}	
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		
	}

}
