/*
 * Adds extra fetch options to an item-operations request when S/MIME is enabled and the item is
 * secured, and returns true only when it wrote them.
 */
package com.android.exchange.eas;

import com.android.emailcommon.security.SmimeUtilities;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;

public class HwEasItemOperationsFetchExImpl extends HwEasItemOperationsFetchEx {
    @Override
    public boolean setEntry(Serializer serializer, boolean isSecured) throws IOException {

        // obtain if smime is enabled
        if (SmimeUtilities.isSmimeEnabled() && isSecured) {
            serializer.data(34, "2");
            serializer.start(1093);
            serializer.data(1094, "4");
            serializer.end();
            return true;
        }
        return false;
    }
}
