/*
 * Models one D:privilege element, whose single child names the privilege granted. The parser fills
 * whichever PrivilegeTypeTag field matches that child, and whichPrivilege turns the first non-null
 * one into a PRIVS value, caching it in mPrivilege. toString prints that value's enum name, and
 * PrivilegeSet.canWrite relies on whichPrivilege to find write.
 */
package com.amazon.syncadapter.caldav.models;

import com.google.api.client.util.Key;

// A single <D:privilege> element, e.g. <d:privilege><d:read/></d:privilege>
public class PrivilegeTag {

    /**
     * Enum names replace the XML hyphens with underscores, so name() on write_content gives
     * write_content, not write-content.
     */
    public enum PRIVS {
        read,                                // located at <D:read />
        write,                               // located at <D:write />
        write_properties,                    // located at <D:write-properties />
        write_content,                       // located at <D:write-content />
        unlock,                              // located at <D:unlock />
        read_acl,                            // located at <D:read-acl />
        read_current_user_privilege_set,     // located at <D:read-current-user-privilege-set />
        write_acl,                           // located at <D:write-acl />
        bind,                                // located at <D:bind />
        unbind                               // located at <D:unbind />
    }

    @Key("D:bind")
    private PrivilegeTypeTag mBind;

    private PRIVS mPrivilege;

    public PrivilegeTypeTag getRead() {
        return mRead;
    }

    public PrivilegeTypeTag getWrite() {
        return mWrite;
    }

    public PrivilegeTypeTag getWriteProperties() {
        return mWriteProperties;
    }

    public PrivilegeTypeTag getWriteContent() {
        return mWriteContent;
    }

    public PrivilegeTypeTag getUnlock() {
        return mUnlock;
    }

    public PrivilegeTypeTag getReadAcl() {
        return mReadAcl;
    }

    public PrivilegeTypeTag getReadCurrentUserPrivilegeSet() {
        return mReadCurrPrivSet;
    }

    public PrivilegeTypeTag getWriteAcl() {
        return mWriteAcl;
    }

    public PrivilegeTypeTag getBind() {
        return mBind;
    }

    public PrivilegeTypeTag getUnbind() {
        return mUnbind;
    }

    /**
     * Presence, not content, marks the privilege: whichPrivilege only tests these fields for null.
     */
    @Key("D:read")
    private PrivilegeTypeTag mRead;

    @Key("D:write")
    private PrivilegeTypeTag mWrite;

    @Key("D:write-properties")
    private PrivilegeTypeTag mWriteProperties;

    @Key("D:write-content")
    private PrivilegeTypeTag mWriteContent;

    @Key("D:unlock")
    private PrivilegeTypeTag mUnlock;

    @Key("D:read-acl")
    private PrivilegeTypeTag mReadAcl;

    @Key("D:read-current-user-privilege-set")
    private PrivilegeTypeTag mReadCurrPrivSet;

    @Key("D:write-acl")
    private PrivilegeTypeTag mWriteAcl;

    @Key("D:unbind")
    private PrivilegeTypeTag mUnbind;

    /* convenience */
    public PRIVS whichPrivilege() {
        // Fields are tested in enum order and the first hit wins, so an element holding both read
        // and write reports read. Once set, the cache is never recomputed; with no known child it
        // stays null and the checks rerun on each call.
        if (mPrivilege == null) {
            if (mRead != null) {
                mPrivilege = PRIVS.read;
            } else if (mWrite != null) {
                mPrivilege = PRIVS.write;
            } else if (mWriteProperties != null) {
                mPrivilege = PRIVS.write_properties;
            } else if (mWriteContent != null) {
                mPrivilege = PRIVS.write_content;
            } else if (mUnlock != null) {
                mPrivilege = PRIVS.unlock;
            } else if (mReadAcl != null) {
                mPrivilege = PRIVS.read_acl;
            } else if (mReadCurrPrivSet != null) {
                mPrivilege = PRIVS.read_current_user_privilege_set;
            } else if (mWriteAcl != null) {
                mPrivilege = PRIVS.write_acl;
            } else if (mBind != null) {
                mPrivilege = PRIVS.bind;
            } else if (mUnbind != null) {
                mPrivilege = PRIVS.unbind;
            }
        }
        return mPrivilege;
    }

    @Override
    public String toString() {
        // Empty string when no known privilege child was parsed, otherwise the enum name, e.g.
        // read_acl.
        String s = "";
        if (mPrivilege == null) {
            if (whichPrivilege() != null) {
                s = mPrivilege.name();
            }
        } else {
            s = mPrivilege.name();
        }
        return s;
    }
}
