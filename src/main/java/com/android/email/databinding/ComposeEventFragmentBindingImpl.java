/*
 * Binds the event compose screen: one pass over the inflated tree fills a 13-slot array, from
 * which the views and four included child bindings are taken, and a view model and a click handler
 * are then pushed down to those children. Setters store a value, set its dirty bit under the
 * object lock and call requestRebind(). executeBindings() later takes and clears the bits in one
 * step, forwards only what changed, and then runs each child's own bindings. The fixed child
 * positions are sent only on a full refresh.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.BR;

public class ComposeEventFragmentBindingImpl extends ComposeEventFragmentBinding {

    /**
     * Tells mapBindings where included layouts sit: the root (slot 0) includes the toolbar at
     * index 6, slot 1 includes the event item at index 5, and slot 2 includes two time items at
     * indices 3 and 4. Its size of 13 matches the count given to mapBindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, new String[]{"event_toolbar_layout"}, new int[]{6}, new int[]{com.android.email.R.layout.event_toolbar_layout});
        sIncludes.setIncludes(1, new String[]{"compose_event_item"}, new int[]{5}, new int[]{com.android.email.R.layout.compose_event_item});
        sIncludes.setIncludes(2, new String[]{"compose_event_time_item", "compose_event_time_item"}, new int[]{3, 4}, new int[]{com.android.email.R.layout.compose_event_time_item, com.android.email.R.layout.compose_event_time_item});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.android.email.R.id.nsc_event, 7);
        sViewsWithIds.put(com.android.email.R.id.schedule_name_card_bg, 8);
        sViewsWithIds.put(com.android.email.R.id.et_event_title, 9);
        sViewsWithIds.put(com.android.email.R.id.divider_view, 10);
        sViewsWithIds.put(com.android.email.R.id.location_card_bg, 11);
        sViewsWithIds.put(com.android.email.R.id.et_event_location, 12);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public ComposeEventFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and returns the filled array, which the private
        // constructor casts slot by slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ComposeEventFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of watched local fields, matching onFieldChange cases 0 to 3. The
        // casts must follow the base constructor's parameter order: index 4 is the end time item,
        // index 3 the start time item, 6 the toolbar, and 5 the event item held as layoutReminder.
        super(bindingComponent, root, 4
            , (android.widget.LinearLayout) bindings[2]
            , (com.android.email.databinding.ComposeEventTimeItemBinding) bindings[4]
            , (com.android.email.databinding.ComposeEventTimeItemBinding) bindings[3]
            , (android.view.View) bindings[10]
            , (com.android.email.compose.EnterSubject) bindings[9]
            , (com.android.email.compose.EnterSubject) bindings[12]
            , (android.widget.LinearLayout) bindings[1]
            , (com.android.email.databinding.EventToolbarLayoutBinding) bindings[6]
            , (android.widget.LinearLayout) bindings[11]
            , (androidx.core.widget.NestedScrollView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (com.android.email.databinding.ComposeEventItemBinding) bindings[5]
            );
        this.dateCardBg.setTag(null);
        // Registers the child as contained in this binding, so a rebind that the child requests is
        // routed through this parent.
        setContainedBinding(this.layoutEndTime);
        setContainedBinding(this.layoutStartTime);
        this.contentLayout.setTag(null);
        setContainedBinding(this.toolbarLayout);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.layoutReminder);
        // Tags the root with this binding so that later lookups on the same view return this
        // object.
        setRootTag(root);
        // invalidateAll() leaves only the refresh bit 0x40 set. The first executeBindings() then sends positions, the view
        // model and the click handler to the children.
        invalidateAll();
    }

    /**
     * Marks this binding and each included child for a full refresh, then calls requestRebind().
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR. It replaces the all-ones initial value with
                // 0x40, which still passes both the 0x60 and 0x50 masks in executeBindings().
                mDirtyFlags = 0x40L;
        }
        // Each child is reset too; otherwise the executeBindingsOn calls in executeBindings()
        // could find nothing pending in a child and leave its views stale.
        layoutStartTime.invalidateAll();
        layoutEndTime.invalidateAll();
        layoutReminder.invalidateAll();
        toolbarLayout.invalidateAll();
        requestRebind();
    }

    /**
     * Returns true as soon as this binding or any of its four children has a dirty bit set; the
     * lock covers only the read of this object's own flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutStartTime.hasPendingBindings()) {
            return true;
        }
        if (layoutEndTime.hasPendingBindings()) {
            return true;
        }
        if (layoutReminder.hasPendingBindings()) {
            return true;
        }
        if (toolbarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Handles only id 13 and BR.viewModel and returns false for any other id, so the caller learns
     * that the variable is not part of this layout; a value of the wrong type fails its cast with
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (13 == variableId) {
            setClickHandler((android.view.View.OnClickListener) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.android.email.compose.event.EventViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickHandler(@Nullable android.view.View.OnClickListener ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            // Bit 0x10 makes the next executeBindings() forward the handler to layoutReminder only, not to the time
            // items or the toolbar.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.android.email.compose.event.EventViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x20 makes the next executeBindings() pass the view model to both time items and the event
            // item, but not to the toolbar.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        layoutStartTime.setLifecycleOwner(lifecycleOwner);
        layoutEndTime.setLifecycleOwner(lifecycleOwner);
        layoutReminder.setLifecycleOwner(lifecycleOwner);
        toolbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Maps change events from the four watched local fields to handlers: 0 is the start time item,
     * 1 the toolbar, 2 the end time item and 3 the event item. Any other id returns false, so no
     * change is recorded.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeStartTimeItem((com.android.email.databinding.ComposeEventTimeItemBinding) object, fieldId);
            case 1 :
                return onChangeToolbarLayout((com.android.email.databinding.EventToolbarLayoutBinding) object, fieldId);
            case 2 :
                return onChangeEndTimeItem((com.android.email.databinding.ComposeEventTimeItemBinding) object, fieldId);
            case 3 :
                return onChangeEventItem((com.android.email.databinding.ComposeEventItemBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change of the whole child object, sets bit 0x1 and returns true; any
     * non-zero bit makes hasPendingBindings() report true.
     */
    private boolean onChangeStartTimeItem(com.android.email.databinding.ComposeEventTimeItemBinding StartTimeItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * The toolbar, the end time item and the event item below follow the same rule, with bits 0x2,
     * 0x4 and 0x8.
     */
    private boolean onChangeToolbarLayout(com.android.email.databinding.EventToolbarLayoutBinding ToolbarLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEndTimeItem(com.android.email.databinding.ComposeEventTimeItemBinding EndTimeItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEventItem(com.android.email.databinding.ComposeEventItemBinding EventItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so a setter that runs during this pass
        // sets a fresh bit for the next pass and is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The variables are read after the lock is released; if a setter races with this pass, its
        // bit is still set afterwards, so a later pass catches up.
        android.view.View.OnClickListener clickHandler = mClickHandler;
        com.android.email.compose.event.EventViewModel viewModel = mViewModel;
        // Example: flags 0x30, set by both setters, pass the 0x60 and 0x50 masks alike, so both
        // booleans are true; flags 0x4 from a child change pass neither mask.
        boolean viewModelIsKey = (dirtyFlags & 0x60L) != 0;
        boolean clickHandlerIsKey = (dirtyFlags & 0x50L) != 0;
        // Positions are constants, so only a full refresh sends them: start time 0, end time 1,
        // reminder 2.
        if ((dirtyFlags & 0x40L) != 0) {
                this.layoutEndTime.setPosition(1);
                this.layoutStartTime.setPosition(0);
                this.layoutReminder.setPosition(2);
        }
        if (viewModelIsKey) {
                this.layoutEndTime.setViewModel(viewModel);
                this.layoutStartTime.setViewModel(viewModel);
                this.layoutReminder.setViewModel(viewModel);
        }
        if (clickHandlerIsKey) {
                this.layoutReminder.setClickListener(clickHandler);
        }
        // Each child's pending bindings run right here, in this order, so the child views update
        // in the same pass as this parent.
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.layoutStartTime);
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.layoutEndTime);
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.layoutReminder);
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.toolbarLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): layoutStartTime
        flag 1 (0x2L): toolbarLayout
        flag 2 (0x4L): layoutEndTime
        flag 3 (0x8L): eventItem
        flag 4 (0x10L): clickHandler
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
}
