package com.amazon.syncadapter.caldav.models;

import com.amazon.syncadapter.models.GenericDavResponse;
import com.google.api.client.util.Key;

import java.util.List;

public class CalDavResponse extends GenericDavResponse {

    // <d:propstat>...</d:propstat>
    @Key("D:propstat")
    private List<CaldavPropStat> mPropStats;

    // Each propstat holds a prop, its status and an optional responsedescription.
    public List<CaldavPropStat> getPropStats() {
        // Null when no D:propstat element was present.
        return mPropStats;
    }

    /**
     * A null propstat list gives empty brackets; each entry gets a trailing comma, e.g.
     * [propStat=a,propStat=b,].
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(super.toString());
        sb.append("[");
        if (mPropStats != null) {
            for (final CaldavPropStat p : mPropStats) {
                sb.append("propStat=" + p + ",");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
