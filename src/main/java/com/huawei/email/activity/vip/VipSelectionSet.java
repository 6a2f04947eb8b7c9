package com.huawei.email.activity.vip;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.baseutils.LogUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Represents a set of selected items in the VIP list.
 *
 */
public class VipSelectionSet implements Parcelable {
    /**
     * Both creator methods go through the private constructor; the one without a loader passes
     * null to readArray.
     */
    public static final ClassLoaderCreator<VipSelectionSet> CREATOR = new ClassLoaderCreator<VipSelectionSet>() {
        @Override
        public VipSelectionSet createFromParcel(Parcel source) {
            return new VipSelectionSet(source, null);
        }

        @Override
        public VipSelectionSet createFromParcel(Parcel source, ClassLoader loader) {
            return new VipSelectionSet(source, loader);
        }

        @Override
        public VipSelectionSet[] newArray(int size) {
            return new VipSelectionSet[size];
        }
    };

    /**
     * Guards mInternalSet and mObservers. All reads and writes of either take this lock.
     */
    private final Object mLock = new Object();

    private final HashSet<Long> mInternalSet;

    /**
     * Reads the array written by writeToParcel; every element must be a Long. add() notifies
     * observers, but none are registered yet.
     */
    private VipSelectionSet(Parcel in, ClassLoader loader) {
        this();
        // Parcel.readArray always returns an Object[], so each element is cast individually
        Object[] s = in.readArray(loader);
        for (int i = 0, n = s.length; i < n; ++i) {
            add((Long)s[i]);
        }
    }

    public VipSelectionSet() {
        mInternalSet = new HashSet<Long>();
    }

    final ArrayList<VipSelectionSetObserver> mObservers = new ArrayList<VipSelectionSetObserver>();

    public void addObserver(VipSelectionSetObserver observer) {
        synchronized (mLock) {
            LogUtils.d("VipSelectionSet", "addObserver->" + observer.getClass());
            mObservers.add(observer);
        }
    }

    public void removeObserver(VipSelectionSetObserver observer) {
        synchronized (mLock) {
            LogUtils.d("VipSelectionSet", "removeObserver->" + observer.getClass());
            mObservers.remove(observer);
        }
    }

    /**
     * Adding the first id also fires onSetPopulated. Removing the last id also fires onSetEmpty.
     */
    public void toggle(Long id) {
        if (containsId(id)) {
            LogUtils.d("VipSelectionSet", "toggle->#" + id + ", removed");
            remove(id);
        } else {
            LogUtils.d("VipSelectionSet", "toggle->#" + id + ", added");
            add(id);
        }
    }

    /**
     * For the select all checkbox, select all items.
     */
    public void toggleSelectAll() {
        // Leaves the ids unchanged; it only notifies observers, onSelectAll before onSetChanged.
        synchronized (mLock) {
            LogUtils.d("VipSelectionSet", "toggleSelectAll");
            ArrayList<VipSelectionSetObserver> arrObservers = Lists.newArrayList(mObservers);
            dispatchOnSelectAll(arrObservers);
            dispatchOnChange(arrObservers);
        }
    }

    /**
     * For the select all checkbox, unselect all items.
     */
    public void toggleUnselectAll() {
        synchronized (mLock) {
            LogUtils.d("VipSelectionSet", "toggleUnselectAll");
            ArrayList<VipSelectionSetObserver> arrObservers = Lists.newArrayList(mObservers);
            dispatchOnUnselectAll(arrObservers);
            dispatchOnChange(arrObservers);
        }
    }

    /**
     * Combine all ids in a new vip selection set with those already in this set.
     */
    public void putAll(VipSelectionSet newvipSelectionSet) {
        // A null set is ignored and no observer is notified.
        if (newvipSelectionSet == null) {
            LogUtils.w("VipSelectionSet", "putAll->a new set is null");
            return;
        }
        LogUtils.d("VipSelectionSet", "putAll->");
        final boolean initiallyEmpty;
        ArrayList<VipSelectionSetObserver> arrObservers;

        synchronized (mLock) {
            initiallyEmpty = mInternalSet.isEmpty();
            mInternalSet.addAll(newvipSelectionSet.mInternalSet);
            arrObservers = Lists.newArrayList(mObservers);
        }

        // Notified outside the lock, with the copy taken under it. The dispatch methods take mLock
        // again anyway.
        dispatchOnChange(arrObservers);

        // did we just fill up an empty set?
        if (initiallyEmpty) {
            dispatchOnBecomeUnempty(arrObservers);
        }
    }

    private void add(Long id) {
        synchronized (mLock) {
            final boolean initiallyEmpty = mInternalSet.isEmpty();

            mInternalSet.add(id);

            ArrayList<VipSelectionSetObserver> arrObservers = Lists.newArrayList(mObservers);
            dispatchOnChange(arrObservers);

            // did we just add to an empty set?
            if (initiallyEmpty) {
                dispatchOnBecomeUnempty(arrObservers);
            }
        }
    }

    /**
     * For the select all checkbox, combine all ids in a new vip id set with those already in this set.
     */
    public void doSelectAll(HashSet<Long> internalsetNew) {
        // onSetPopulated is not sent here, even when the set was empty before.
        synchronized (mLock) {
            mInternalSet.addAll(internalsetNew);
            // Make a local copy in synchronized block to avoid race condition
            ArrayList<VipSelectionSetObserver> arrObservers = Lists.newArrayList(mObservers);
            dispatchOnSelectAll(arrObservers);
            dispatchOnChange(arrObservers);
        }
    }

    /**
     * Observers run while mLock is held. The lock is reentrant, so a callback on the same thread
     * may call back into this set, but other threads block until it returns.
     */
    private void dispatchOnBecomeUnempty(ArrayList<VipSelectionSetObserver> arrObservers) {
        synchronized (mLock) {
            for (final VipSelectionSetObserver observer : arrObservers) {
                observer.onSetPopulated(this);
            }
        }
    }

    private void dispatchOnChange(ArrayList<VipSelectionSetObserver> arrObservers) {
        synchronized (mLock) {
            for (final VipSelectionSetObserver observer : arrObservers) {
                observer.onSetChanged(this);
            }
        }
    }

    private void dispatchOnEmpty(ArrayList<VipSelectionSetObserver> arrObservers) {
        synchronized (mLock) {
            for (final VipSelectionSetObserver observer : arrObservers) {
                observer.onSetEmpty();
            }
        }
    }

    private void dispatchOnSelectAll(ArrayList<VipSelectionSetObserver> arrObservers) {
        synchronized (mLock) {
            for (final VipSelectionSetObserver observer : arrObservers) {
                observer.onSelectAll(this);
            }
        }
    }

    private void dispatchOnUnselectAll(ArrayList<VipSelectionSetObserver> arrObservers) {
        synchronized (mLock) {
            for (final VipSelectionSetObserver observer : arrObservers) {
                observer.onUnselectAll();
            }
        }
    }

    /**
     * Removes a single item from the set.
     */
    private void remove(Long id) {
        synchronized (mLock) {
            removeAll(Collections.singleton(id));
        }
    }

    /**
     * Removes a set of item ids from the current set.
     */
    private void removeAll(Collection<Long> ids) {
        synchronized (mLock) {
            final boolean initiallyNotEmpty = !mInternalSet.isEmpty();
            for (Long id : ids) {
                mInternalSet.remove(id);
            }

            // Make a local copy in synchronized block to avoid race condition
            ArrayList<VipSelectionSetObserver> arrObservers = Lists.newArrayList(mObservers);
            // onSetChanged is sent even if none of the ids was present.
            dispatchOnChange(arrObservers);

            // onSetEmpty fires only on a change from non-empty to empty.
            if (mInternalSet.isEmpty() && initiallyNotEmpty) {
                dispatchOnEmpty(arrObservers);
            }
        }
    }

    /**
     * Clear all items from selection set.
     */
    public void clear() {
        synchronized (mLock) {
            final boolean initiallyNotEmpty = !mInternalSet.isEmpty();
            mInternalSet.clear();

            // Clearing an already empty set sends nothing.
            if (mInternalSet.isEmpty() && initiallyNotEmpty) {
                ArrayList<VipSelectionSetObserver> arrObservers = Lists.newArrayList(mObservers);
                dispatchOnChange(arrObservers);
                dispatchOnEmpty(arrObservers);
            }
        }
    }

    /**
     * Use to support the select callback, common operations when press select all.
     */
    public HashSet<Long> getInternalSet() {
        synchronized (mLock) {
            // Returns a copy; changes made to it do not affect this set.
            HashSet<Long> hashSet = new HashSet<Long>(mInternalSet);
            return hashSet;
        }
    }

    /**
     * @return Returns true if the internalset contains a given id.
     */
    public boolean containsId(Long id) {
        synchronized (mLock) {
            return mInternalSet.contains(id);
        }
    }

    /**
     * @return Returns true if the internal set contains no selected items.
     */
    public boolean isEmpty() {
        synchronized (mLock) {
            return mInternalSet.isEmpty();
        }
    }

    /**
     * @return Returns the number of items in the internal set.
     */
    public int size() {
        synchronized (mLock) {
            return mInternalSet.size();
        }
    }

    /**
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        synchronized (mLock) {
            // Written as an Object array, matched by readArray in the private constructor.
            dest.writeArray(mInternalSet.toArray());
        }
    }

}
