/*
 * Runs AsyncQueryHandler's content-resolver work on its worker thread, but uses a worker handler
 * that catches IllegalArgumentException so it does not escape the worker's message loop.
 */
package com.velberia.exchange.service;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AsyncResolverHandler extends AsyncQueryHandler {

    public AsyncResolverHandler(ContentResolver cr) {
        super(cr);
    }

    @Override
    protected Handler createHandler(Looper looper)
    {
        return new AsyncQueryHandler.WorkerHandler(looper)
        {
            public void handleMessage(Message msg)
            {
                try
                {
                    // If the base handling throws IllegalArgumentException, the stack trace is
                    // printed and that message is dropped; any other exception still propagates.
                    super.handleMessage(msg);
                }
                catch(IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
        };
    }

}
