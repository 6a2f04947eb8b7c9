package com.velberia.email.service.attachment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the pending, in-progress and canceling attachment downloads.
 */
public class DownloadDataPool {


    /**
     * Lazily created under the class lock by getInstance.
     */
    private static DownloadDataPool sDataPool;
    /**
     * DownloadSet类保存了需要下载的附件请求队列 pending requests
     */
    private final DownloadSet mDownloadSet = new DownloadSet(new DownloadComparator());
    /**
     * The in-progress map and the cancel set are thread-safe on their own, so their methods are
     * not synchronized. Queue access goes through the pool's lock.
     */
    final ConcurrentHashMap<Long, DownloadRequest> mDownloadsInProgress =
            new ConcurrentHashMap<Long, DownloadRequest>();
    final Set<Long> mCancelingDownloads = Collections.synchronizedSet(new HashSet<Long>());

    private DownloadDataPool() {

    }

    public synchronized static DownloadDataPool getInstance() {
        if (sDataPool == null) {
            sDataPool = new DownloadDataPool();
        }
        return sDataPool;
    }

    /**
     * Returns the live queue. Changes made through it bypass the pool's lock.
     */
    public synchronized DownloadSet getDownloadSet() {
        return mDownloadSet;
    }

    /**
     * 获取迭代器
     *
     * @return an iterator over a snapshot of the queue in descending order
     */
    public synchronized Iterator<DownloadRequest> getDownLoadSetIterator() {
        // Iterates a copy of the queue, so callers can go through it while others change the
        // queue. The copy's iterator does not support remove, and changes made after the copy are
        // not seen. Because the copy is descending, higher priority values come first and, among
        // equal priorities, older requests come first.
        CopyOnWriteArraySet<DownloadRequest> set =
                new CopyOnWriteArraySet<DownloadRequest>(mDownloadSet.descendingSet());
        return set.iterator();
    }

    /**
     * Queue up a download request
     */
    public synchronized void queueDownload(DownloadRequest req) {
        mDownloadSet.add(req);
    }

    /**
     * Remove a request from the download queue
     *
     * @param attachmentId the request to remove
     * @return true if named request existed in the queue; false otherwise
     */
    public synchronized boolean dequeueDownload(long attachmentId) {
        // Removal is by the found request object, so only the queue entry for this id is affected.
        DownloadRequest req =  mDownloadSet.findDownloadRequest(attachmentId);
        if (req != null) {
            mDownloadSet.remove(req);
            return true;
        }
        return false;
    }

    /**
     * Remove a request from the download queue; the same as {@link #dequeueDownload(long)} but the parameter
     * is the request to be removed itself
     *
     * @param req the request to dequeue
     */
    public synchronized void dequeueDownload(DownloadRequest req) {
        mDownloadSet.remove(req);
    }

    /**
     * Add an attachment to the "in progress" list
     *
     * @param req the DownloadRequest to put in the map
     */
    public void queueDownloading(DownloadRequest req) {
        mDownloadsInProgress.put(req.attachmentId, req);
    }

    /**
     * Remove an attachment from the "in progress" list
     *
     * @param attachmentId the id of the attachment to remove
     */
    public void dequeueDownloading(long attachmentId) {
        mDownloadsInProgress.remove(attachmentId);
    }

    /**
     * Determine whether the request is in the "in progress" list
     * @param req the DownloadRequest to find
     */
    public boolean isDownloading(DownloadRequest req) {
        long attId = req.attachmentId;
        return mDownloadsInProgress.containsKey(attId);
    }

    public synchronized ConcurrentHashMap getDownloadingSet() {
        return mDownloadsInProgress;
    }

    /**
     * Determine whether the given attachment is in the "in progress" list
     */
    public boolean isDownloading(long attachmentId) {
        return mDownloadsInProgress.containsKey(attachmentId);
    }

    /**
     * Determine whether the given attachment is already in the download queue
     */
    public boolean isQueued(long attachmentId) {
        DownloadRequest req = findRequest(attachmentId);
        return req != null;
    }

    /**
     * Find a request that's been taken from the queue (i.e. download in progress)
     */
    public DownloadRequest findProgressRequest(long attachmentId) {
        return mDownloadsInProgress.get(attachmentId);
    }

    /**
     * Find a request in the download queue
     */
    public synchronized DownloadRequest findRequest(long attachmentId) {
        return mDownloadSet.findDownloadRequest(attachmentId);
    }

    /**
     * Remove a DownloadRequest from the cancellation list
     */
    public void dequeueCancel(DownloadRequest req) {
        if (mCancelingDownloads.contains(req.attachmentId)) {
            mCancelingDownloads.remove(req.attachmentId);
        }
    }

    /**
     * Determine whether a download is in the cancellation list
     */
    public boolean isCancelingDownload(long attachmentId) {
        return mCancelingDownloads.contains(attachmentId);
    }

    /**
     * Remove a DownloadRequest from the cancellation list
     */
    public void dequeueCancel(long attachmentId) {
        mCancelingDownloads.remove(attachmentId);
    }

    /**
     * Add a DownloadRequest to the cancellation list
     */
    public void queueCancel(long attachmentId) {
        mCancelingDownloads.add(attachmentId);
    }

    /**
     * Determine whether an attachment is being decoded.
     */
    public boolean isDecoding(long attachmentId) {
        // True only while the request is still queued and its last status was 2.
        DownloadRequest req = findRequest(attachmentId);
        return req != null && req.lastStatusCode == 2;
    }

    /**
     * Empties all three collections together, so no stale in-progress or cancel entries outlive
     * the queue.
     */
    public synchronized void clear() {
        mDownloadsInProgress.clear();
        mCancelingDownloads.clear();
        mDownloadSet.clear();
    }
}
