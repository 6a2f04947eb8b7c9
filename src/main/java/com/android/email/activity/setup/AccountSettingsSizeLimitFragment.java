/*
 * Lets the user pick a per-account download size limit of 1 to 50 MB on a seek bar and writes it
 * back to the account. onCreate takes the Account from the arguments, onCreateView turns its
 * stored byte limit into whole megabytes for the slider and labels, and onProgressChanged keeps
 * mProgress in megabytes. onPause saves that value through updateToDB on a background thread and
 * copies it into the in-memory Account. While the fragment is shown the activity title is
 * replaced, and onDestroy puts back mPreTitle, which is kept across recreation in the saved state.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.Account;
import com.android.baseutils.LogUtils;

public class AccountSettingsSizeLimitFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private Context mContext;
    private TextView mLimitView;
    /**
     * Current limit in megabytes, not bytes or seek bar steps; onPause reads it to save the limit.
     */
    private int mProgress;
    /**
     * Activity title to restore in onDestroy; it stays empty if the activity had no title when
     * attached.
     */
    private String mPreTitle = "";

    private static final String PREVIOUS_FRAGMENT_TITLE_KEY = "previous_fragment_title";

    private static final String ACCOUNT_KEY = "account";

    private static final String TAG = "AccountSettingsSizeLimitFragment";
    /**
     * Bytes per megabyte; the byte conversions in onPause and updateToDB cast to long before
     * multiplying.
     */
    private static final int JUST_MB = 1024*1024;
    /**
     * Slider range in megabytes; seek bar progress 0 stands for MIN_LIMIT, so progress is always
     * the value minus one.
     */
    private static final int MAX_LIMIT = 50;
    private static final int MIN_LIMIT = 1;

    private Account mAccount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here, before onActivityCreated sets the settings title, so the earlier title can be
        // restored later.
        final CharSequence title = activity.getTitle();
        if (title != null) {
            mPreTitle = title.toString();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // A title saved by onSaveInstanceState takes precedence over the one read in onAttach
            // after recreation.
            mPreTitle = savedInstanceState.getString(PREVIOUS_FRAGMENT_TITLE_KEY, mPreTitle);
        }

        AccountSettingsDetailsActivity.setSettingsActivityTitle(
                getActivity(), R.string.limit_size_settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();

        if (arguments != null) {
            // Without arguments mAccount stays null: the view then shows the 50 MB default and
            // updateToDB saves nothing.
            mAccount = arguments.getParcelable(ACCOUNT_KEY);
        }

        // Needed so that onCreateOptionsMenu is called and can clear the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = null;
        try {
            view = inflater.inflate(R.layout.account_settings_limit_item, container, false);
        } catch (InflateException e) {
            LogUtils.e(TAG, "exception while inflating limit fragment layout");
        }

        // If inflation failed, an empty View is returned; mLimitView stays null, so
        // onProgressChanged leaves the text alone.
        if (view == null) {
            view = new View(mContext);
            return view;
        }

        SeekBar seek = (SeekBar)view.findViewById(R.id.limit_seek);
        mLimitView = (TextView)view.findViewById(R.id.limit_text);
        TextView minSizeTextView = (TextView)view.findViewById(R.id.min_size_text);
        TextView manSizeTextView = (TextView)view.findViewById(R.id.max_size_text);

        if (minSizeTextView != null && manSizeTextView != null) {
            minSizeTextView.setText(getTextViewString(mContext, MIN_LIMIT));
            manSizeTextView.setText(getTextViewString(mContext, MAX_LIMIT));
        }

        // Default with no account is 50 MB, 52,428,800 bytes, which fits in an int.
        long limitSize = 50 * JUST_MB;
        if(mAccount != null) {
            limitSize = mAccount.getDownloadLimit();
        }

        int prog;
        // Limits outside 1 to 50 MB fall back to 50. Integer division drops any part of a
        // megabyte: 10,485,760 bytes gives 10, 1.5 MB gives 1 and 0 gives 50.
        if (JUST_MB <= limitSize && (MAX_LIMIT * JUST_MB) >= limitSize) {
            prog = (int) (limitSize / JUST_MB);
        } else {
            prog = MAX_LIMIT;
        }

        mProgress = prog;
        if(mLimitView != null) {
            mLimitView.setText(getTextViewString(mContext, mProgress));
        }

        if(seek != null) {
            seek.setOnSeekBarChangeListener(this);
            // Zero-based progress: a 10 MB limit sets progress 9, and onProgressChanged maps that
            // back to 10.
            seek.setProgress(prog - MIN_LIMIT);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must run before the in-memory account is updated, because updateToDB skips the write
        // when the bytes already equal the account's limit.
        updateToDB(mProgress);

        if(mAccount != null){
            mAccount.setDownloadLimit(mProgress * (long)JUST_MB);
        }
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            getActivity().setTitle(mPreTitle);
        }

        // Cleared after the title is restored; a running save thread holds its own copies of both
        // references.
        mContext = null;
        mAccount = null;
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item, so this screen shows no options menu.
        menu.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PREVIOUS_FRAGMENT_TITLE_KEY, mPreTitle);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Progress 0 becomes 1 MB; progress 49 becomes 50 MB.
        mProgress = progress + MIN_LIMIT;

        if(mLimitView != null && mContext != null) {
            // This label uses mobile_network_sync_limit_MB with an empty first argument, not the
            // resource used by getTextViewString.
            final String unit = mContext.getString(R.string.mobile_network_mb);
            String limitString = mContext.getString(R.string.mobile_network_sync_limit_MB,
                    "", mProgress, unit);
            mLimitView.setText(limitString);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Returns an empty string for a null context or a number outside 1 to 50, so those labels show
     * blank.
     */
    private String getTextViewString(Context context, int number) {
        if (context == null || MIN_LIMIT>number || MAX_LIMIT<number) {
           return "";
        }

        return context.getString(R.string.mobile_network_settings_summary_sync_MB,
                number, context.getString(R.string.mobile_network_mb));
    }

    private void updateToDB(int percent) {
        if (mContext == null || mAccount == null) {
            return;
        }

        // The argument is taken as megabytes: 10 becomes 10,485,760 bytes.
        final long bytes = percent * (long)JUST_MB;
        // An unchanged limit causes no database write and no service refresh.
        if(bytes == mAccount.getDownloadLimit()) {
            return;
        }

        final ContentValues cv = new ContentValues();
        cv.put("downloadLimit", bytes);
        // The database update and service refresh run off the main thread. The context and
        // account are captured here, so clearing the fields in onDestroy does not affect them.
        final Context context = mContext;
        final Account account = mAccount;
        new Thread(new Runnable() {
            public void run() {
                if(account != null) {
                    account.update(context, cv);
                }

                if(context != null) {
                    // Runs after the account row update in the same thread, so the refresh follows
                    // the new limit.
                    EmailProvider.setServicesEnabledAsync(context);
                }
            }
        }).start();
    }
}
