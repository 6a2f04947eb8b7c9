package com.amazon.syncadapter.carddav.models;

import com.amazon.syncadapter.models.GenericDavResponse;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Extend the response class to use it with CardDav requests
 */
@SuppressWarnings("UnusedDeclaration")
public class CardDavResponse extends GenericDavResponse {

    /* The response tag can appear with a variation of prefix string */
    @Key("D:propstat")
    private List<CardDavPropStat> mPropStats;

    @Key("d:propstat")
    private List<CardDavPropStat> mAltPropStats;

    /**
     * Get the list of stat status
     *
     * @return              The list of status stats
     */
    public List<CardDavPropStat> getPropStats() {
        // The "D:" list wins over the "d:" list; the two are never merged. Returns null when
        // neither was parsed.
        if (mPropStats == null) {
            return mAltPropStats;
        }
        else {
            return mPropStats;
        }
    }

    /**
     * Get the string representation
     *
     * @return              The string representing all constants
     */
    @Override
    public String toString() {
        StringBuilder value = new StringBuilder(super.toString());
        // Every entry is followed by a comma, including the last one, e.g.
        // "[propStat=a,propStat=b,]".
        value.append("[");
        List<CardDavPropStat> propstatList = getPropStats();
        if (propstatList != null) {
            for (CardDavPropStat p : propstatList) {
                value.append("propStat="+p + ",");
            }
        }
        value.append("]");
        return value.toString();
    }

}
