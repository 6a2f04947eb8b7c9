/*
 * Turns the meeting details carried in a Graph message's raw JSON into a packed meeting-info
 * string and flag bits on the local copy of that message. parseEventInMessage binds the JSON to
 * ServerEventBean and fills a PackedString builder with title, times, location and organizer.
 * parseInnerEvent then adds the embedded event's fields, and the meeting message type is mapped to
 * a flag. parseMeetingRequestDt turns each Graph date-time and zone pair into the UTC form made by
 * CalendarUtilities.
 */
package com.velberia.graph.service.helper;

import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.provider.EmailContent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.android.emailcommon.mail.PackedString;
import com.android.exchange.utility.CalendarUtilities;
import com.velberia.graph.service.bean.ServerEventBean;
import com.velberia.graph.utils.GraphUtils;
import com.microsoft.graph.models.extensions.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class EventMessageHelper {

	public static void parseEventInMessage(Context context, long accountId, EmailContent.Message localMessage, Message message) {
		JsonObject object = message.getRawObject();
		ServerEventBean bean = new Gson().fromJson(object.toString(), ServerEventBean.class);
		String type = bean.meetingMessageType;
		// A message with no meeting type is left untouched: neither mMeetingInfo nor mFlags
		// change.
		if (TextUtils.isEmpty(type)) {
			return;
		}

		PackedString.Builder builder = new PackedString.Builder();
		builder.put("TITLE", message.subject);
		builder.put("DTSTART", parseMeetingRequestDt(bean.startDateTime) );
		builder.put("DTEND", parseMeetingRequestDt(bean.endDateTime) );
		ServerEventBean.LocationBean locationBean = bean.location;
		if(locationBean != null) {
			builder.put("LOC", locationBean.displayName);
		}
		if (message.from != null && message.from.emailAddress != null && message.from.emailAddress.address != null) {
			builder.put("ORGMAIL", message.from.emailAddress.address);
		}
		ServerEventBean.EventBean eventBean = bean.event;
		// Event values are put after the message-level ORGMAIL and LOC, under the same keys, and a
		// calendar sync is requested only when an event is embedded.
		if (eventBean != null) {
			parseInnerEvent(builder, eventBean);
			GraphUtils.requestCalenderSync(context, accountId);
		}
		// mMeetingInfo is set for any non-empty type, even one that matches none of the checks
		// below.
		localMessage.mMeetingInfo = builder.toString();

		int messageFlag = -1;

		// Map the meeting message type to the local message flag
		if ("meetingRequest".equalsIgnoreCase(type)) {
			messageFlag = 4;
		}
		if ("meetingCancelled".equalsIgnoreCase(type)) {
			messageFlag = 8;
		}
		if ("meetingAccepted".equalsIgnoreCase(type)) {
			messageFlag = 512;
		}
		if ("meetingTenativelyAccepted".equalsIgnoreCase(type)) {
			messageFlag = 512;
		}
		if ("meetingDeclined".equalsIgnoreCase(type)) {
			messageFlag = 8;
		}
		// Flags are OR-ed in, so existing bits stay; e.g. a "meetingAccepted" message with flags 1
		// ends with 1 | 512 = 513, and an unmatched type leaves them as they were.
		if (messageFlag != -1) {
			localMessage.mFlags = localMessage.mFlags | messageFlag;
		}
	}



	private static void parseInnerEvent(PackedString.Builder builder, ServerEventBean.EventBean eventBean) {
		ServerEventBean.EventBean.OrganizerBean organizerBean = eventBean.organizer;
		if (organizerBean != null) {
			ServerEventBean.EventBean.OrganizerBean.EmailAddressBeanXX emailAddressBeanXX = organizerBean.emailAddress;
			if (emailAddressBeanXX != null) {
				String address = emailAddressBeanXX.address;
				String name = emailAddressBeanXX.name;
				builder.put("ORGMAIL", address);
			}
		}
		builder.put("RESPONSE", String.valueOf(eventBean.responseRequested));

		ServerEventBean.EventBean.LocationBeanX locationBeanX = eventBean.location;
		if(locationBeanX != null) {
			builder.put("LOC", locationBeanX.displayName);
		}

		builder.put("ALLDAY", String.valueOf(eventBean.isAllDay));
		builder.put("UID", eventBean.iCalUId);
		builder.put("EVENTID", eventBean.id);
	}

	private static String parseMeetingRequestDt(ServerEventBean.DateTimeBean dateTimeBean) {
		if (dateTimeBean == null) return null;
		try {
			String dateTime = dateTimeBean.dateTime;
			String displayTimeZone = dateTimeBean.timeZone;
			// Drops everything from the last '.' on, so a value such as "T09:30:00.0000000" is
			// parsed as "T09:30:00" by the pattern below.
			dateTime = dateTime.substring(0, dateTime.lastIndexOf('.'));
			SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			// The Graph zone name decides which instant the wall-clock time stands for; an ID Java
			// does not recognise falls back to GMT.
			TimeZone timeZone = TimeZone.getTimeZone(displayTimeZone);
			parseFormat.setTimeZone(timeZone);
			Date date = parseFormat.parse(dateTime);
			long ms = date.getTime();
			return CalendarUtilities.millisToUTCDateTime(ms, true);
		} catch (ParseException e) {
		}
		// A missing bean or a parse failure gives null, which the caller puts under DTSTART or
		// DTEND.
		return null;
	}


}
