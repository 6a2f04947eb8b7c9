// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): the answer of an update check. The update
// server is not there, so no check finds an update.
package com.meizu.update;

public class UpdateInfo {
    public boolean mExistsUpdate;
    public String mVersionName;
    public String mVersionDesc;
    /** The download's size as shown to the user, e.g. "12 MB". */
    public String mSize;
    public String mUpdateUrl;
}
