/*
 * Fetches the signed-in user's calendar list through the Graph SDK, either for an account id with
 * caller-supplied query options or from a request builder the caller already holds.
 */
package com.velberia.mail.graph.graph.api;

import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.requests.extensions.ICalendarCollectionPage;
import com.microsoft.graph.requests.extensions.ICalendarCollectionRequestBuilder;
import com.microsoft.identity.client.exception.MsalException;

import java.util.List;

public class CalendarApi {

    /**
     *  获取日历列表
     * @param accountId
     * @param options
     * @return com.microsoft.graph.requests.extensions.ICalendarCollectionPage
     * @throws MsalException
     * @throws InterruptedException
     **/
    public static ICalendarCollectionPage getCalendars(String accountId,List<Option> options) throws MsalException, InterruptedException {
        // The client is looked up by the account id string directly, with no MsAccount step, and
        // the call returns a single page.
        IGraphServiceClient graphClient = AuthProviderManager.getIntance().getProvider(accountId);
        ICalendarCollectionPage list = graphClient
                .me()
                .calendars()
                .buildRequest(options)
                .get();
        return list;
    }

    public static ICalendarCollectionPage getCalendars(ICalendarCollectionRequestBuilder builder) throws MsalException, InterruptedException {
        // Uses no options; a page's next-page builder can be passed here to fetch the following
        // page.
        ICalendarCollectionPage list = builder
                .buildRequest()
                .get();
        return list;
    }
}
