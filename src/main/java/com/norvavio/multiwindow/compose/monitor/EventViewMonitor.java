/*
 * Keeps the compose screen's event view and add-event icon in step with the view model's event
 * LiveData: the view is hidden when there is no event, and shown with a copy of the event
 * otherwise.
 */
package com.norvavio.multiwindow.compose.monitor;

import android.widget.ImageView;

import com.android.email.R;
import com.android.email.databinding.ComposeBinding;
import com.email.sdk.mail.providers.CalendarEvent;
import com.velberia.mail.compose.ComposeEventView;
import com.norvavio.multiwindow.compose.ComposeBindingHolder;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.utils.ViewModelUtils;

public class EventViewMonitor implements ViewModeMonitor {

    @Override
    public void monitor(LifecycleStoreOwner owner, ComposeBindingHolder holder) {
        ComposeViewModel composeViewModel = ViewModelUtils
                .getViewModel(owner, ComposeViewModel.class, false);
        composeViewModel.getEventLiveDate().observe(owner, event -> {
            ComposeBinding composeBinding = holder.getComposeBinding();
            ComposeEventView eventLayout = composeBinding.eventViewBinding.eventLayout;
            ImageView addEventIcon = composeBinding.subjectBinding.addEventIcon;
            // When there is no event, the view is hidden and the icon shows the plain add-event
            // image.
            if (event == null) {
                eventLayout.setEventVisible(false);
                addEventIcon.setBackgroundResource(R.drawable.compose_event);
            } else {
                // The event is cloned into a new CalendarEvent before the view copies it, so the
                // view's copy is separate from the object the LiveData holds.
                CalendarEvent calendarEvent = new CalendarEvent();
                event.cloneTo(calendarEvent);
                eventLayout.copyEventInto(calendarEvent);
                eventLayout.setEventVisible(true);
                addEventIcon.setBackgroundResource(R.drawable.compose_event_check);
            }
        });
    }
}
