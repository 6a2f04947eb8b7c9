/*
 * Lists the D:privilege children of a current-user-privilege-set and answers whether any of them
 * grants write.
 */
package com.amazon.syncadapter.caldav.models;

import com.google.api.client.util.Key;

import java.util.List;

public class PrivilegeSet {

    @Key("D:privilege")
    private List<PrivilegeTag> mPrivileges;

    public List<PrivilegeTag> getPrivileges() {
        return mPrivileges;
    }

    /* convenience */
    public boolean canWrite() {
        boolean canWrite = false;
        // Stops at the first write privilege; a null list throws here, so callers check
        // getPrivileges first.
        for (final PrivilegeTag pt : mPrivileges) {
            final PrivilegeTag.PRIVS priv = pt.whichPrivilege();
            if (priv == PrivilegeTag.PRIVS.write) {
                canWrite = true;
                break;
            }
        }
        return canWrite;
    }
}
