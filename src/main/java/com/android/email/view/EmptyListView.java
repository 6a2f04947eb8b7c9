/*
 * Provides the empty-state panel of a message list. It inflates a layout that holds a message, a
 * syncing indicator and load-more controls, and passes taps on its refresh span and load-more link
 * to an EmptyListActionListener. setRefreshEnabled switches the message between a plain "no
 * messages" string and a prefix followed by a clickable refresh label. Each of the two texts is
 * built once, on first use, and then cached. The remaining setters show or hide groups of child
 * views, or set their text.
 */
package com.android.email.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.email.R;

public class EmptyListView extends LinearLayout {

    /**
     * May stay null; both the load-more click and the refresh span check it, so taps without a
     * listener are ignored.
     */
    private EmptyListActionListener mActionListener;
    private TextView mText;
    private TextView mSyncingText;
    private TextView mSyncWindowDescription;
    private TextView mLoadMoreLink;
    private ProgressBar mSyncingProgress;
    private View mEmptyDividerLine;

    private boolean mRefreshEnabled;

    // Cache the no messages string to avoid recomputing.
    private String mListEmptyText;
    /**
     * Built on the first refresh-enabled call and reused whenever refresh is toggled back on, so
     * the spans are created only once.
     */
    private CharSequence mListEmptyTextWithRefresh;

    public EmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.list_content_empty, this);

        mText = (TextView) findViewById(R.id.empty_text);
        // The movement method is what lets a tap on the ClickableSpan inside mText reach its
        // onClick.
        mText.setMovementMethod(LinkMovementMethod.getInstance());
        // Remove the long click feedback. When this is clicked, it acts as a button.
        mText.setHighlightColor(Color.TRANSPARENT);

        mSyncingText = (TextView) findViewById(R.id.empty_sync_text);
        mSyncingProgress = (ProgressBar) findViewById(R.id.empty_sync_progress);
        mSyncWindowDescription = (TextView) findViewById(R.id.empty_sync_window_description);
        mEmptyDividerLine = findViewById(R.id.empty_sync_window_divider);
        mLoadMoreLink = (TextView) findViewById(R.id.empty_increase_sync_window);
        mLoadMoreLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onLoadMoreClicked();
                }
            }
        });
        // The view starts in the refresh-disabled state, so the initial text is the plain message.
        setRefreshEnabled(false);
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        mRefreshEnabled = refreshEnabled;
        mText.setText(getEmptyListText());
    }

    /**
     * Leaving updateDrawState empty skips ClickableSpan's default link color and underline, so
     * only the TextAppearanceSpan styles the label.
     */
    abstract static class NoUnderLineClickableSpan extends ClickableSpan {
        // Links render without underline.
        @Override
        public void updateDrawState(TextPaint ds) {
            // Intentionally empty.
        }
    }

    private CharSequence getEmptyListText() {
        final Resources res = getContext().getResources();
        final CharSequence retText;
        if (mRefreshEnabled) {
            if (mListEmptyTextWithRefresh == null) {
                NoUnderLineClickableSpan cs = new NoUnderLineClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (mActionListener != null) {
                                mActionListener.onRefreshClicked();
                            }
                        }
                };
                TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(getContext(),
                        R.style.no_messages_refresh_text);
                SpannableString refreshSpan = new SpannableString(res
                        .getString(R.string.refresh_action));
                // Both spans cover the whole refresh label, from 0 to its length, and are set with
                // no flags.
                refreshSpan.setSpan(cs, 0,  refreshSpan.length(), 0);
                refreshSpan.setSpan(appearanceSpan, 0,  refreshSpan.length(), 0);
                // concat keeps the spans of the refresh part, so only the label after the prefix
                // is clickable and styled.
                mListEmptyTextWithRefresh = TextUtils
                        .concat(res.getString(R.string.message_list_no_messages_prefix),
                                refreshSpan);
            }
            retText = mListEmptyTextWithRefresh;
        } else {
            if (mListEmptyText == null) {
                mListEmptyText = res.getString(R.string.message_list_no_messages);
            }
            retText = mListEmptyText;
        }
        return retText;
    }

    public void setTextVisible(boolean visible) {
        mText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSyncingIndicatorVisible(boolean visible) {
        mSyncingProgress.setVisibility(visible ? VISIBLE : GONE);
        mSyncingText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEmptyListActionListener(EmptyListActionListener onEmptyListActionListener) {
        mActionListener = onEmptyListActionListener;
    }

    public interface EmptyListActionListener {
        public void onRefreshClicked();
        public void onLoadMoreClicked();
    }

    public void setLoadMoreOptionsVisible(boolean visible) {
        final int visibility = visible ? VISIBLE : GONE;
        mLoadMoreLink.setVisibility(visibility);
        mSyncWindowDescription.setVisibility(visibility);
        mEmptyDividerLine.setVisibility(visibility);
        // With the load-more controls shown, the text aligns left; otherwise it is centered both
        // horizontally and vertically.
        mText.setGravity(visible ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    public void setLoadMoreLinkText(String loadMoreText) {
        mLoadMoreLink.setText(loadMoreText);
    }

    public void setSyncWindowDescription(String syncWindowDescription) {
        mSyncWindowDescription.setText(syncWindowDescription);
    }
}
