package com.android.emailcommon.pgp;

/**
 * A PGP operation (create, import, export, delete keys; encrypt, sign, decrypt). It runs on the
 * caller's thread, or on its own thread from {@link #startOperation()}, and reports its result and
 * progress to the registered {@link PGPManager.PGPUpdater}.
 */
public abstract class PGPOperation implements Runnable {
    /** What startOperation returns: the operation has been started and reports its result later. */
    public static final int OPERATION_STARTED = 12;

    protected PGPManager.PGPUpdater mUpdater;
    protected boolean mSyncOp = true;
    protected OperationThread mThread = new OperationThread(this);

    public void setPGPUpdater(PGPManager.PGPUpdater updater) {
        mUpdater = updater;
    }

    public void setSynOp(boolean syncOp) {
        mSyncOp = syncOp;
    }

    /** Runs the operation on a thread of its own; its result comes through the updater. */
    public int startOperation() {
        mSyncOp = false;
        mThread = new OperationThread(this);
        mThread.start();
        return OPERATION_STARTED;
    }

    /** Asks a running operation to stop; it reports 13 (cancelled) where it checks. */
    public void cancel() {
        mThread.cancelOperation();
    }

    /** The thread of an asynchronous operation, which can be asked to stop. */
    public static class OperationThread extends Thread {
        private volatile boolean mCancel;

        OperationThread(Runnable operation) {
            super(operation, "PGPOperation");
        }

        public boolean isCancel() {
            return mCancel;
        }

        public void cancelOperation() {
            mCancel = true;
        }
    }
}
