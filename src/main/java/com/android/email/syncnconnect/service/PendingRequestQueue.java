package com.android.email.syncnconnect.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.email.EmailLog;
import com.android.email.syncnconnect.utils.SncExchangeInfo;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncUserInfo;
import com.android.email.syncnconnect.utils.SyncConnectConstants.APIRequestType;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The PendingRequestQueue for SyncAndConnect Service.
 * Items are added at the end of the queue; get() returns the
 * item at the front. remove() drops the first request of a
 * given type.
 *
 */

public class PendingRequestQueue {

    // The singleton instance
    private static PendingRequestQueue mPendingQueue = null;

    /**
     * Guarded by its own monitor, not by the class lock that getInstance holds, so every access
     * below synchronizes on mRequests. Insertion order is queue order.
     */
    private final List<Request> mRequests = new ArrayList<Request>();

    private PendingRequestQueue() {
    }

    /**
     * Creates the single instance on first use; synchronized so two first callers cannot create
     * two queues.
     */
    public static synchronized PendingRequestQueue getInstance() {
        if (mPendingQueue == null) {
            mPendingQueue = new PendingRequestQueue();
        }
        return mPendingQueue;
    }

    /**
     * Appends at the tail. The same request may be added twice and both stay queued. A null
     * request throws at the log call, so nothing is added.
     */
    public final void add(Request request) {
        synchronized (mRequests) {
            EmailLog.v("PendingRequestQueue", "Adding into PendingRequestQueue :: " + request.getType());
            mRequests.add(request);
        }
    }

    /**
     * Peeks at the head without removing it and returns null when the queue is empty. A handled
     * request is taken out with remove(type).
     */
    public final Request get() {
        Request res = null;

        synchronized (mRequests) {
            if (!mRequests.isEmpty()) {
                res = mRequests.get(0);
            }
        }
        return res;
    }

    /**
     * Returns null for an empty queue whatever pos is. On a non-empty queue, a pos outside
     * 0..length()-1 throws IndexOutOfBoundsException.
     */
    public final Request get(int pos) {
        Request res = null;

        synchronized (mRequests) {
            if (!mRequests.isEmpty()) {
                res = mRequests.get(pos);
            }
        }
        return res;
    }

    /**
     * Scans from the head and removes only the first request of the given type; later requests of
     * that type stay. Does nothing if none matches.
     */
    public final void remove(APIRequestType apiRequest) {
        synchronized (mRequests) {
            if (!mRequests.isEmpty()) {
                for (Request req : mRequests) {
                    if (req.getType() == apiRequest) {
                        // Leaving the loop right after this removal is required: continuing a
                        // for-each after changing the list throws ConcurrentModificationException.
                        mRequests.remove(req);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for an empty queue.
     */
    public final int length() {
        int qLength = 0;

        synchronized (mRequests) {
            if (!mRequests.isEmpty()) {
                qLength = mRequests.size();
            }
        }
        return qLength;
    }

    /**
     * Drops every pending request, including ones not yet handled.
     */
    public final void clear() {
        synchronized (mRequests) {
            if (!mRequests.isEmpty()) {
                mRequests.clear();
            }
        }
    }


    /**
     * Add a request into the mPendingQueue for ADD_ENDPOINT
     * and start the SyncConnectService
     */
    public void addAddEndpointRequestOnQueue(Context mCntxt, SncUserInfo sncUser) {
        // Every add*RequestOnQueue method keeps the same order: build the request, enqueue it,
        // then call startService. The request is therefore already in the list when the service is
        // asked to start. mPendingQueue is set by getInstance, the only way to obtain an instance.
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.ADD_ENDPOINT);
            Bundle sncReqBdl = new Bundle();
            // The "UserInfo" key holds a different type per request. It holds SncUserInfo here and
            // for MODIFY_ACCOUNT, and a String for DELETE_ENDPOINT, SYNC_ACCOUNT and
            // UPDATE_ENDPOINTS_DB. It holds a long for GET_TAGS, SncProfileV2 for MODIFY_PROFILE
            // and SncExchangeInfo for DELETE_PROFILE. Readers must use the getter that matches the
            // request type.
            sncReqBdl.putParcelable("UserInfo", sncUser);
            mRequest.setData(sncReqBdl);
            mPendingQueue.add(mRequest);
            // Calling startService on a running service does not create a second instance; it only
            // delivers another start request.
            mCntxt.startService(new Intent(mCntxt, SyncConnectService.class));
        }
    }

    /**
     * Add a request into the mPendingQueue for MODIFY_ACCOUNT
     * and start the SyncConnectService
     */
    public void addModifyEndpointRequestOnQueue(Context mCntxt, SncUserInfo sncUser) {
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.MODIFY_ACCOUNT);
            Bundle sncReqBdl = new Bundle();
            sncReqBdl.putParcelable("UserInfo", sncUser);
            mRequest.setData(sncReqBdl);
            mPendingQueue.add(mRequest);
            mCntxt.startService(new Intent(mCntxt, SyncConnectService.class));
        }
    }

    /**
     * Add a request into the mPendingQueue for DELETE_ENDPOINT
     * and start the SyncConnectService
     */
    public void addDeleteEndpointRequestOnQueue(Context mCntxt, String sncUserId) {
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.DELETE_ENDPOINT);
            Bundle sncReqBdl = new Bundle();
            sncReqBdl.putString("UserInfo", sncUserId);
            mRequest.setData(sncReqBdl);
            mPendingQueue.add(mRequest);
            mCntxt.startService(new Intent(mCntxt, SyncConnectService.class));
        }
    }

    /**
     * Add a request into the mPendingQueue for GET_ENDPOINTS
     * and start the SyncConnectService
     */
    public void addGetEndpointsRequestOnQueue(Context mCntxt) {
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.GET_ENDPOINTS);
            // No bundle is set, so getData() returns null for this request; the same holds for the
            // other parameterless requests.
            mPendingQueue.add(mRequest);
            mCntxt.startService(new Intent(mCntxt, SyncConnectService.class));
        }
    }

    /**
     * Add a request into the mPendingQueue for GET_USER_ENDPOINTS
     * and start the SyncConnectService
     */
    public void addGetUserEndpointsRequestOnQueue(Context mCntxt) {
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.GET_USER_ENDPOINTS);
            mPendingQueue.add(mRequest);
            mCntxt.startService(new Intent(mCntxt, SyncConnectService.class));
        }
    }

    /**
     * Add a request into the mPendingQueue for REFRESH_TOKEN
     * and start the SyncConnectService
     */
    public void addRefreshTokenRequestOnQueue(Context mCntxt) {
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.REFRESH_TOKEN);
            mPendingQueue.add(mRequest);
            mCntxt.startService(new Intent(mCntxt, SyncConnectService.class));
        }
    }


    /**
     * Add a request into the mPendingQueue for GET_TAGS
     * and start the SyncConnectService
     */
    public void addGetTagsRequestOnQueue(Context context, long accountID) {
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.GET_TAGS);
            Bundle bundle = new Bundle();
            bundle.putLong("UserInfo", accountID);
            mRequest.setData(bundle);
            mPendingQueue.add(mRequest);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Add a request into the mPendingQueue for SYNC_ALL
     * and start the SyncConnectService
     */
    public void addSyncAllRequestOnQueue(Context context) {
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.SYNC_ALL);
            mPendingQueue.add(mRequest);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Add a request into the mPendingQueue for SYNC_ACCOUNT
     * and start the SyncConnectService
     */
    public void addSyncAccountRequestOnQueue(Context context, String accountId) {
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.SYNC_ACCOUNT);
            Bundle sncReqBdl = new Bundle();
            sncReqBdl.putString("UserInfo", accountId);
            mRequest.setData(sncReqBdl);
            mPendingQueue.add(mRequest);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Add a request into the mPendingQueue for GET_PROFILE
     * and start the SyncConnectService
     */
    public void addGetProfileRequestOnQueue(Context context) {
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.GET_PROFILE);
            mPendingQueue.add(mRequest);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Add a request into the mPendingQueue for UPDATE_ENDPOINTS_DB
     * and start the SyncConnectService
     */
    public void addUpdateEndpointRequestOnQueue(Context context, String operation) {
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.UPDATE_ENDPOINTS_DB);
            Bundle bundle = new Bundle();
            bundle.putString("UserInfo", operation);
            mRequest.setData(bundle);
            mPendingQueue.add(mRequest);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Add a request into the mPendingQueue for MODIFY_PROFILE
     * and start the SyncConnectService
     */
    public void addUpdateProfileV2RequestOnQueue(Context context, SncProfileV2 sncProfileV2,
            boolean unifiedMailSettings) {
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.MODIFY_PROFILE);
            Bundle bundle = new Bundle();
            bundle.putParcelable("UserInfo", sncProfileV2);
            // The flag travels in the same bundle as the profile. The two-argument overload below
            // always sends true.
            bundle.putBoolean("unifiedMailSettings", unifiedMailSettings);
            mRequest.setData(bundle);
            mPendingQueue.add(mRequest);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Add a request into the mPendingQueue for DELETE_PROFILE
     * and start the SyncConnectService
     */
    public void addDeleteProfileRequestOnQueue(Context context, SncExchangeInfo exchangeInfo) {
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.DELETE_PROFILE);
            Bundle bundle = new Bundle();
            bundle.putParcelable("UserInfo", exchangeInfo);
            mRequest.setData(bundle);
            mPendingQueue.add(mRequest);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }

    /**
     * Add a request into the mPendingQueue for MODIFY_PROFILE with
     * unified mail settings enabled and start the SyncConnectService
     */
    public void addUpdateProfileV2RequestOnQueue(Context context, SncProfileV2 sncProfileV2) {
        if (mPendingQueue != null) {
            Request mRequest = new Request();
            mRequest.setType(APIRequestType.MODIFY_PROFILE);
            Bundle bundle = new Bundle();
            bundle.putParcelable("UserInfo", sncProfileV2);
            // Same request as the three-argument overload, with unifiedMailSettings fixed to true.
            bundle.putBoolean("unifiedMailSettings", true);
            mRequest.setData(bundle);
            mPendingQueue.add(mRequest);
            context.startService(new Intent(context, SyncConnectService.class));
        }
    }
}
