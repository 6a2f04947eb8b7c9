/*
 * Hosts a search box and swaps a child fragment inside R.id.container: empty input shows the
 * recommendation fragment, and any other text shows the result fragment and forwards the text to
 * it. Subclasses supply both children through the two abstract factory methods, called only while
 * the matching field is null, so each child is reused across switches. Recommendation children
 * push text back through onInputUpdate, which sets a flag so the result fragment learns the text
 * came from a recommendation. onCreate requires a searchTheme attribute in the activity theme.
 */
package miuix.search;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import miuix.search.legacy.R;

/**
 * Fragment to manage searching. It shows an EditText and a switcher to alter between
 * {@link ResultFragmentLegacy} and {@link RecommendationFragmentLegacy} based on current
 * EditText content.
 *
 */
public abstract class SearchFragmentLegacy extends Fragment {
    private static final String TAG_RECOMMENDATION = "miuix:search:recommendation";
    private static final String TAG_RESULT = "miuix:search:result";

    private EditText mInput;
    private View mCancel;

    private Fragment mRecommendation;
    private ResultFragmentLegacy mResult;

    /**
     * True only between onInputUpdate's setText and the watcher callback that call triggers, so
     * text typed by the user is reported as false.
     */
    private boolean mInputFromHistory;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // switch between the recommendation fragment and the result fragment
            if (s.length() == 0) {
                ensureRecommendationFragment();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, mRecommendation, TAG_RECOMMENDATION)
                        .commit();
            } else {
                ensureResultFragment();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, mResult, TAG_RESULT)
                        .commit();
                // Forces the queued replace to run now, so the result fragment is in place before
                // onInputUpdate reaches it rather than after the asynchronous commit.
                getChildFragmentManager()
                        .executePendingTransactions();
                mResult.onInputUpdate(s, mInputFromHistory);
            }
            // Cleared after every change, including the empty case, so the next keystroke is not
            // reported as coming from a recommendation.
            mInputFromHistory = false;
        }
    };
    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCancel();
        }
    };
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The result fragment may not exist yet if nothing has been typed, so the action is
            // dropped in that case.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    && mResult != null) {
                mResult.onActionSearch(v.getText());
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedValue value = new TypedValue();
        // With force set to false, applyStyle adds the search style without overriding attributes
        // the activity theme already defines.
        if (getActivity().getTheme().resolveAttribute(R.attr.searchTheme, value, true)) {
            getActivity().getTheme().applyStyle(value.resourceId, false);
        } else {
            throw new IllegalStateException("no searchTheme found in the theme");
        }
        // On recreation the child manager restores the children itself, so they are found by tag
        // instead of being added again; either may be null if it was never shown.
        if (savedInstanceState != null) {
            mRecommendation = getChildFragmentManager().findFragmentByTag(TAG_RECOMMENDATION);
            mResult = (ResultFragmentLegacy) getChildFragmentManager().findFragmentByTag(TAG_RESULT);
        } else {
            ensureRecommendationFragment();
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, mRecommendation, TAG_RECOMMENDATION)
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInput = (EditText) view.findViewById(android.R.id.input);
        mInput.setFocusable(true);
        mInput.requestFocus();

        mCancel = view.findViewById(R.id.cancel);
        mCancel.setOnClickListener(mCancelListener);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Listeners are attached here, after the framework has restored the EditText's saved text,
        // so that restoration does not trigger a fragment swap.
        mInput.addTextChangedListener(mTextWatcher);
        mInput.setOnEditorActionListener(mEditorActionListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mInput.removeTextChangedListener(mTextWatcher);
        mInput = null;
    }

    /**
     * setText fires the watcher synchronously, so the flag must be set first; the cursor then goes
     * to the end, e.g. "abc" puts it at 3. mInput is null after onDestroyView, so this needs a
     * live view.
     */
    void onInputUpdate(CharSequence content) {
        mInputFromHistory = true;
        mInput.setText(content);
        mInput.setSelection(content.length());
    }

    private void ensureRecommendationFragment() {
        if (mRecommendation == null) {
            mRecommendation = onCreateRecommendationView();
        }
    }

    private void ensureResultFragment() {
        if (mResult == null) {
            mResult = onCreateResultView();
        }
    }

    protected abstract Fragment onCreateRecommendationView();

    protected abstract ResultFragmentLegacy onCreateResultView();

    protected void onCancel() {
        // Default cancel acts like Back, and is skipped when the fragment has no activity.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
