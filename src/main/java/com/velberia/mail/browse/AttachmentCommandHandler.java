package com.velberia.mail.browse;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * A command recipient for processing attachment updates off the main thread.
 */
class AttachmentCommandHandler extends AsyncQueryHandler {

    /**
     * Updates go through this context's content resolver on AsyncQueryHandler's worker thread.
     */
    public AttachmentCommandHandler(Context context) {
        super(context.getContentResolver());
    }

    public void sendCommand(Uri destination, ContentValues commands) {
        // Token 0 and a null cookie, because onUpdateComplete is not overridden and the result is
        // dropped. A null selection leaves row choice to the destination uri.
        startUpdate(0, null, destination, commands, null, null);
    }
}
