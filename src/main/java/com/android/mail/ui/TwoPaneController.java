package com.android.mail.ui;

import com.android.email.ui.AbstractActivityController;
import com.android.email.ui.MailActivity;
import com.android.email.ui.ViewMode;

/**
 * The mail screen's controller with the list and the conversation side by side (a pad's), which the Huawei hooks
 * tell apart from the one-pane controller: back or the list is shown through the members it shares with the other
 * controllers. This program's mail screen makes only the one-pane controller, so none of it is made here.
 */
public abstract class TwoPaneController extends AbstractActivityController {
    protected TwoPaneController(MailActivity activity, ViewMode viewMode) {
        super(activity, viewMode);
    }
}
