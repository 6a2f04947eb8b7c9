/*
 * Keeps one process-wide set of up to three DVFSHelper locks: CPU core number, CPU minimum
 * frequency and bus minimum frequency. Callers acquire and release these locks by id through
 * setMinlock, and the locks are reference-counted. An acquire made while mCount is 0, or a forced
 * acquire, creates any helper that is still null and acquires it if its supported table is
 * non-null. Other acquires only raise the counters. Release drops the locks when mCount goes from
 * 1, or at once when forced, which onDestroy does.
 */
package com.android.email.messageview.util;

import android.content.Context;
import android.os.DVFSHelper;
import android.util.SparseLongArray;

import com.android.emailcommon.utility.EmailLog;

public class DVFSHelperWrapper {
    private final String TAG = "DVFSHelperWrapper";

    private Context mContext;

    // For CPU Core Number
    private DVFSHelper mDVFSCPUCoreNumHelper = null;
    /**
     * Filled from the core-number helper when the lock is taken. A null value means the platform
     * gave no table, so that helper was never acquired and is not released.
     */
    private int[] mSupportedCPUCoreNum = null;

    // For CPU FRQ
    private DVFSHelper mDVFSCPUMinLockHelper = null;
    private int[] mSupportedCPUFreqTable = null;

    // For BUS FRQ
    private DVFSHelper mDVFSBUSMinLockHelper = null;
    private int[] mSupportedBUSFreqTable = null;

    /**
     * Total number of counted acquires over all ids, in step with the sum of counts in mData. When
     * this goes from 1 to 0, the locks are released.
     */
    private int mCount = 0;
    /**
     * Set once a locking pass has run. A forced release does anything only while this is true.
     */
    private boolean mAcquire = false;
    /**
     * Per-id acquire counts, keyed by id.intValue(). An id with no entry is treated as never
     * acquired, so releasing it is ignored.
     */
    private SparseLongArray mData = null;
    /**
     * Returned by mData.get for a missing id. Passed by onDestroy as a placeholder id, since a
     * forced release ignores the id.
     */
    private static final long COUNT_INIT = -1;
    private static final long COUNT_INITIAL = 1;

    /**
     * Holder idiom: sInstance is built lazily, on the first getInstance call, and class
     * initialisation makes that construction happen once.
     */
    private static final class DVFSHelperWrapperHolder {
        static final DVFSHelperWrapper sInstance = new DVFSHelperWrapper();
    }

    /**
     * Every caller shares the same instance. Only the first context passed is kept; later contexts
     * are dropped.
     */
    public static DVFSHelperWrapper getInstance(final Context context) {
        return DVFSHelperWrapperHolder.sInstance.setContext(context);
    }

    private DVFSHelperWrapper() {
        mData = new SparseLongArray();
    }

    /**
     * Keeps the first context, which every later DVFSHelper is built with. If the first caller
     * passes null, a later non-null context is taken instead.
     */
    private DVFSHelperWrapper setContext(Context context) {
        if (mContext == null) {
            mContext = context;
        }
        return DVFSHelperWrapperHolder.sInstance;
    }

    /**
     * This method should be invoked in Activity.onDestroy method
     */
    public void onDestroy() {
        // every locks should be released, if locks where not released
        setMinlock(false, true, COUNT_INIT);
        // Also zeroes mCount when the forced release did nothing because mAcquire was false. mData
        // is left as it was in that case.
        mCount = 0;
    }

    /**
     * set the DVFS frequency, based on whether activity is going to the onPause state or onResume
     * state
     *
     * @param acquire
     *            value which contains status of the activity
     * @param id
     *            represents the object/image presence
     */
    public void setMinlock(boolean acquire, long id) {
        // The long id is boxed to Long, and the non-forced path is used.
        setMinlock(acquire, false, id);
    }

    /**
     * set the DVFS frequency, based on whether activity is going to the onPause state or onResume
     * state
     *
     * @param acquire
     *            value which contains status of the activity
     * @param force
     *            When acquire value is false, sets lockList data, release all locks on force true
     *            or according to lockList id
     * @param id
     *            represents the object/image presence
     */
    public synchronized void setMinlock(boolean acquire, boolean force, Long id) {
        // A null id fails when intValue() is called, and so does any other NullPointerException
        // from the helpers. The exception is printed and the call ends, leaving whatever counters
        // and locks were already updated.
        try {
            if (acquire) {
                // Id -1 is never counted, so it neither acquires a lock nor adds to mCount.
                if (id.intValue() == -1)
                    return;
                // Example: the first acquire of id 5 stores 1; a second acquire of id 5 stores 2.
                long nCount = mData.get(id.intValue(), COUNT_INIT);
                if (nCount == COUNT_INIT) {
                    mData.put(id.intValue(), COUNT_INITIAL);
                } else {
                    mData.put(id.intValue(), ++nCount);
                }
                // Locks are taken only when no acquire is counted yet, or when forced. In any
                // other case only the counters below change.
                if (mCount > 0 && force == false) {
                    EmailLog.logd2(TAG, "Count[" + mCount
                            + "] setMinlock() - increment count !!");
                } else {
                    // Each helper is built only if it is null. A forced acquire while the locks
                    // are already held therefore does not acquire them a second time.
                    if (mDVFSCPUCoreNumHelper == null) {
                        mDVFSCPUCoreNumHelper = new DVFSHelper(mContext, 14);
                        mSupportedCPUCoreNum = mDVFSCPUCoreNumHelper.getSupportedCPUCoreNum();
                        // CoreNum lock
                        if (mSupportedCPUCoreNum != null) {
                            // Requests the first entry of the supported core-number table.
                            mDVFSCPUCoreNumHelper.addExtraOption("CORE_NUM",
                                    mSupportedCPUCoreNum[0]);
                            mDVFSCPUCoreNumHelper.acquire();
                            EmailLog.logd2(
                                    TAG,
                                    "Count["
                                            + mCount
                                            + "] force["
                                            + force
                                            + "] setMinlock() - mDVFSCPUCoreNumHelper.acquire(CoreNum["
                                            + mSupportedCPUCoreNum[0] + "])");
                        }
                    }
                    if (mDVFSCPUMinLockHelper == null) {
                        // CPU min frequency lock
                        mDVFSCPUMinLockHelper = new DVFSHelper(mContext, 12);
                        mSupportedCPUFreqTable = mDVFSCPUMinLockHelper.getSupportedCPUFrequency();

                        if (mSupportedCPUFreqTable != null) {
                            // Asks the helper for the supported frequency closest to 1200 * 1000
                            // and uses that value as the CPU minimum.
                            mDVFSCPUMinLockHelper
                                    .addExtraOption(
                                            "CPU",
                                            mDVFSCPUMinLockHelper
                                                    .getApproximateCPUFrequency(1200 * 1000));
                            mDVFSCPUMinLockHelper.acquire();
                            EmailLog.logd2(TAG, "Count[" + mCount + "] force[" + force
                                    + "] setMinlock() - mDVFSCPUMinLockHelper.acquire(1200000)");
                        }
                    }
                    // Same pattern as above, using the first entry of the bus frequency table.
                    if (mDVFSBUSMinLockHelper == null) {
                        // BUS min frequency lock
                        mDVFSBUSMinLockHelper = new DVFSHelper(mContext, 19);
                        mSupportedBUSFreqTable = mDVFSBUSMinLockHelper.getSupportedBUSFrequency();
                        if (mSupportedBUSFreqTable != null) {
                            mDVFSBUSMinLockHelper.addExtraOption("BUS",
                                    mSupportedBUSFreqTable[0]);
                            mDVFSBUSMinLockHelper.acquire();
                            EmailLog.logd2(TAG, "Count[" + mCount + "] force[" + force
                                    + "] setMinlock() - mSupportedBUSFreqTable.acquire(BusFreqTable["
                                    + mSupportedBUSFreqTable[0] + "])");
                        }
                    }
                    // Set even if every table was null and nothing was acquired, so a later forced
                    // release still runs its reset.
                    mAcquire = true;
                    EmailLog.logd2(TAG, "Count[" + mCount
                            + "] setMinlock() - acquire is true !!");
                }
                // Counted on both paths. Example: three acquires leave mCount at 3, and only the
                // first of them took the locks.
                ++mCount;
            } else {
                // A forced release ignores the id and the per-id counts. It releases every held
                // helper and resets mCount, mAcquire and mData together.
                if (mAcquire == true && force == true) {
                    if (mDVFSCPUCoreNumHelper != null) {
                        if (mSupportedCPUCoreNum != null) {
                            mDVFSCPUCoreNumHelper.release();
                            EmailLog.logd2(TAG, "Count[" + mCount + "] force[" + force
                                    + "] setMinlock() - mDVFSCPUCoreNumHelper.release(CoreNum["
                                    + mSupportedCPUCoreNum[0] + "])");
                        }
                        mSupportedCPUCoreNum = null;
                        mDVFSCPUCoreNumHelper = null;
                    }
                    if (mDVFSCPUMinLockHelper != null) {
                        if (mSupportedCPUFreqTable != null) {
                            mDVFSCPUMinLockHelper.release();
                            EmailLog.logd2(TAG, "Count[" + mCount + "] force[" + force
                                    + "] setMinlock() - mDVFSCPUMinLockHelper.release(1200000)");
                        }
                        mDVFSCPUMinLockHelper = null;
                        mSupportedCPUFreqTable = null;
                    }
                    if (mDVFSBUSMinLockHelper != null) {
                        if (mSupportedBUSFreqTable != null) {
                            mDVFSBUSMinLockHelper.release();
                            EmailLog.logd2(TAG, "Count[" + mCount + "] force[" + force
                                    + "] setMinlock() - mDVFSBUSMinLockHelper.release(BusFreqTable["
                                    + mSupportedBUSFreqTable[0] + "])");
                        }
                        mDVFSBUSMinLockHelper = null;
                        mSupportedBUSFreqTable = null;
                    }
                    mCount = 0;
                    mAcquire = false;
                    mData.clear();
                    EmailLog.logd2(TAG, "Count[" + mCount
                            + "] setMinlock() - acquire is false !!");
                } else if (mData.size() > 0) {
                    // An id that was never acquired, or is already fully released, returns here
                    // without touching mCount.
                    long nCount = mData.get(id.intValue(), COUNT_INIT);
                    if (nCount == COUNT_INIT) {
                        return;
                    }
                    // Example: a count of 2 becomes 1. A count of 1 removes the entry, so the next
                    // release of that id is ignored.
                    if (nCount > COUNT_INITIAL) {
                        mData.put(id.intValue(), --nCount);
                    } else {
                        mData.delete(id.intValue());
                    }
                    // This is the last counted acquire, so every helper is released and nulled,
                    // and the next acquire builds fresh helpers. mData is not cleared on this
                    // path.
                    if (mCount == 1) {
                        if (mDVFSCPUCoreNumHelper != null) {
                            if (mSupportedCPUCoreNum != null) {
                                mDVFSCPUCoreNumHelper.release();
                                EmailLog.logd2(TAG, "Count[" + mCount + "] force[" + force
                                        + "] setMinlock() - mDVFSCPUCoreNumHelper.release(CoreNum["
                                        + mSupportedCPUCoreNum[0] + "])");
                            }
                            mSupportedCPUCoreNum = null;
                            mDVFSCPUCoreNumHelper = null;
                        }
                        if (mDVFSCPUMinLockHelper != null) {
                            if (mSupportedCPUFreqTable != null) {
                                mDVFSCPUMinLockHelper.release();
                                EmailLog.logd2(TAG, "Count[" + mCount + "] force[" + force
                                        + "] setMinlock() - mDVFSCPUMinLockHelper.release(1200000)");
                            }
                            mDVFSCPUMinLockHelper = null;
                            mSupportedCPUFreqTable = null;
                        }
                        if (mDVFSBUSMinLockHelper != null) {
                            if (mSupportedBUSFreqTable != null) {
                                mDVFSBUSMinLockHelper.release();
                                EmailLog.logd2(TAG, "Count[" + mCount + "] force[" + force
                                        + "] setMinlock() - mDVFSBUSMinLockHelper.release(BusFreqTable["
                                        + mSupportedBUSFreqTable[0] + "])");
                            }
                            mDVFSBUSMinLockHelper = null;
                            mSupportedBUSFreqTable = null;
                        }
                        mCount = 0;
                        mAcquire = false;
                        EmailLog.logd2(TAG, "Count[" + mCount
                                + "] setMinlock() - acquire is false !!");
                    } else if (mAcquire == true) {
                        // Only the shared total drops here. The locks stay held until mCount
                        // reaches 1 and a further valid release comes in.
                        --mCount;
                        EmailLog.logd2(TAG, "Count[" + mCount
                                + "] setMinlock() - decrement count !!");
                    }
                }
            }
        } catch (NullPointerException ne) {
            // The exception is logged here and not rethrown, so callers get no sign that the
            // update stopped partway.
            ne.printStackTrace();
        }
    }
}
