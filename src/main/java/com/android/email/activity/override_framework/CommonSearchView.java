/*
 * Wraps a platform SearchView and a Button, inflated from a layout, into one search widget. When
 * XML attributes are given, it copies the hint, IME options and input type from them. Text changes
 * arrive in onQueryTextChange, which caps length at 100 characters, stores the latest text in
 * mLastText, and then either notifies the watcher at once for empty text or schedules a
 * java.util.Timer task that reports the text after the configured delay. Each new change cancels
 * the pending timer, so only text left unchanged for the whole delay is reported. The soft
 * keyboard is hidden when the query field loses focus and on submit.
 */
package com.android.email.activity.override_framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.android.email.R;

import java.util.Timer;
import java.util.TimerTask;

public class CommonSearchView extends FrameLayout implements SearchView.OnQueryTextListener {
    private SearchView mSearchView;
    private Button mButton;
    private Context mContext;
    private final int SEARCH_TEXT_MAX_LENGTH = 100;
    /**
     * Receives the reported text; while null, no timers are scheduled and empty text is not
     * reported.
     */
    private OnDelayTextChangeWatcher mTextListener;

    /**
     * Latest query text, set by setQuery and by each text change; null until then, and read as
     * empty by getQuery.
     */
    CharSequence mLastText;

    /**
     * Pending delay timer, or null. It is guarded by this object's monitor because its task runs
     * on the timer thread and compares itself against this field.
     */
    Timer mDelayTimer;
    /**
     * Delay in milliseconds; zero or less turns off delayed reporting of non-empty text.
     */
    long mDelayTime = 0;

    public CommonSearchView(Context context) {
        super(context);
        mContext = context;
        inflateLayout(context, null);
    }

    public CommonSearchView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        inflateLayout(context, attrs);
    }

    public CommonSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        mContext = context;
        inflateLayout(context, attrs);
    }

    /**
     * Runs after super so inflation can attach the layout as children of this frame before init
     * looks up the search view and button by id.
     */
    private void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.common_search_view, this, true);
        init(context);

    // Only these three attributes are copied; an unset one reads as null or -1 and leaves the
    // SearchView's own value.
    if (attrs != null) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, android.R.styleable.SearchView, 0, 0);
        // Indices into the SearchView styleable: query hint, IME options, input type
        CharSequence queryHint = a.getText(6);
        if (!TextUtils.isEmpty(queryHint)) {
            mSearchView.setQueryHint(queryHint);
        }
        int imeOptions = a.getInt(
            4,
                -1);
        if (imeOptions != -1) {
            mSearchView.setImeOptions(imeOptions);
        }
        int inputType = a.getInt(
            3,
                -1);
        if (inputType != -1) {
            mSearchView.setInputType(inputType);
        }
        a.recycle();
    }

    // Flattens the inflated layout: no padding on this frame and every right margin in the tree
    // set to zero.
    setPadding(0, 0, 0, 0);
    removeRightMargin(this);
    if (mSearchView != null && queryTextView() != null) {
        // Losing focus on the query field hides the soft keyboard for its window.
        queryTextView().setOnFocusChangeListener(
                new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            final InputMethodManager imm = InputMethodManager.peekInstance();
                            if (imm != null && mSearchView != null && queryTextView() != null){
                                imm.hideSoftInputFromWindow(queryTextView().getWindowToken(), 0);
                            }
                        }
                    }
                });
    }
    }

    /**
     * Depth-first walk from view. A ViewGroup's params are treated as margin params; null params,
     * as on this frame before it has a parent, are skipped, and params are reapplied only when the
     * right margin was nonzero. Views that are not ViewGroups are left untouched.
     */
    private final void removeRightMargin(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup layout = ((ViewGroup)view);
            ViewGroup.LayoutParams base_params = layout.getLayoutParams();
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)base_params;
            if(mlp != null && mlp.rightMargin != 0) {
                mlp.rightMargin = 0;
                layout.setLayoutParams(mlp);
            }

            int count = layout.getChildCount();

            for(int i = 0; i < count ; i++) {
                removeRightMargin(layout.getChildAt(i));
            }
        }
    }

    private void init(Context context) {
        mSearchView = (SearchView)findViewById(R.id.text_input_field);
        mButton = (Button)findViewById(R.id.button_field);
        mSearchView.setOnQueryTextListener(this);
    }

    /**
     * Sets the field, the button label and mLastText together, so getQuery and the button agree;
     * submit is passed through to the SearchView.
     */
    public void setQuery(CharSequence query, boolean submit) {
        mSearchView.setQuery(query, submit);
        mButton.setText(query);
        mLastText = query;
    }

    public void setQuery(CharSequence query) {
        setQuery(query, false);
    }

    /**
     * Never returns null: a null is replaced by an empty string, which is kept.
     */
    public CharSequence getQuery() {
        if (mLastText == null) {
            mLastText = "";
        }
        return mLastText;
    }

    public void setIconified(boolean iconify) {
        mSearchView.setIconified(iconify);
    }

    /**
     * Delayed reporting needs both a watcher and a positive delay. With milli of 500, the watcher
     * is called about 500 ms after the last change, and the setting takes effect from the next
     * change.
     */
    public void setOnDelayTextChangedWatcher(OnDelayTextChangeWatcher l, long milli) {
        mTextListener = l;
        mDelayTime = milli;
    }

    /**
     * Clicks go to the inner button, not to this frame.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mButton.setOnClickListener(l);
    }

    /**
     * Immediate report of mLastText on the calling thread, used for empty text.
     */
    private void performTextChangeEvent() {
        if (mTextListener != null) {
            mTextListener.onTextDelayChanged(mLastText);
        }
    }

    /**
     * One-shot task bound to the Timer that runs it and to the text at scheduling time. It runs on
     * that timer's background thread, so the watcher is called off the UI thread.
     */
    private class DelayTimerTask extends TimerTask {
        private final Timer mTimer;
        private final CharSequence mText;

        DelayTimerTask(Timer timer, CharSequence text) {
            mTimer = timer;
            mText = text;
        }

        @Override
        public void run() {
            cancel();
            // Stale-task check: if clearTimer or a newer change replaced mDelayTimer, this text is
            // outdated and dropped; otherwise the field is cleared under the lock before the timer
            // thread is stopped.
            synchronized (CommonSearchView.this) {
                if (mDelayTimer != mTimer) {
                    return;
                }
                mDelayTimer = null;
            }
            mTimer.cancel();
            // Read once into a local, so a concurrent change of the watcher cannot null it between
            // the check and the call.
            OnDelayTextChangeWatcher listener = mTextListener;
            if (listener != null) {
                listener.onTextDelayChanged(mText);
            }
        }
    }

    /**
     * Cancels and drops the pending timer, so its task, if it has not yet passed the identity
     * check, reports nothing.
     */
    private synchronized void clearTimer() {
        if (mDelayTimer != null) {
            mDelayTimer.cancel();
            mDelayTimer.purge();
            mDelayTimer = null;
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change first cancels the previous pending report, which restarts the delay.
        clearTimer();
        // Over-long text is cut to the previous text's length, or to 100 when there was none. For
        // example, previous text of 100 characters plus one typed character gives 101, which is
        // cut back to 100; a 150-character paste into an empty field keeps 100.
        if (newText != null && newText.length() > SEARCH_TEXT_MAX_LENGTH) {
            Toast.makeText(mContext, R.string.exceeded_maxlength, Toast.LENGTH_SHORT).show();
            CharSequence queryText = getQuery();
            int maxLength = queryText.length() != 0 ? queryText.length() : SEARCH_TEXT_MAX_LENGTH;

            newText = newText.substring(0, maxLength);
            mSearchView.setQuery(newText, false);
        }
        mLastText = newText;

        // Empty text, as after clearing, is reported at once with no delay, even when mDelayTime
        // is zero.
        if (TextUtils.isEmpty(newText)) {
            performTextChangeEvent();
        } else {
            // Non-empty text is reported only when a delay and a watcher are both set.
            if ((mDelayTime > 0) && (mTextListener != null)) {
                synchronized (this) {
                    mDelayTimer = new Timer();
                    mDelayTimer.schedule(new DelayTimerTask(mDelayTimer, newText), mDelayTime);
                }
            }
        }

        // False leaves the SearchView's own handling of the change in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard; true marks the submit as handled by this listener.
        handleKeypad(false);
        return true;
    }

    /** The search view's query field (Samsung's public mQueryTextView): the platform's search_src_text view. */
    private View queryTextView() {
        return mSearchView.findViewById(
                Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
    }

    /**
     * Package-private so ShowKeypadRunnable can call it. With show, the soft keyboard is requested
     * only when hardKeyboardHidden is not HARDKEYBOARDHIDDEN_NO; without show, it is hidden for
     * this view's window.
     */
    final void handleKeypad(boolean show) {
        InputMethodManager imm = InputMethodManager.peekInstance();
        if (show) {
            // The accessory keyboard state is the platform's hardware keyboard state: 1 when one is attached
            if ((getResources().getConfiguration().hardKeyboardHidden
                    == android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO ? 1 : 0) == 0) {
                imm.showSoftInput(this, 0);
            }

        } else {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void hideKeypad() {
        handleKeypad(false);
    }

    /**
     * Callback for delayed and empty-text reports; a delayed report arrives on the timer thread.
     */
    public interface OnDelayTextChangeWatcher {
        void onTextDelayChanged(CharSequence s);
    }

}
