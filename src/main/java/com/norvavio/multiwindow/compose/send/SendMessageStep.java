package com.norvavio.multiwindow.compose.send;

import com.norvavio.multiwindow.compose.viewmode.ShareComposeViewModel;

/**
 * Sets the view model's compose send status to 1 and returns true from run(). finish() returns
 * false. This step shows no dialog and performs no check.
 */
public class SendMessageStep implements SendStep {

    private ShareComposeViewModel viewModel;

    public SendMessageStep(ShareComposeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean run() {
        viewModel.setComposeSendStatus(1);
        return true;
    }

    @Override
    public boolean finish() {
        return false;
    }
}
