package com.android.email.activity.setup;

import android.util.Log;

import com.android.emailcommon.provider.Account;

import java.util.ArrayList;

/**
 * Remember a list of all AccountSetupState objects that have been logged
 * this way if an operation failure needs to be reported it would be possible to
 * create a log entry with all the states that the data was in at the time of the
 * exception
 */
public class AccountSetupStateLogging {
    private static final String TAG = "AccountSetupStateLogging";
    /**
     * Created eagerly, so every static method works on this one list.
     */
    private static final AccountSetupStateLogging INSTANCE = new AccountSetupStateLogging();

    /**
     * This list will keep all the states that a setup flow goes through
     */
    private final ArrayList<SetupData.SetupState> mStateList =
            new ArrayList<SetupData.SetupState>();

    /**
     * Private constructor to make this class a singleton
     */
    private AccountSetupStateLogging() {
    }

    /**
     * Reset the list of states for example at the beginning of a new setup flow
     */
    public static synchronized void resetState() {
        // Every method that touches the list synchronizes on the class, so adds, clears and reads
        // do not interleave.
        INSTANCE.mStateList.clear();
    }

    /**
     * Add some information about the account state that we are interested in
     *
     * @param state The setup state that we want to append to the list
     */
    public static synchronized void addState(final SetupData.SetupState state) {
        if (state != null) {
            // Nulls are dropped. Duplicates are kept, so a repeated state appears once per add, in
            // order.
            INSTANCE.mStateList.add(state);
        }
    }

    /**
     * Retrieve the state sequence and report it using logging infra
     */
    public static void logSetupSessionStates() {
        // Not synchronized itself; getStateSequence takes the lock only for the read.
        infoLog(getStateSequence());
    }

    /**
     * Goes through all states encountered in this session and prepares a nicely
     * formatted string describing all of them one after the other.
     *
     * @return A formatted log entry which shows all states one after the other
     */
    public static synchronized String getStateSequence() {
        final StringBuilder sb = new StringBuilder();

        if (INSTANCE != null) {
            for (SetupData.SetupState state : INSTANCE.mStateList) {
                // Every state, including the last, is followed by " -- ". States A then B give "A
                // -- B -- ", and an empty list gives "".
                sb.append(state.name()).append(" -- ");
            }
        } else {
            sb.append("No Account setup State Info");
        }

        return sb.toString();
    }

    /**
     * Log that the user has deleted an account
     *
     * @param account {@link Account} that was removed
     */
    public static void logAccountRemoval(final Account account) {
        if (account != null) {
            infoLog("Account deleted by user, id=" + account.mId);
        }
    }

    /**
     * Utility function to which handles all lower levels of logging
     *
     * @param strings The low level object details that we are trying to log
     */
    private static void infoLog(final String... strings) {
        String logText;

        // A single string is logged as given. Several strings are joined with no separator.
        if (strings.length == 1) {
            logText = strings[0];
        } else {
            //Otherwise combine all info into a single String to log
            final StringBuilder sb = new StringBuilder(64);
            for (String string : strings) {
                sb.append(string);
            }
            logText = sb.toString();
        }

        Log.i(TAG, logText);
    }
}
