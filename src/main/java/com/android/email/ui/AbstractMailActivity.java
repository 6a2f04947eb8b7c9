/*
 * Base for full-screen mail activities that can be restricted: it serves as its own context and
 * keeps a UiHandler's enabled state in step with the lifecycle. The handler is enabled on create,
 * start and resume, and disabled once instance state is saved or the activity is destroyed. So it
 * stays off from onSaveInstanceState until the next onStart or onResume.
 */
package com.android.email.ui;

import android.content.Context;
import android.os.Bundle;

import com.android.email.oplusui.activity.CloseableActivity;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * An abstract activity class that extends the existing CloseableActivity
 * that full screen activities which can be restricted should implement.
 */
public abstract class AbstractMailActivity extends CloseableActivity implements RestrictedActivity {

    private final UiHandler uiHandler = new UiHandler();

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        // Loader and fragment manager state is appended after the superclass output, in that
        // order.
        getLoaderManager().dump(prefix, fd, writer, args);
        getFragmentManager().dump(prefix, fd, writer, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHandler.setEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHandler.setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        uiHandler.setEnabled(true);
    }
}
