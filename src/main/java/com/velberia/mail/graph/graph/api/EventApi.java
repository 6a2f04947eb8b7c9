/*
 * Wraps Microsoft Graph calendar event calls for the signed-in user. Each call gets an
 * IGraphServiceClient from the AuthProviderManager singleton, by email or by MsAccount, and issues
 * one blocking request on it. Email overloads declare MsalException and InterruptedException
 * because the lookup by email can fail, while MsAccount overloads skip that lookup. Create, patch
 * and delete act on single events, and accept, decline and tentative replies post an action on an
 * event. The calendar-view delta methods page through changes, starting from explicit options, a
 * delta token, a builder, or a link kept from an earlier page.
 */
package com.velberia.mail.graph.graph.api;

import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.microsoft.graph.models.extensions.Event;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.requests.extensions.IEventDeltaCollectionPage;
import com.microsoft.graph.requests.extensions.IEventDeltaCollectionRequest;
import com.microsoft.graph.requests.extensions.IEventDeltaCollectionRequestBuilder;
import com.microsoft.graph.requests.extensions.IEventRequestBuilder;
import com.microsoft.identity.client.exception.MsalException;

import java.util.List;

public class EventApi {
    /**
     * Resolves the email to an MsAccount first, then hands off to the account overload, so both
     * post through the same path.
     */
    public static Event createEvent(String email, Event event) throws MsalException, InterruptedException {
        return createEvent(ApiUtils.getMsAccount(email), event);
    }

    /**
     * Posts to me().events(), which puts the event in the user's default calendar; the
     * three-argument overload targets a named calendar instead.
     */
    public static Event createEvent(MsAccount account, Event event) {
        return AuthProviderManager.getIntance().getProvider(account).me().events().buildRequest().post(event);
    }

    /**
     * Same post as the account overload, but aimed at one calendar's events collection.
     */
    public static Event createEvent(String email, String calendarId, Event event) throws MsalException, InterruptedException {
        IGraphServiceClient client = AuthProviderManager.getIntance().getProvider(email);

        return client.me().calendars(calendarId).events().buildRequest().post(event);
    }

    public static void deleteEvent(String email, String eventId) throws MsalException, InterruptedException {
        AuthProviderManager.getIntance().getProvider(email).me().events(eventId).buildRequest().delete();
    }

    /**
     * Sends a PATCH, so only the fields set on updateEvent go to the service; the returned Event
     * is the server's copy after the update.
     */
    public static Event updateEvent(String email, String eventId, Event updateEvent) throws MsalException, InterruptedException {
        return AuthProviderManager.getIntance().getProvider(email).me().events(eventId).buildRequest().patch(updateEvent);
    }

    /**
     * The null first argument is the optional reply comment, and sendResponse controls whether the
     * organizer is sent a response. declineEvent and tentativelyAccept below follow the same
     * shape.
     */
    public static void acceptEvent(String email, String eventId, boolean sendResponse) throws MsalException, InterruptedException {
        MsAccount account = ApiUtils.getMsAccount(email);
        final IEventRequestBuilder builder = AuthProviderManager.getIntance().getProvider(account).me().events(eventId);

        builder.accept(null, sendResponse).buildRequest().post();
    }

    public static void declineEvent(String email, String eventId, boolean sendResponse) throws MsalException, InterruptedException {
        MsAccount account = ApiUtils.getMsAccount(email);
        final IEventRequestBuilder builder = AuthProviderManager.getIntance().getProvider(account).me().events(eventId);

        builder.decline(null, sendResponse).buildRequest().post();
    }

    public static void tentativelyAccept(String email, String eventId, boolean sendResponse) throws MsalException, InterruptedException {
        MsAccount account = ApiUtils.getMsAccount(email);
        final IEventRequestBuilder builder = AuthProviderManager.getIntance().getProvider(account).me().events(eventId);

        builder.tentativelyAccept(null, sendResponse).buildRequest().post();
    }

    /**
     * Starts a calendar-view delta round for one calendar; the options must carry the
     * StartDateTime and EndDateTime query parameters that bound the view.
     */
    public static IEventDeltaCollectionPage getEventsDeltaInCalendar(String email, String calendarId,
                                                                     List<Option> requestOptions) throws MsalException, InterruptedException
    {
        // Only null or emptiness is checked, so a non-empty list without the two time parameters
        // still reaches the service.
        if (requestOptions == null || requestOptions.size() == 0)
            throw new IllegalArgumentException("This request requires a time window specified by the query string parameters StartDateTime and EndDateTime.");

        final IEventDeltaCollectionRequest request
                = AuthProviderManager.getIntance().getProvider(email).me().calendars(calendarId).calendarView().delta()
                .buildRequest(requestOptions);
        return request.get();
    }

    /**
     * Resumes a delta round from a token saved after an earlier round, so no time-window options
     * are sent.
     */
    public static IEventDeltaCollectionPage getEventsDeltaInCalendar(String email, String calendarId, String deltaToken) throws MsalException, InterruptedException {
        IGraphServiceClient client = AuthProviderManager.getIntance().getProvider(email);

        return client.me().calendars(calendarId).calendarView().delta(deltaToken).buildRequest().get();
    }

    /**
     * Runs the request from a builder taken off an earlier page, adding the given options.
     */
    public static IEventDeltaCollectionPage getEventsDeltaInCalendar(IEventDeltaCollectionRequestBuilder builder, List<Option> requestOptions) throws MsalException, InterruptedException {
        return builder.buildRequest(requestOptions).get();
    }

    /**
     * Passes nextLink to delta(...) the same way the token overload passes its token, after
     * resolving the account by email.
     */
    public static IEventDeltaCollectionPage getEventsDeltaInCalendarWithNextLink(String email, String nextLink, String calendarId) throws MsalException, InterruptedException {
        MsAccount account = ApiUtils.getMsAccount(email);
        IGraphServiceClient client = AuthProviderManager.getIntance().getProvider(account);

        IEventDeltaCollectionRequestBuilder builder = client.me().calendars(calendarId).calendarView().delta(nextLink);
        return builder.buildRequest().get();
    }
}
