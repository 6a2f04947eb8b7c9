package com.huawei.email.activity.setup.snt;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Use for creating a ValidateAccount Entry in ListView by setting
 * Some UI representations of ValidateAccountListItem.
 */
public class ValidateAccountListItem implements ValidateAccountAdapter.ValidateAccountCallback {
    /** Email address view*/
    public TextView mEmailView;

    /** Status view*/
    public TextView mStatusView;

    /** Delete button */
    public Button mDeleteButton;

    /** Retry button */
    public Button mRetryButton;

    /** The progress that display while operation running */
    private ProgressBar mProgressView;

    /**
     * Disables the buttons and clears the status text on retry.
     */
    @Override
    public void onRetryClicked() {
        // Arguments are (isEnabled, isVisible): the buttons stay visible but disabled. The empty
        // message hides the status view.
        changeButtonState(false, true);
        updateItemStatusText("", true);
    }

    /**
     * Shows or hides the progress view.
     * @param aVisibility the visibility of progress.
     */
    @Override
    public void onProgressUpdate(boolean aVisibility) {
        if (mProgressView == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the row's layout from shifting.
        mProgressView.setVisibility((aVisibility) ? View.VISIBLE : View.INVISIBLE);
        mProgressView.invalidate();
    }

    /**
     * Status changed.
     * @param aMessage new message for status view.
     */
    @Override
    public void onStatusChanged(String aMessage) {
        updateItemStatusText(aMessage, true);
    }

    /**
     * Button state changed.
     * @param isEnabled enabling state of buttons
     * @param isVisible visibility state of buttons
     */
    @Override
    public void changeButtonState(boolean isEnabled, boolean isVisible) {
        // Both buttons must be bound; if either is missing, neither is updated.
        if (mDeleteButton == null || mRetryButton == null) {
            return;
        }

        mDeleteButton.setEnabled(isEnabled);
        mRetryButton.setEnabled(isEnabled);

        mDeleteButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        mRetryButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);

        mDeleteButton.invalidate();
        mRetryButton.invalidate();
    }

    /**
     * Update status text.
     * @param aMessage Message.
     * @param aVisibility Visibility.
     */
    private void updateItemStatusText(String aMessage, boolean aVisibility) {
        if (mStatusView == null) {
            return;
        }

        // When hidden, the old text is not cleared and reappears with the next visible update only
        // if replaced. An empty message always hides the view.
        if (!aVisibility || TextUtils.isEmpty(aMessage)) {
            mStatusView.setVisibility(View.INVISIBLE);
            return;
        }

        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.setText(aMessage);
        mStatusView.invalidate();
    }

    /**
     * Initialize the views.
     * @param item root view of displayable view
     */
    protected void initViews(View item) {
        // A null root leaves all view fields unset, so every later update becomes a no-op.
        if (item == null) {
            return;
        }

        mEmailView = (TextView) item.findViewById(com.android.email.R.id.email_view);
        mStatusView = (TextView) item.findViewById(com.android.email.R.id.status_view);

        mProgressView = (ProgressBar) item.findViewById(com.android.email.R.id.progress_view);

        mDeleteButton = (Button) item.findViewById(com.android.email.R.id.delete_button);
        mRetryButton = (Button) item.findViewById(com.android.email.R.id.retry_button);
    }
}
