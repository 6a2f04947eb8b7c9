package com.velberia.emailcommon;

import com.velberia.log.utils.LogTag;

/**
 * Class that controls various debug logs throughout the application.
 */
public class Logging {

    public static final String LOG_TAG = LogTag.getLogTag();

    /**
     * Guards general debug code.
     */
    public static final boolean LOGD = false;

    /**
     * Guards logs that include personally identifiable information.
     */
    public static final boolean DEBUG_SENSITIVE = false;
    /**
     * Like the flags above, a compile-time constant, so code guarded by it is left out of the
     * build while false.
     */
    public static final boolean DEBUG_LIFECYCLE = false;
}
