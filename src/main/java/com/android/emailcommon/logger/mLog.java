package com.android.emailcommon.logger;

import com.android.emailcommon.utility.EmailLog;

/** The name the Pantech build's code uses for the common EmailLog; adds nothing. */
public class mLog extends EmailLog {
}
