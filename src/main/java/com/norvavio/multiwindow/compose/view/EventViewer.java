/*
 * Wires the add-event button and the event block's delete control to the compose view model.
 * Adding an event calls createEvent at once, but every removal first goes through a confirmation
 * dialog and calls clearEvent only on OK. The add button works as a toggle that reads the event
 * view's visibility, so onViewCreated must run before any click, because it sets eventView.
 */
package com.norvavio.multiwindow.compose.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.android.email.R;
import com.android.email.databinding.ComposeBinding;
import com.android.email.databinding.ComposeEventViewBinding;
import com.velberia.mail.compose.ComposeEventView;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;

import miuix.appcompat.app.WpsAlertDialog;

/**
 * Handles adding an event to the mail being composed and removing it after confirmation.
 */
public class EventViewer implements View.OnClickListener {
    private ComposeViewModel viewModel;
    private ComposeEventView eventView;
    private Context context;

    public EventViewer(ComposeViewModel viewModel, Context context) {
        this.viewModel = viewModel;
        this.context = context;
    }

    public void onViewCreated(ComposeBinding composeBinding) {
        ComposeEventViewBinding composeEventViewBinding = composeBinding.eventViewBinding;
        eventView = composeEventViewBinding.eventLayout;
        eventView.setThemeContext(context);
        composeBinding.subjectBinding.addEvent.setOnClickListener(this);
        composeEventViewBinding.eventTitleDelete.setOnClickListener(this);
    }

    /**
     * One listener serves both buttons, and the view id picks the action.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.event_title_delete) {
            deleteEvent();
        } else if (viewId == R.id.add_event) {
            // The event view's visibility is the only state that decides between add and delete;
            // the viewer keeps no flag of its own.
            if (eventView.getVisibility() == View.VISIBLE) {
                //current is visible  ,to delete event
                deleteEvent();
            } else {
                //current is hide ,to add event
                addEvent();
            }
        }
    }

    private void onEventDeleted() {
        viewModel.clearEvent();
    }

    private void deleteEvent() {
        showDeleteDialog();
    }

    private void showDeleteDialog() {
        // Cancel has a null listener, so dismissing the dialog leaves the event in place.
        new WpsAlertDialog.Builder(context)
                .setTitle(R.string.delete_message_event)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onEventDeleted();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    private void addEvent() {
        viewModel.createEvent();
    }
}
