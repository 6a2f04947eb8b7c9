/*
 * Reads the current-user-principal href out of a parsed DAV prop, returning null when the prop or
 * its principal tag is absent.
 */
package com.amazon.syncadapter.models;

public class CompleteHttpResponse {
    protected String getPrincipalUrl(Prop propResponse) {
        String url = null;
        if (propResponse != null) {
            final SingleEntityTag tag = propResponse.getCurrentUserPrincipalTag();
            if (tag != null) {
                url = tag.getHref();
            }
        }

        return url;
    }
}
