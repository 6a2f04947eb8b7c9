/*
 * Carries one page of message delta results together with an integer fetch mode and the request
 * options used, so a caller can tell how the page was obtained and continue the request.
 */
package com.velberia.graph.service.bean;

import com.microsoft.graph.options.Option;
import com.microsoft.graph.requests.extensions.IMessageDeltaCollectionPage;

import java.util.List;

public class FirstFetchMessageResponseInfo {
    IMessageDeltaCollectionPage msgPage;
    int fetchType;
    /**
     * These are the intended values of fetchType. The constructor does not check that a given
     * value is one of them.
     */
    public static final int LOAD_MORE = 1;
    public static final int DELTA_INIT= 2;
    public static final int DELTA_DIFF= 3;
    private final List<Option> options;

    public FirstFetchMessageResponseInfo(IMessageDeltaCollectionPage msgPage, int fetchType, List<Option> options) {
        this.msgPage = msgPage;
        this.fetchType = fetchType;
        this.options = options;
    }

    public IMessageDeltaCollectionPage getMsgPage() {
        return msgPage;
    }

    public int getFetchType() {
        return fetchType;
    }

    public List<Option> getOptions() {
        return options;
    }
}
