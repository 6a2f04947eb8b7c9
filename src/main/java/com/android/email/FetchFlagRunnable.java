package com.android.email;

/**
 * Resets the folder's fetch flag and runs a synchronous QRESYNC of the folder.
 */
class FetchFlagRunnable implements Runnable {
    final IdleFetchRunnable owner;

    FetchFlagRunnable(IdleFetchRunnable owner) {
        this.owner = owner;
    }

    /**
     * Clears the folder's fetch flag before running the synchronous QRESYNC of that folder.
     */
    public void run() {
        owner.controller.setFetchFlag(this.owner.folder.mId, 0);
        owner.controller.qreSyncMailboxSynchronous(owner.account, owner.folder);
    }
}
