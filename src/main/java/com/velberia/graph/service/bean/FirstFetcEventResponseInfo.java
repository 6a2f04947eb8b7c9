/*
 * Immutable holder that pairs one page of calendar event delta results with a string value
 * returned alongside it. Both are set once in the constructor and only read back.
 */
package com.velberia.graph.service.bean;

import com.microsoft.graph.requests.extensions.IEventDeltaCollectionPage;

public class FirstFetcEventResponseInfo {

    private final IEventDeltaCollectionPage page;
    private final String needUpdateDeltaDate;

    public FirstFetcEventResponseInfo(IEventDeltaCollectionPage page, String needUpdateDeltaDate) {
        this.page = page;
        this.needUpdateDeltaDate = needUpdateDeltaDate;
    }

    public IEventDeltaCollectionPage getPage() {
        return page;
    }

    public String getNeedUpdateDeltaDate() {
        return needUpdateDeltaDate;
    }
}
