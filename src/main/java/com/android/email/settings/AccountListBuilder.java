/*
 * Turns a list of row descriptions into preferences on a screen, and on later passes reuses those
 * preferences when the layout has not changed. Callers add rows with the add methods, ask
 * rowsHaveChanged, then call build; build always starts a new empty list for the next pass.
 * mInitialRows holds the rows whose preferences are on screen. mCurrentRows holds the rows
 * collected since the last build. A full build places every new row and makes it the initial list.
 * An update build copies each new row's values into the matching old row, which pushes them into
 * that row's existing preference.
 */
package com.android.email.settings;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.android.email.widget.AccountPreference;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AccountListBuilder {

    /**
     * Null until the first full build; afterwards these Row objects own the preferences shown on
     * screen.
     */
    private List<Row> mInitialRows;
    private List<Row> mCurrentRows = new LinkedList<Row>();

    public AccountListBuilder addCategoryRow(String title) {
        CategoryRow row = new CategoryRow();
        // The title doubles as the uid, so two categories with the same title compare as equal.
        row.uid = title;
        row.title = title;
        mCurrentRows.add(row);
        return this;
    }

    public AccountListBuilder addLinkRow(String title, boolean enabled, Intent intent) {
        LinkRow row = new LinkRow();
        // Link rows also use the title as uid.
        row.uid = title;
        row.title = title;
        row.enabled = enabled;
        row.intent = intent;
        mCurrentRows.add(row);
        return this;
    }

    public AccountListBuilder addLinkRow(String title, boolean enabled,
            Preference.OnPreferenceClickListener listener) {
        LinkRow row = new LinkRow();
        row.uid = title;
        row.title = title;
        row.enabled = enabled;
        row.listener = listener;
        mCurrentRows.add(row);
        return this;
    }

    public AccountListBuilder addAccountRow(String uid, String title, String summary, int color,
            boolean enabled, Intent intent, Preference.OnPreferenceClickListener listener) {
        AccountRow row = new AccountRow();
        row.uid = uid;
        row.title = title;
        row.summary = summary;
        row.color = color;
        row.enabled = enabled;
        row.intent = intent;
        row.listener = listener;
        mCurrentRows.add(row);
        return this;
    }

    public AccountListBuilder addCalendarRow(String uid, String title, String summary,
            int color, Preference.OnPreferenceClickListener listener) {
        // Calendar rows keep the default enabled value of true.
        CalendarRow row = new CalendarRow();
        row.uid = uid;
        row.title = title;
        row.summary = summary;
        row.color = color;
        row.listener = listener;
        mCurrentRows.add(row);
        return this;
    }

    /**
     * Compares the two lists pair by pair on type and uid, and stops at the first difference. For
     * example, initial rows [CATEGORY "A", ACCOUNT "x"] and current rows [CATEGORY "A", ACCOUNT
     * "x", CALENDAR "c"] match in the loop, but the current list has one left over, so the result
     * is true. The uids of the initial rows must be non-null, since equals is called on them.
     */
    public boolean rowsHaveChanged() {
        boolean changed = false;
        if (mInitialRows != null && mCurrentRows != null) {
            Iterator<Row> initial = mInitialRows.iterator();
            Iterator<Row> current = mCurrentRows.iterator();
            while (!changed && initial.hasNext() && current.hasNext()) {
                Row initialRow = initial.next();
                Row currentRow = current.next();
                changed |= initialRow.getType() != currentRow.getType();
                changed |= !initialRow.uid.equals(currentRow.uid);
            }
            // If lists weren't the same size, something has changed.
            changed |= initial.hasNext() || current.hasNext();
        } else {
            // On the first pass mInitialRows is null and mCurrentRows is not, so this is true and
            // build does a full pass.
            changed = (mInitialRows != null || mCurrentRows != null);
        }
        return changed;
    }

    public void build(Context context, PreferenceScreen screen, boolean update) {
        // In update mode the old rows keep their preferences and only take new values. The current
        // rows are discarded, and any extra rows on either side are ignored.
        if (update && mInitialRows != null) {
            Iterator<Row> initial = mInitialRows.iterator();
            Iterator<Row> current = mCurrentRows.iterator();
            while (initial.hasNext() && current.hasNext()) {
                Row initialRow = initial.next();
                initialRow.update(current.next());
            }
        } else {
            for (Row row : mCurrentRows) {
                row.add(context, screen);
            }
            // The rows just placed become the reference for the next comparison.
            mInitialRows = mCurrentRows;
        }
        mCurrentRows = new LinkedList<Row>();
    }

    private static abstract class Row {
        protected String uid;
        protected String title;
        protected String summary;
        protected Intent intent;
        protected Preference.OnPreferenceClickListener listener;
        protected int color;
        protected boolean enabled = true;

        /**
         * Default placement; CategoryRow overrides it.
         */
        public void add(Context context, PreferenceScreen screen) {
            screen.addPreference(getPreference(context));
        }

        /**
         * uid is not copied, since rowsHaveChanged has already found it equal.
         */
        public void update(Row row) {
            this.title = row.title;
            this.summary = row.summary;
            this.intent = row.intent;
            this.listener = row.listener;
            this.color = row.color;
            this.enabled = row.enabled;
            updatePreference();
        }

        public abstract Preference getPreference(Context context);

        public abstract void updatePreference();

        public abstract Type getType();

        protected enum Type {
            CATEGORY,
            LINK,
            ACCOUNT,
            CALENDAR,
        }
    }

    private static class CategoryRow extends Row {
        private PreferenceCategory mPreference;
        @Override
        public void add(Context context, PreferenceScreen screen) {
            screen.addItemFromInflater(getPreference(context));
        }

        @Override
        public void updatePreference() {
            // Null until getPreference has run, so there is nothing to refresh yet.
            if (mPreference != null) {
                mPreference.setTitle(title);
            }
        }

        @Override
        public Preference getPreference(Context context) {
            // Created once and reused, so updates change the preference already on screen.
            if (mPreference == null) {
                mPreference = new PreferenceCategory(context);
            }
            updatePreference();
            return mPreference;
        }

        @Override
        public Type getType() {
            return Type.CATEGORY;
        }
    }

    private static class LinkRow extends Row {
        private Preference mPreference;

        @Override
        public void updatePreference() {
            if (mPreference != null) {
                mPreference.setTitle(title);
                mPreference.setEnabled(enabled);
                // A listener takes priority over an intent. When neither is set, whatever the
                // preference had before stays.
                if (listener != null) {
                    mPreference.setOnPreferenceClickListener(listener);
                } else  if (intent != null) {
                    mPreference.setIntent(intent);
                }
            }
        }

        @Override
        public Preference getPreference(Context context) {
            if (mPreference == null) {
                mPreference = new Preference(context);
            }
            updatePreference();
            return mPreference;
        }

        @Override
        public Type getType() {
            return Type.LINK;
        }
    }

    private static class AccountRow extends Row {
        private AccountPreference mPreference;

        @Override
        public void updatePreference() {
            if (mPreference != null) {
                mPreference.setTitle(title);
                mPreference.setSummary(summary);
                // Unlike a link row, account rows also show a summary and a color.
                mPreference.updateColor(color);
                mPreference.setEnabled(enabled);
                if (listener != null) {
                    mPreference.setOnPreferenceClickListener(listener);
                } else  if (intent != null) {
                    mPreference.setIntent(intent);
                }
            }
        }

        @Override
        public Preference getPreference(Context context) {
            if (mPreference == null) {
                mPreference = new AccountPreference(context);
            }
            updatePreference();
            return mPreference;
        }

        @Override
        public Type getType() {
            return Type.ACCOUNT;
        }
    }

    private static class CalendarRow extends Row {
        private AccountPreference mPreference;

        @Override
        public void updatePreference() {
            // Calendar rows leave the enabled state of their preference untouched.
            if (mPreference != null) {
                mPreference.setTitle(title);
                mPreference.setSummary(summary);
                mPreference.updateColor(color);
                if (listener != null) {
                    mPreference.setOnPreferenceClickListener(listener);
                } else  if (intent != null) {
                    mPreference.setIntent(intent);
                }
            }
        }

        @Override
        public Preference getPreference(Context context) {
            if (mPreference == null) {
                mPreference = new AccountPreference(context);
            }
            updatePreference();
            return mPreference;
        }

        @Override
        public Type getType() {
            return Type.CALENDAR;
        }
    }
}
