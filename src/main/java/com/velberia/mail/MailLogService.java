/*
 * A bound service whose only behaviour is a dump hook gated by the static enabled flag. onBind
 * returns null, so clients cannot bind to it. When the flag is on, dump writes a header. If
 * tagLogs has no entries, dump falls back to the default service dump.
 */
package com.velberia.mail;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velberia.log.utils.LogTag;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MailLogService extends Service {

    /** whether or not we're enabled */
    public static boolean enabled = false;
    protected static final String TAG = LogTag.getLogTag();
    private static final Map tagLogs = new HashMap<>();

    @Override
    protected void dump(final FileDescriptor fd, final PrintWriter writer,
            final String[] args) {
        // enabled starts false, so dump writes nothing until some code sets the flag to true.
        if (!enabled) {
            return;
        }

        writer.print("**** MailLogService ***\n");

        // only the first registered tag is reported
        Iterator itr = tagLogs.keySet().iterator();
        if (!itr.hasNext()) {
            super.dump(fd, writer, args);
            return;
        }
        String tag = (String) itr.next();
        writer.append("Logging for tag: \"");
        writer.append(tag);
        writer.append("\"\n");
        java.util.Objects.requireNonNull(tagLogs.get(tag));
        // dumping a registered logger is not supported
        throw null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // no connections supported
        return null;
    }
}
