package com.amazon.pim.sync.calendar;

import android.content.ContentValues;

import com.amazon.pim.sync.SyncException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/*
 * Calendar protocol helper interface
 */
public interface CalendarProtocolHelper {

    /**
     * This is the specialized implementation of addOrUpdate event for a completeEvent
     * with additional protocol specific messages 
     * 
     * @param itemUrl
     * @param event
     * @param purgeReminders
     * @return responseEtag ( may be null )
     * @throws ClientProtocolException
     * @throws IOException
     * @throws SyncException
     */
    public String addOrUpdateEvent(String itemUrl, CompleteEvent event, boolean purgeReminders) 
               throws ClientProtocolException, IOException,
               SyncException;        
 
    /**
     * This is a specialized implementation of deleting a calendar event 
     * with additional protocol specific messages
     * 
     * @param itemUrl
     * @return true if the delete is accepted on the server, otherwise false
     * @throws ClientProtocolException
     * @throws IOException
     * @throws SyncException
     */
    public boolean deleteEvent(String itemUrl)
            throws ClientProtocolException, IOException, SyncException;

    /**
     * This method sets any protocol specific fields in the values to upload to the server 
     * for an event being written to the database.
     * @param userId the id for the active user
     * @param values the values of an event being written to the database
     */

    public void addSyncInfo( String userId, ContentValues values);

    /**
     * Gets the organizer email for an event to be uploaded to the server
     *
     * @param localEventId the local id for the event being modified
     * @param inOrganizer the organizer proposed change
     * @return the email of the event organizer to upload to the server
     */
    public String getEventOrganizerForServer(long localEventId, String inOrganizer);

    /**
     * Gets the organizer email for an event to be written to the database
     *
     * @param localEventId the local id for the event being modified
     * @param inOrganizer the organizer proposed change
     * @return the email of the new event organizer to write to the database
     */
    public String getEventOrganizerForDb(long localEventId, String inOrganizer);

    /**
     * Adds an invite email for an event to be sent to attendees
     *
     * @param localEventId the local id for that event
     */
    public void addInviteEmail(long localEventId);
    
    
    /**
     * Adds a cancellation email for an event to be sent to attendees
     *
     * @param localEventId the local id for that event
     */
    public void addCancelEmail(long localEventId);

    /**
     * commits messages associated with event to email queue
     */
    public void commitEventMessagesToQueue();
    
    /**
     * For protocol specific optimizations, force and define a sync flag to trigger the sync procedure
     */
    public void forceServerSync();
}
