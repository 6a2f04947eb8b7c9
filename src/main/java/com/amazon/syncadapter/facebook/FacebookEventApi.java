package com.amazon.syncadapter.facebook;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.pim.sync.calendar.CompleteEvent;
import com.amazon.pim.sync.calendar.EventDetails;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calendar event calls, sent through the SNDS request helpers of FacebookApi and parsed from their
 * JSON responses.
 */
public class FacebookEventApi extends FacebookApi {
	public static final String ISO8601DATETIMEFORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	public static final String ISO8601DATEFORMAT = "yyyy-MM-dd";
	
	/**
	 * All-day starts are printed as a UTC date. For example, dtstart 0 gives the epoch day in UTC,
	 * not the previous local day in zones west of UTC. A new instance is made per call because
	 * SimpleDateFormat is not thread-safe.
	 */
	public static final SimpleDateFormat newDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat(ISO8601DATEFORMAT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * Uses the default time zone, and Z appends its offset (for example +0100), so the instant is
	 * preserved.
	 */
	public static final SimpleDateFormat newDatetimeFormat() {
        return new SimpleDateFormat(ISO8601DATETIMEFORMAT);
    }
	
	public FacebookEventApi(URL sndsUrl, Context context) {
		super(sndsUrl, context);
		
	}
	
	/**
	 * Add an event to the calendar
	 * 
	 * @param completeEvent Event to add
	 * @param update If it is an update. Otherwise it is an insert.
	 * @param currentFacebookId FacebookId of the user
	 * @return the facebook event id
	 * @throws JSONException 
	 * @throws IOException 
	 */
	public String addOrUpdateEvent(CompleteEvent completeEvent, boolean update, String currentFacebookId) throws JSONException, IOException {
		// An insert posts to me/events. An update posts directly to the event's own _sync_id with
		// an empty sub-resource.
		EventDetails event = completeEvent.mainEventInstance;
		String url = "me";
		String eventResId = "events";
		String json;
		ContentValues eventValues = event.getEventValues();
		String id = eventValues.getAsString("_sync_id");
		if(update) {
			url = id;
			eventResId = "";
		}
		
		// On update, a user who is not the organizer can only send an RSVP. A deleted event
		// becomes declined. A selfAttendeeStatus other than 1, 2 or 4 leaves not_replied, so no
		// request is sent and json stays null.
		if (update && !completeEvent.isSelfOrganizer) {
			String responseStatus = "not_replied";
			if (eventValues.getAsInteger("deleted") == 1) {
				responseStatus = "declined";
			} else {
				int status = eventValues.getAsInteger("selfAttendeeStatus");
				// 1 = accepted, 2 = declined, 4 = tentative
				switch (status) {
				case 1:
					responseStatus = "attending";
					break;
				case 2:
					responseStatus = "declined";
					break;
				case 4:
					responseStatus = "maybe";
					break;
				}
			}
			if (responseStatus != "not_replied") {
				json = makeSNDSFacebookPostRequest(id, responseStatus, null);
			} else {
				// don't need to send RSVP
				json = null;
			}
		} else {
			JSONObject params = getParametersForEvent(event);
			json = makeSNDSFacebookPostRequest(url, eventResId, params);
		}
		// An RSVP or a skipped request returns no id, so on update the existing _sync_id is used.
		String facebookId = parseEventSourceId(json, id, update);

		// Invitations are managed only for events the user organizes.
		if (completeEvent.isSelfOrganizer) {			
			handleAttendees(facebookId, event, currentFacebookId);
		}
		return facebookId;
	}

    /**
     * Returns the id from the response. For updates, an empty or missing id falls back to
     * currentFacebookId. For inserts the result may be null or empty.
     */
    private static String parseEventSourceId(String json, String currentFacebookId, boolean updated) throws JSONException {
        String facebookId = null;
        if (json != null) {
            JSONObject responseJSON = new JSONObject(json);

            facebookId = responseJSON.optString("id");
        }
        if (updated && TextUtils.isEmpty(facebookId)) {
            facebookId = currentFacebookId;
        }
        return facebookId;
    }

	/**
	 * Handles invites
	 * 
	 * @param facebookId Id of the event
	 * @param event Event details
	 * @param currentFacebookId FacebookId of the user
	 * @return whether it is sucessful.
	 * @throws JSONException
	 * @throws IOException
	 */
	public boolean handleAttendees(String facebookId, EventDetails event, String currentFacebookId) throws JSONException, IOException {
		// The invitee list saved at the previous sync. Every current attendee is removed from it,
		// so it ends up holding only people dropped since then.
		Set<String> prevInvitees = getPreviousInvitees(event);
		
		//Handling attendance
		StringBuilder attendeeString = new StringBuilder();
		boolean amNotOnlyAttendee = false;
		for (ContentValues attendee : event.getAttendeeValuesList()) {
			String attendeeUid = attendee.getAsString("attendeeEmail");
			// Skips the user and anyone already invited. For example, with user "1", attendees
			// 1,2,3 and previous {3,4}: "2" is invited and 4 is uninvited.
			if (!TextUtils.equals(attendeeUid, currentFacebookId)
					&& !prevInvitees.contains(attendeeUid)) {
				if (amNotOnlyAttendee) {
					attendeeString.append(',');
				} else {
					amNotOnlyAttendee = true;
				}
				attendeeString.append(attendeeUid);
			}
			// Removed for every attendee, including the user, so none of them is uninvited below.
			prevInvitees.remove(attendeeUid);
		}
		// New invitees go out in one comma-separated request, and only if there is at least one.
		if (amNotOnlyAttendee) {
			JSONObject attendeeParams = new JSONObject();
			attendeeParams.put("users", attendeeString.toString());
			makeSNDSFacebookPostRequest(facebookId, "invited", attendeeParams);
		}
		// Each remaining former invitee gets its own delete request. Empty ids from the split are
		// skipped.
		for (String id : prevInvitees) {
			if (!TextUtils.isEmpty(id)) {
				JSONObject attendeeParams = getDeleteParameters();
				attendeeParams.put("user", id);
				makeSNDSFacebookPostRequest(facebookId, "invited", attendeeParams);
			}
		}
		return true;
	}
	
	/**
	 * The first ExtendedPropertyAttendees entry with a non-empty value wins. The returned set is
	 * always mutable, because handleAttendees removes entries from it.
	 */
	private Set<String> getPreviousInvitees(EventDetails event) {
		for (ContentValues extendedProperty : event.getExtendedValuesList()) {
			if (TextUtils.equals(extendedProperty.getAsString("name"), 
					"ExtendedPropertyAttendees")) {
				String prevInviteesString = extendedProperty.getAsString("value");
				if (!TextUtils.isEmpty(prevInviteesString)) {
					String[] prevInvitees = prevInviteesString.split(",");
					HashSet<String> prevInviteesSet = new HashSet<String>(Arrays.asList(prevInvitees));
					return prevInviteesSet;
				}
			}
		}
		return new HashSet<String>();
	}
	
	/**
	 * delete an event
	 * 
	 * @param eventId id of the event
	 * @return serverResponse
	 * @throws JSONException
	 * @throws IOException
	 */
	public String deleteEvent(String eventId) throws JSONException, IOException {
		JSONObject params = getDeleteParameters();
		return makeSNDSFacebookPostRequest(eventId, "", params);
	}
	
	/**
	 * Get Facebook Id for current user
	 * @return facebook id
	 * @throws JSONException 
	 * @throws IOException 
	 */
	public String getFacebookId() throws JSONException, IOException {
		String url = "me";
		JSONObject params = new JSONObject();
		params.put("fields", "id");
		String json = makeSNDSFacebookGetRequest(url, params);
		String facebookId = null;
		if (json != null) {
			JSONObject responseJSON = new JSONObject(json);

			facebookId = responseJSON.optString("id");
		}
		return facebookId;
	}
	
	/**
	 * Fills the map with event ids and their updated times.
	 * 
	 * @param type event type filter passed to the facebook api, ignored if empty.
	 * @param eventList map to fill with event id to updated time
	 * @return whether the server returned an event list
	 * @throws JSONException
	 * @throws IOException
	 */
	public boolean getCalendarEventIdList(String type, Map<String, String> eventList) throws JSONException, IOException {
		// Results are written into the caller's map, so it must be given.
		if (eventList == null) {
			throw new IllegalArgumentException("Need a eventId map");
		}
		
		String url = "me/events"; 
		//TODO: limit fix 1000 can be modified to a smaller value based on requirement 
		JSONObject params = new JSONObject();
		params.put("fields", "id, updated_time");
		// A single request with no paging, so at most 1000 events are listed.
		params.put("limit", Integer.toString(1000)); 
		if (!TextUtils.isEmpty(type)) {
			params.put("type", type);
		}
		String json = makeSNDSFacebookGetRequest(url, params);
		if (json != null) {
			JSONObject responseJSON = new JSONObject(json);

			JSONArray eventListFromServer = responseJSON.optJSONArray("data");
			if (eventListFromServer != null) {
				for (int i = 0; i < eventListFromServer.length(); i++) {
					JSONObject eventFromServer = eventListFromServer.getJSONObject(i);
					String id = eventFromServer.optString("id");
                    String time = eventFromServer.optString("updated_time");

                    // Entries missing either id or updated_time are dropped.
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(time)) {
                    	eventList.put(id, time);
                    }
				}
				// True whenever a data array came back, even if it was empty.
				return true;
			}
		}
		return false;
	}

	/**
	 * For a Given EventId, it returns the Facebook Event in a JSON format
	 * @param idParam list of ids for which to get event details. 
	 * @throws JSONException
	 * @throws IOException
	 */
	public List<JSONObject> getEventData(List<String> idParam) throws JSONException, IOException {
		List<JSONObject> eventList = new ArrayList<JSONObject>();
		JSONObject params = new JSONObject();
		params.put("fields","end_time,id,updated_time,location,owner,start_time,timezone,is_date_only,description,privacy,name,invited");

		// One GET per id. Null responses are skipped, so the result can be shorter than idParam
		// and not aligned with it by index.
		for (String urlId : idParam) {
			String json = makeSNDSFacebookGetRequest(urlId, params);
			if (json != null) {
				JSONObject event = new JSONObject(json);
				eventList.add(event);
			}
		}
		return eventList;
	}
	
	/**
	 * Put the EventDetails into a JSON object
	 * @param event EventDetails
	 * @return A JSON model of the input.
	 * @throws JSONException
	 */
	private JSONObject getParametersForEvent(EventDetails event) throws JSONException {
		JSONObject json = new JSONObject();

		ContentValues event_values = event.getEventValues();
		json.put("name", event_values.getAsString("title"));
		json.put("description", event_values.getAsString("description"));
		json.put("location", event_values.getAsString("eventLocation"));
		Long start = event_values.getAsLong("dtstart");

		if (start != null) {
            // All-day events send only a start date and no end_time. Timed events send end_time
            // only when it is after the start.
            if (event_values.getAsInteger("allDay") == 1) {
                json.put("start_time", newDateFormat().format(new Date(start)));
            } else {
                SimpleDateFormat format = newDatetimeFormat();
                json.put("start_time", format.format(new Date(start)));
                Long end = event_values.getAsLong("dtend");
                if (end != null && end > start) {
                    json.put("end_time", format.format(new Date(end)));
                }
            }
		}
		// The privacy comes from sync_data3 and defaults to FRIENDS when empty.
		String privacy = event_values.getAsString("sync_data3");
		if (TextUtils.isEmpty(privacy)) {
			privacy = "FRIENDS";
		}
		json.put("privacy_type", privacy);
		return json;
	}
}
