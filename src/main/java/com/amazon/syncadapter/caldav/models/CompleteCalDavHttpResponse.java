/*
 * Holds a parsed multistatus reply as a list of D:response entries and turns it into the values
 * the sync needs. findProp picks the first successful prop and serves the principal URL and
 * calendar home set. getCalendarList builds CalendarInfo entries from a calendar-list PROPFIND,
 * getEventMetaDataList maps event hrefs to etags, and getEventDataForIds collects href, etag and
 * calendar data from a multiget reply. Which method fits depends on the request body that produced
 * the reply; findProp gives null and the list and map builders give empty results when mList is
 * null.
 */
package com.amazon.syncadapter.caldav.models;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.amazon.pim.logging.Logging;
import com.amazon.syncadapter.CalendarInfo;
import com.amazon.syncadapter.caldav.CalDavApi;
import com.amazon.syncadapter.models.CompleteHttpResponse;
import com.amazon.syncadapter.models.Prop;
import com.amazon.syncadapter.models.SingleEntityTag;
import com.amazon.syncadapter.models.TextOnlyTag;
import com.android.email.R;
import com.google.api.client.util.Key;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompleteCalDavHttpResponse extends CompleteHttpResponse {

    private static final String TAG = CompleteCalDavHttpResponse.class.getSimpleName();

    private static final String DELIMITER_SLASH = "/";

    /**
     * Filled by the parser from D:response elements and null when the reply had none, so each
     * method here checks it first.
     */
    @Key("D:response")
    public List<CalDavResponse> mList;

    // prop of the first propstat of the first response, if that propstat has status 200
    protected CalDavProp findProp() {
        CalDavProp propRet = null;
        if (mList != null) {
            if (mList.size() > 0) {
                final CalDavResponse response = mList.get(0);
                final List<CaldavPropStat> propStats = response.getPropStats();
                if (propStats != null) {
                    if (propStats.size() > 0) {
                        final CaldavPropStat propStat = propStats.get(0);
                        // Only index 0 is examined, so a non-200 first propstat yields null even
                        // if a later propstat succeeded.
                        if (propStat.getStatusCode() == 200) {
                            propRet = propStat.getProp();
                        }
                    }
                }
            }
        }
        return propRet;
    }

    public String getPrincipalUrl() {
        // Passes the first successful prop, or null, to the inherited overload.
        return getPrincipalUrl(findProp());
    }

    /**
     * Returns the root url of CalDAV accounts, which is
     * {root url: 'http path://server/paths/'}{DAV:'var calendar_user_name'}
     * where the part in braces is maintained by the server.
     *
     * @return the calendar-home-set href, or null if none was found
     */
    public String getRootCalendar() {
        String rootCalendar = null;
        final CalDavProp prop = findProp();
        if (prop != null) {
            final SingleEntityTag calendarHomeSetTag = prop.getCalendarHomeSet();
            if (calendarHomeSetTag != null) {
                rootCalendar = calendarHomeSetTag.getHref();
            }
        }
        return rootCalendar;
    }

    // Check if the response is actually for the root of the calendar.
    @VisibleForTesting
    public static boolean isResponseForRoot(final String response, final String root) {
        final boolean responseEndsWithDelim = response.endsWith(DELIMITER_SLASH);
        final boolean rootEndsWithDelim = root.endsWith(DELIMITER_SLASH);

        // Trailing slashes are ignored by trimming one from whichever side alone has it. Example:
        // response /caldav.php/user/ and root /caldav.php/user differ only in the slash, so the
        // response loses its last character and they match. Only one slash is trimmed, and a null
        // argument throws.
        if (responseEndsWithDelim == rootEndsWithDelim) {
            return response.equals(root);
        } else {
            if (responseEndsWithDelim) {
                return response.substring(0, response.length() - 1).equals(root);
            } else {
                return response.equals(root.substring(0, root.length() - 1));
            }
        }
    }

    public List<CalendarInfo> getCalendarList(final Context context, final String rootCalendar) {
        final List<CalendarInfo> clist = new ArrayList<>();
        if (mList != null) {
            final Set<String> hrefs = new HashSet<>();
            for (int i = 0; i < mList.size(); i++) {
                final CalDavResponse calDavResponse = mList.get(i);
                // The home collection itself appears in the listing and is skipped, so only child
                // entries become CalendarInfo objects.
                if (!isResponseForRoot(calDavResponse.getHref(), rootCalendar)) {
                    final CalendarInfo ci = new CalendarInfo();
                    // The entry is built even when it carries no props; it is then added with just
                    // its href.
                    ci.setHref(calDavResponse.getHref());
                    final List<CaldavPropStat> propStats = calDavResponse.getPropStats();
                    if (propStats != null && propStats.size() > 0) {
                        // Only the first propstat is read, and its status is not checked here,
                        // unlike in findProp.
                        final CalDavProp prop = propStats.get(0).getProp();
                        if (prop != null) {
                            String displayName = null;
                            if (prop.getDisplayName() != null) {
                                displayName = prop.getDisplayName().getValue();
                            }

                            if (TextUtils.isEmpty(displayName)) {
                                Logging.warn(TAG, "Get calendar with no display name");
                                // The fallback number is the position in the full response list,
                                // root included; an unnamed third entry gets default_calendar_name
                                // formatted with 3.
                                displayName = context
                                        .getString(R.string.default_calendar_name, (i + 1));
                            }
                            ci.setDisplayName(displayName);
                            if (prop.getCtag() != null) {
                                ci.setCtag(prop.getCtag().getValue());
                            }
                            if (prop.getCalendarColor() != null) {
                                final String color = prop.getCalendarColor().getValue();
                                try {
                                    // The server sends eight hex digits as #RRGGBBAA; they are
                                    // reordered to the #AARRGGBB form parseColor reads; a
                                    // rejected value leaves setColor uncalled.
                                    String argb = color;
                                    // Example: #30E5D2FF becomes #FF30E5D2, its alpha FF moved to
                                    // the front. Other forms, such as seven-character #RRGGBB,
                                    // reach parseColor unchanged.
                                    if (color != null && color.length() == 9
                                            && color.charAt(0) == '#') {
                                        argb = "#" + color.substring(7) + color.substring(1, 7);
                                    }
                                    ci.setColor(Color.parseColor(argb));
                                } catch (final IllegalArgumentException e) {
                                    Logging.warn(TAG, "Parsing server color (" + color + ") to " +
                                            "an Android color failed");
                                }
                            }

                            // owner access when the calendar grants 'write', read-only otherwise
                            if (prop.getPrivilegeSet() != null) {
                                final PrivilegeSet ps = prop.getPrivilegeSet();
                                final List<PrivilegeTag> pTags = ps.getPrivileges();
                                // A missing or empty list leaves the privilege unset rather than
                                // read-only; the check also keeps canWrite from iterating a null
                                // list.
                                if (pTags != null && !pTags.isEmpty()) {
                                    // Only the plain write privilege counts, so a set granting
                                    // write-content alone still yields read-only.
                                    if (ps.canWrite()) {
                                        ci.setPrivilege(700); // owner
                                    } else {
                                        ci.setPrivilege(200); // read-only
                                    }
                                }
                            }
                        }
                    }
                    // Duplicate hrefs keep the first entry; later ones, with their props, are
                    // dropped.
                    if (!hrefs.contains(ci.getHref())) {
                        clist.add(ci);
                        hrefs.add(ci.getHref());
                    }
                }
            }
        }
        return clist;
    }

    public Map<String, String> getEventMetaDataList() {
        // Capacity 50 only presizes the map; it grows as needed.
        final Map<String, String> dataList = new HashMap<>(50);
        if (mList != null) {
            for (final CalDavResponse calDavResponse : mList) {
                final List<CaldavPropStat> propStats = calDavResponse.getPropStats();
                if (propStats != null && propStats.size() > 0) {
                    for (final CaldavPropStat propStat : propStats) {
                        // Every successful propstat of every response is read; when several carry
                        // an etag for the same href, the last one put wins.
                        if (propStat.getStatusCode() == 200) {
                            final Prop prop = propStat.getProp();
                            if (prop != null) {
                                final TextOnlyTag eTag = prop.getEtag();
                                if (eTag != null) {
                                    // Keyed by href, so two responses with the same href also
                                    // collapse to the last etag.
                                    dataList.put(calDavResponse.getHref(), eTag.getValue());
                                }
                            }
                        }
                    }
                }
            }
        }
        return dataList;
    }

    public List<CalDavApi.EventData> getEventDataForIds() {
        final List<CalDavApi.EventData> eventList = new LinkedList<>();
        if (mList != null) {
            for (final CalDavResponse calDavResponse : mList) {
                final List<CaldavPropStat> propStats = calDavResponse.getPropStats();
                if (propStats != null && propStats.size() > 0) {
                    for (final CaldavPropStat propStat : propStats) {
                        // An entry is added only when the propstat succeeded and carries both an
                        // etag and calendar data; a response with several such propstats adds one
                        // entry each, in reply order.
                        if (propStat.getStatusCode() == 200) {
                            final CalDavProp prop = propStat.getProp();
                            if (prop != null) {
                                final TextOnlyTag eTag = prop.getEtag();
                                if (eTag != null) {
                                    final TextOnlyTag vCalTag = prop.getVCal();
                                    if (vCalTag != null) {
                                        eventList.add(new CalDavApi.EventData(calDavResponse.getHref(), eTag.getValue(), vCalTag.getValue()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return eventList;
    }
}
