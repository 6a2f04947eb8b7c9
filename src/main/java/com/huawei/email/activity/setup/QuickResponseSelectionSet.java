/*
 * Keeps the ids of selected quick responses in one lock-guarded set and reports changes to
 * registered observers. Each change copies the observer list and then sends callbacks from that
 * copy: onSetChanged, plus onSetPopulated when the set goes from empty to non-empty or onSetEmpty
 * when it goes from non-empty to empty. toggle flips one id through containsId and then add or
 * remove, putAll merges another set, and the two toggleSelectAll forms and toggleUnselectAll send
 * select-all state to observers. The ids can be saved to a Parcel with writeToParcel and read back
 * through CREATOR, which refills the set by calling add.
 */
package com.huawei.email.activity.setup;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.baseutils.LogUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * a set of QuickResponsesFragment selection with dear care of data synchronized
 */
public class QuickResponseSelectionSet implements Parcelable {
    /**
     * Both factory methods build through the private Parcel constructor; the variant without a
     * loader passes null on to readArray.
     */
    public static final Parcelable.ClassLoaderCreator<QuickResponseSelectionSet> CREATOR = new Parcelable.ClassLoaderCreator<QuickResponseSelectionSet>() {
        @Override
        public QuickResponseSelectionSet createFromParcel(Parcel in) {
            return new QuickResponseSelectionSet(in, null);
        }

        @Override
        public QuickResponseSelectionSet createFromParcel(Parcel in, ClassLoader loader) {
            return new QuickResponseSelectionSet(in, loader);
        }

        public QuickResponseSelectionSet[] newArray(int size) {
            return new QuickResponseSelectionSet[size];
        }
    };
    private static final String TAG = "QuickResponseSelectionSet";
    /** the internal set of this manager */
    private final HashSet<Long> mInternalSet;
    /** all the observer of this QuickResponseSelectionSet */
    final ArrayList<QuickResponseSelectionSetObserver> mObservers;
    /**
     * Single monitor for both mInternalSet and mObservers. Java monitors are reentrant, so the
     * dispatch methods can take it again while a caller already holds it, and an observer may call
     * back into this set on the same thread.
     */
    private final Object mLock = new Object();

    public QuickResponseSelectionSet() {
        mInternalSet = new HashSet<Long>();
        mObservers = new ArrayList<QuickResponseSelectionSetObserver>();
    }

    /**
     * No observer can be registered yet, so the add calls here notify nobody. A failure is logged
     * and leaves the set holding whatever ids were added before it, for example when an element is
     * not a Long and the cast throws ClassCastException, or when readArray returns null and the
     * loop throws NullPointerException.
     */
    private QuickResponseSelectionSet(Parcel in, ClassLoader loader) {
        mInternalSet = new HashSet<Long>();
        mObservers = new ArrayList<QuickResponseSelectionSetObserver>();
        try {
            LogUtils.d(TAG, "QuickResponseSelectionSet->constructor start");
            // readArray always yields an Object[], so the elements are cast one by one
            Object[] ids = in.readArray(loader);
            for (Object id : ids) {
                add((Long) id);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "QuickResponseSelectionSet->constructor->ex:", e);
        }
    }

    /**
     * A null observer throws at the log call before anything is stored. The list is an ArrayList,
     * so an observer added twice is notified twice, and each removeObserver call takes away only
     * one occurrence.
     */
    public void addObserver(QuickResponseSelectionSetObserver observer) {
        synchronized (mLock) {
            LogUtils.d(TAG, "addObserver->" + observer.getClass());
            mObservers.add(observer);
        }
    }

    public void removeObserver(QuickResponseSelectionSetObserver observer) {
        synchronized (mLock) {
            LogUtils.d(TAG, "removeObserver->" + observer.getClass());
            mObservers.remove(observer);
        }
    }

    /**
     * add id to the map and notify observers
     * 
     */
    private void add(Long id) {
        synchronized (mLock) {
            // This is read before the insert. Because add always leaves the set non-empty, "was
            // empty" is the same as "became non-empty". Adding an id that is already present still
            // fires onSetChanged.
            final boolean becameUnempty = mInternalSet.isEmpty();

            mInternalSet.add(id);
            // Callbacks run over a copy, so an observer that adds or removes observers during a
            // callback does not modify the list being iterated.
            ArrayList<QuickResponseSelectionSetObserver> observers = Lists.newArrayList(mObservers);
            dispatchOnChange(observers);
            // if was empty before, now isn't, notify observers
            if (becameUnempty) {
                // Observers get onSetChanged before onSetPopulated.
                dispatchOnBecomeUnempty(observers);
            }
        }
    }

    /**
     * Each dispatch method walks the snapshot while holding the lock, so another thread touching
     * this set waits until every callback has returned.
     */
    private void dispatchOnBecomeUnempty(ArrayList<QuickResponseSelectionSetObserver> observers) {
        synchronized (mLock) {
            for (QuickResponseSelectionSetObserver observer : observers) {
                observer.onSetPopulated(this);
            }
        }
    }

    private void dispatchOnChange(ArrayList<QuickResponseSelectionSetObserver> observers) {
        synchronized (mLock) {
            for (QuickResponseSelectionSetObserver observer : observers) {
                observer.onSetChanged(this);
            }
        }
    }

    private void dispatchOnEmpty(ArrayList<QuickResponseSelectionSetObserver> observers) {
        synchronized (mLock) {
            for (QuickResponseSelectionSetObserver observer : observers) {
                observer.onSetEmpty();
            }
        }
    }

    private void dispatchOnSelectAll(ArrayList<QuickResponseSelectionSetObserver> observers) {
        synchronized (mLock) {
            for (QuickResponseSelectionSetObserver observer : observers) {
                observer.onSelectAll(this);
            }
        }
    }

    private void dispatchOnUnselectAll(ArrayList<QuickResponseSelectionSetObserver> observers) {
        synchronized (mLock) {
            for (QuickResponseSelectionSetObserver observer : observers) {
                observer.onUnselectAll();
            }
        }
    }

    /**
     * remove an id
     * 
     */
    private void remove(Long id) {
        synchronized (mLock) {
            // A single-element collection lets removing one id reuse the notification rules of
            // removeAll.
            removeAll(Collections.singleton(id));
        }
    }

    /**
     * remove ids
     * 
     */
    private void removeAll(Collection<Long> ids) {
        synchronized (mLock) {
            // For example, with the set {5}, removing 5 leaves it empty with wasUnempty true, so
            // observers get onSetChanged and then onSetEmpty. Removing 7 from {5, 6} changes
            // nothing but still fires onSetChanged alone.
            final boolean wasUnempty = !mInternalSet.isEmpty();
            Iterator<Long> iter = ids.iterator();
            while (iter.hasNext()) {
                mInternalSet.remove(iter.next());
            }
            ArrayList<QuickResponseSelectionSetObserver> observers = Lists.newArrayList(mObservers);
            dispatchOnChange(observers);
            // if the current map is empty
            if (mInternalSet.isEmpty()) {
                // if was not empty before, now empty, notify observers
                if (wasUnempty) {
                    dispatchOnEmpty(observers);
                }
            }
        }
    }

    /**
     * check if the given id in map
     * 
     */
    public boolean containsId(Long id) {
        synchronized (mLock) {
            return mInternalSet.contains(id);
        }
    }

    /**
     * clear all the selection in this map
     * 
     */
    public void clear() {
        synchronized (mLock) {
            // Clearing a set that is already empty sends no callbacks, not even onSetChanged.
            // After clear() the emptiness check always passes, so wasUnempty alone decides whether
            // anything fires.
            final boolean wasUnempty = !mInternalSet.isEmpty();
            mInternalSet.clear();
            // if the current map is empty
            if (mInternalSet.isEmpty()) {
                // if was not empty before, now empty, notify observers
                if (wasUnempty) {
                    ArrayList<QuickResponseSelectionSetObserver> observers = Lists
                            .newArrayList(mObservers);
                    dispatchOnChange(observers);
                    dispatchOnEmpty(observers);
                }
            }
        }
    }

    /**
     * add all the data and notify observer to update the view
     * 
     */
    public void putAll(QuickResponseSelectionSet newSet) {
        // A null argument is logged and ignored.
        if (newSet == null) {
            LogUtils.w(TAG, "putAll->a new set is null");
            return;
        }
        LogUtils.d(TAG, "putAll->");
        boolean becameUnempty;
        ArrayList<QuickResponseSelectionSetObserver> observers;
        // The lock is held only for the merge and the observer snapshot. Callbacks run after it is
        // released, and each dispatch method takes the lock again. For example, an empty set
        // merged with {1, 2} sends onSetChanged and then onSetPopulated.
        synchronized (mLock) {
            becameUnempty = mInternalSet.isEmpty();
            mInternalSet.addAll(newSet.mInternalSet);
            observers = Lists.newArrayList(mObservers);
        }
        dispatchOnChange(observers);
        // if the set was empty before, now have selection, notify observers
        if (becameUnempty) {
            dispatchOnBecomeUnempty(observers);
        }
    }

    /**
     * select all
     * 
     */
    public void toggleSelectAll() {
        // This leaves the ids unchanged and only tells observers that every row is now selected,
        // sending onSelectAll before onSetChanged. QuickResponsesAdapter.changeSelection calls it
        // once the selected count reaches the row count.
        synchronized (mLock) {
            LogUtils.d(TAG, "toggleSelectAll");
            ArrayList<QuickResponseSelectionSetObserver> observers = Lists.newArrayList(mObservers);
            dispatchOnSelectAll(observers);
            dispatchOnChange(observers);
        }
    }

    /**
     * Also leaves the ids unchanged; observers get onUnselectAll and then onSetChanged.
     */
    public void toggleUnselectAll() {
        synchronized (mLock) {
            LogUtils.d(TAG, "toggleUnselectAll");
            ArrayList<QuickResponseSelectionSetObserver> observers = Lists.newArrayList(mObservers);
            dispatchOnUnselectAll(observers);
            dispatchOnChange(observers);
        }
    }

    /**
     * toggle an id
     * <p>
     * 
     */
    public void toggle(Long id) {
        // A present id is removed and an absent one is added, so toggling the same id twice
        // restores the original contents. Each toggle sends its own callbacks.
        if (containsId(id)) {
            LogUtils.d(TAG, "toggle->#" + id + ", removed");
            remove(id);
        } else {
            LogUtils.d(TAG, "toggle->#" + id + ", added");
            add(id);
        }
    }

    /**
     * select all the given id
     * 
     */
    public void toggleSelectAll(HashSet<Long> ids) {
        // The ids are merged in, and observers get onSelectAll and then onSetChanged. Unlike add
        // and putAll, this never sends onSetPopulated, even when the set was empty before.
        synchronized (mLock) {
            mInternalSet.addAll(ids);
            ArrayList<QuickResponseSelectionSetObserver> observers = Lists.newArrayList(mObservers);
            dispatchOnSelectAll(observers);
            dispatchOnChange(observers);
        }
    }

    /**
     * get the current set id that selected
     * 
     */
    public HashSet<Long> getInternalSet() {
        synchronized (mLock) {
            // A copy is returned, so the caller can iterate or change it without the lock and
            // without affecting the selection.
            return new HashSet<Long>(mInternalSet);
        }
    }

    /**
     * get the number of selected item
     * 
     */
    public int size() {
        synchronized (mLock) {
            return mInternalSet.size();
        }
    }

    /**
     * check if there is any data selected
     * 
     */
    public boolean isEmpty() {
        synchronized (mLock) {
            return mInternalSet.isEmpty();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * save the map data to a parcelable data.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        synchronized (mLock) {
            // The ids go out as a plain Object[] to match readArray in the private constructor.
            // Observers are not written, so a restored set starts with none registered.
            Object[] objs = mInternalSet.toArray();
            out.writeArray(objs);
        }
    }
}
