/*
 * Keeps one process-wide FIFO list of pending API requests, plus the type of the last API run.
 * Producers append with add, or insert at a given index to move a request forward; a consumer
 * drains the list with get, which returns null when it is empty. Each list access locks the list
 * itself, while mLastAPIExecuted is read and written without that lock. contains and remove find
 * requests by type and skip null entries.
 */
package com.android.email.syncnconnect.service;

import com.android.email.EmailLog;
import com.android.email.syncnconnect.utils.SyncConnectConstants.APIRequestType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class APIRequestQueue {
    /* APIRequestQueue Instance */
    private static APIRequestQueue rqueue = null;
    /* Requests list */
    private final List<Request> mRequests = new ArrayList<Request>();
    /** Last API executed */
    private APIRequestType mLastAPIExecuted = APIRequestType.INVALID_REQUEST;

    /* Private Constructor */
    private APIRequestQueue() {

    }

    /**
     * Lazy singleton; synchronized on the class so two first callers cannot create two queues.
     */
    public synchronized static APIRequestQueue getInstance() {
        if (rqueue == null) {
            rqueue = new APIRequestQueue();
        }
        return rqueue;
    }

    public final void add(Request req) {
        synchronized (mRequests) {
            mRequests.add(req);
        }
    }

    /**
     * position follows List.add(index, e): 0 puts the request next in line, and a value below 0 or
     * above length() throws IndexOutOfBoundsException.
     */
    public final void add(Request req, int position) {
        synchronized (mRequests) {
            mRequests.add(position, req);
        }
    }

    /**
     * Removes and returns the head; for a queue [A, B], successive calls return A, then B, then
     * null.
     */
    public final Request get() {
        Request req = null;
        synchronized (mRequests) {
            if (!mRequests.isEmpty()) {
                req = mRequests.get(0);
                mRequests.remove(0);
            }
        }
        return req;
    }

    public final int length() {
        int queueLength = 0;
        synchronized (mRequests) {
            if (!mRequests.isEmpty()) {
                queueLength = mRequests.size();
            }
        }
        return queueLength;
    }

    public void setLastAPIExecuted(APIRequestType lastAPIExecuted) {
        EmailLog.v("APIRequestQueue", "Setting LastAPIExecuted :: " + lastAPIExecuted);
        mLastAPIExecuted = lastAPIExecuted;
    }

    public APIRequestType getLastAPIExecuted() {
        EmailLog.v("APIRequestQueue", "Getting LastAPIExecuted :: " + mLastAPIExecuted);
        return mLastAPIExecuted;
    }

    /**
     * Check whether a request of the given type is in the request queue.
     */
    public boolean contains(APIRequestType requestType) {
        synchronized (mRequests) {
            boolean found = false;
            for (Iterator<Request> itr = mRequests.iterator(); itr.hasNext();) {
                Request req = itr.next();
                if (req != null && req.getType() == requestType) {
                    found = true;
                    break;
                }
            }
            return found;
        }
    }

    /**
     * Remove all queued requests of the given type.
     */
    public void remove(APIRequestType requestType) {
        synchronized (mRequests) {
            // Removing through the iterator keeps the walk valid, where List.remove inside a
            // for-each loop would throw ConcurrentModificationException.
            for (Iterator<Request> itr = mRequests.iterator(); itr.hasNext();) {
                Request req = itr.next();
                if (req != null && req.getType() == requestType) {
                    EmailLog.v("APIRequestQueue",
                            "Removing from the RequestQueue : " + requestType);
                    itr.remove();
                }
            }
        }
    }
}
