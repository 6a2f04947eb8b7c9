/*
 * Reads iCalendar data into provider objects. parseCalendarTimezone fills a TimeZone with its
 * TZID, an optional TZURL and one Observance for each child component, and parseCalendarMethod
 * maps the METHOD value to an integer code. The timezone result comes back through a one-element
 * array. That array gets a fresh TimeZone before any check, so callers receive an object even when
 * parsing stops early.
 */
package com.velberia.email.service.calendar;

import android.text.TextUtils;

import com.android.calendarcommon2.ICalendar;
import com.android.emailcommon.provider.Observance;
import com.android.emailcommon.provider.TimeZone;
import com.velberia.log.utils.LogUtils;

import java.util.List;
import java.util.function.Consumer;

public class CalendarParser {
	public static final String TZID = "TZID";
	public static final String TZURL = "TZURL";
	public static final String TZNAME = "TZNAME";
	public static final String RDATE = "RDATE";
	public static final String RRULE1 = "RRULE";
	public static final String TZ_DTSTART = "DTSTART";
	public static final String TZOFFSETFROM = "TZOFFSETFROM";
	public static final String TZOFFSETTO = "TZOFFSETTO";

	public static final String COMMENT = "COMMENT";
	public static final String METHOD = "METHOD";

	/**
	 * Stops with only the empty TimeZone when TZID is absent or empty. It also stops after setting
	 * TZID and TZURL when the component has no children.
	 */
	public static void parseCalendarTimezone(ICalendar.Component vtimezone,
			final TimeZone timezone[]) {
		timezone[0] = new TimeZone();
		ICalendar.Property property = vtimezone.getFirstProperty(TZID);
		if (property == null) {
			LogUtils.w(LogUtils.TAG, "No TZID");
			return;
		} else if (TextUtils.isEmpty(property.getValue())) {
			LogUtils.w(LogUtils.TAG, "TZID is empty!");
			return;
		}

		timezone[0].setTzId(property.getValue());
		// TZURL is optional; when present, its value is stored as is, even if empty.
		property = vtimezone.getFirstProperty(TZURL);
		if (property == null) {
		} else {
			timezone[0].setTzUrl(property.getValue());
		}

		List<ICalendar.Component> standardcs = vtimezone.getComponents();
		if (standardcs == null || standardcs.isEmpty()) {
			LogUtils.w(LogUtils.TAG, "VTIMEZONE is empty!");
			return;
		}

		// Each child becomes an Observance named after the child component. Only the first
		// occurrence of each property is read, and absent properties leave the field unset.
		standardcs.forEach(new Consumer<ICalendar.Component>() {
			public void accept(ICalendar.Component vobservance) {

				String name = vobservance.getName();

				Observance observance = new Observance();
				observance.setName(name);

				ICalendar.Property property = vobservance
						.getFirstProperty(TZ_DTSTART);
				if (property == null) {
				} else {
					observance.setDtstart(property.getValue());
				}

				property = vobservance.getFirstProperty(TZOFFSETFROM);
				if (property == null) {
				} else {
					observance.setTzOffsetFrom(property.getValue());
				}

				property = vobservance.getFirstProperty(TZOFFSETTO);
				if (property == null) {
				} else {
					observance.setTzOffsetTo(property.getValue());
				}

				property = vobservance.getFirstProperty(TZNAME);
				if (property == null) {
				} else {
					observance.setTzName(property.getValue());
				}

				property = vobservance.getFirstProperty(RDATE);
				if (property == null) {
				} else {
					observance.setRdate(property.getValue());
				}

				property = vobservance.getFirstProperty(RRULE1);
				if (property == null) {
				} else {
					observance.setRrule(property.getValue());
				}

				property = vobservance.getFirstProperty(COMMENT);
				if (property == null) {
				} else {
					observance.setComment(property.getValue());
				}

				// Appends to the list held by the TimeZone, so observances keep the order of the
				// child components.
				timezone[0].getObservances().add(observance);
			}
		});

	}

	/**
	 * Matching is exact and case-sensitive. For example, "CANCEL" yields 5, while "cancel" falls
	 * to the default, is logged and returns 0.
	 */
	public static int parseCalendarMethod(ICalendar.Component vcalendar) {
		int method = 0;
		ICalendar.Property property = vcalendar.getFirstProperty(METHOD);
		if (property != null) {
			// Event method codes: 1 publish ... 8 decline counter, 0 when unknown
			switch (property.getValue()) {
			case "PUBLISH":
				method = 1;
				break;
			case "REQUEST":
				method = 2;
				break;
			case "REPLY":
				method = 3;
				break;
			case "ADD":
				method = 4;
				break;
			case "CANCEL":
				method = 5;
				break;
			case "REFRESH":
				method = 6;
				break;
			case "COUNTER":
				method = 7;
				break;
			case "DECLINECOUNTER":
				method = 8;
				break;
			default:
				LogUtils.w(LogUtils.TAG, "Unknown calendar method: " + property.getValue());
			}

		}
		return method;
	}
}
