package com.amazon.syncadapter.whispersync;

import android.content.ContentValues;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.amazon.device.sync.SyncableDataStore;
import com.amazon.device.sync.SyncableDeletedException;
import com.amazon.device.sync.SyncableStringMap;
import com.amazon.pim.calendar.AmazonCalendarUtils;
import com.amazon.pim.logging.Logging;
import com.amazon.pim.sync.SyncException;
import com.amazon.pim.sync.calendar.CalendarProtocolHelper;
import com.amazon.pim.sync.calendar.CompleteEvent;
import com.amazon.pim.sync.webdav.VEventUtils;

import java.io.IOException;

import net.fortuna.ical4j.model.TimeZoneRegistry;

import org.apache.http.client.ClientProtocolException;

/**
 * This class is used to perform CRUD operations on the local Whispersync database.
 * The addOrUpdateEvent and deleteEvent methods will marshall the data into an iCalendar
 * format and then use the Whispersync SDK to save it. Changes are only added/updated/deleted
 * locally in the event's dataset.
 */
public class WhispersyncProtocol implements CalendarProtocolHelper {
    /**
     * Also used as the log tag by the other Whispersync classes in this package.
     */
    protected static final String TAG = "WhispersyncCalendar";

    private final TimeZoneRegistry mTimeZoneRegistry;
    /**
     * Must be set through setDataStore before any add, update or delete, because handleEvent
     * dereferences it.
     */
    private SyncableDataStore mDataStore;

    /**
     * The registry is used when serializing events to iCalendar text.
     */
    public WhispersyncProtocol(final TimeZoneRegistry timeZoneRegistry) {
        mTimeZoneRegistry = timeZoneRegistry;
    }

    @Override
    public boolean deleteEvent(final String eventUri) throws ClientProtocolException, IOException, SyncException {
        Logging.protocol(TAG, "Deleting event " + eventUri + " from local Whispersync");

        // Deletion passes no event. handleEvent removes the URI from its dataset map.
        handleEvent(eventUri, null, false, true);

        // Always reports success, because a SyncableDeletedException inside handleEvent is logged,
        // not thrown.
        return true;
    }

    @Override
    public String addOrUpdateEvent(final String eventUri, final CompleteEvent event, final boolean update) throws ClientProtocolException,
            IOException, SyncException {
        Logging.protocol(TAG, "Adding/Updating event " + eventUri + " to local Whispersync");

        // A null event makes this a no-op.
        handleEvent(eventUri, event, update, false);

        // No data for the sync_data2 column
        // defaulting to null here
        return null;
    }

    @Override
    public String getEventOrganizerForDb(long calendarId, String organizer) {
        // The organizer is passed through unchanged
        return organizer;
    }

    @Override
    public String getEventOrganizerForServer(long calendarId, String organizer) {
        // The organizer is passed through unchanged
        return organizer;
    }

    @Override
    public void addSyncInfo(String sync_data2, ContentValues aContentValues) {
        // Writes the value as given, including null.
        aContentValues.put(Events.SYNC_DATA2, sync_data2);
    }

    /**
     * Adds or updates an event in its Whispersync dataset.
     * It can also be used to delete an event by passing <code>true</code> for <code>aIsDeletion</code>.
     * 
     * @param aEventUri The event URI to process.
     * @param aCompleteEvent The event to update.
     * @param aIsUpdate If <code>true</code> then it is an update; otherwise it is an add.
     * @param aIsDeletion <code>true</code> means the event will be deleted; otherwise add/update.
     * @throws ClientProtocolException
     * @throws IOException
     * @throws SyncException
     */
    private void handleEvent(final String aEventUri, final CompleteEvent aCompleteEvent, final boolean aIsUpdate, final boolean aIsDeletion)
            throws ClientProtocolException, IOException, SyncException {
        // Each event URI maps to a named dataset. An empty name aborts with SyncException before
        // any store is opened.
        final String sdkEvent = AmazonCalendarUtils.getDatasetNameForEvent(aEventUri);
        Logging.protocol(TAG, "Processing event " + sdkEvent);

        if (TextUtils.isEmpty(sdkEvent)) {
            throw new SyncException("Invalid Amazon calendar event URI");
        }

        SyncableStringMap amazonEventMap = null;
        try {
            Logging.protocol(TAG, "Opening or creating map " + sdkEvent);

            amazonEventMap = mDataStore.openOrCreateStringMap(sdkEvent);

            if (aIsDeletion) {
                amazonEventMap.remove(aEventUri);
            } else {
                // A null event on add or update returns early. The finally block still closes the
                // map.
                if (aCompleteEvent == null) {
                    // nothing to do
                    return;
                }

                final String vEvent = VEventUtils.serializeCalendarEvent(aCompleteEvent, mTimeZoneRegistry, false);
                // The map is keyed by event URI, with the serialized event as the value. Putting
                // an existing URI replaces its entry.
                amazonEventMap.put(aEventUri, vEvent);
            }

            // call flush to make sure the database is consistent with the data in the memory map
            amazonEventMap.flush();

        } catch (SyncableDeletedException sce) {
            // A deleted dataset is logged and swallowed, so callers still see success.
            Logging.error(TAG, "HandleEvent: " + sce.getMessage());
        } finally {
            // The map is closed on every path, including the early return and exceptions.
            if (amazonEventMap != null) {
                amazonEventMap.close();
            }
        }
    }

    @Override
    public void forceServerSync() {
        // Nothing to do for Whispersync.
    }

    @Override
    public void addCancelEmail(long aEventId) {
        // Nothing to do for Whispersync.
    }

    @Override
    public void addInviteEmail(long aEventId) {
        // Nothing to do for Whispersync.
    }

    @Override
    public void commitEventMessagesToQueue() {
        // Nothing to do for Whispersync.
    }
    
    public void setDataStore(final SyncableDataStore dataStore) {
        mDataStore = dataStore;
    }
}
