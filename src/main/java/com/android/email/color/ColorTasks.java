package com.android.email.color;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Tasks used to update the color model.
 */
public class ColorTasks {

    private final Context mContext;

    public ColorTasks(Context context) {
      mContext = context;
    }

    /**
     * Loads the color model, called when the map is needed and null.
     */
    public void loadColors(OnLoadColorsListener listener, boolean async) {
      // Every call builds a new task and map. Async runs the query off the main thread and calls
      // the listener in onPostExecute on the main thread; sync does both on the calling thread.
      LoadColorsTask task = new LoadColorsTask(mContext, listener);
      if (async) {
        task.execute();
      } else {
        task.executeSynchronously();
      }
    }

    /**
     * Updates the value for a given account, if an account with that name exists.
     * @param emailAddress The account name (email address)
     * @param color The color to associate with the account
     */
    public void saveAccountColor(String emailAddress, int color) {
      // SERIAL_EXECUTOR runs the writes one at a time in submission order, so for the same account
      // the last color submitted is the one kept.
      AsyncTask.SERIAL_EXECUTOR.execute(new SaveAccountColorRunnable(mContext, emailAddress, color));
    }

    /**
     * Updates the color for the account identified by the account Id.
     * @param id The accountId
     * @param color The color to associate with the account
     */
    public void saveAccountColor(long id, int color) {
      AsyncTask.SERIAL_EXECUTOR.execute(new SaveAccountColorRunnable(mContext, id, color));
    }

    /**
     * Updates the color for the calendar identified by the calendar Id.
     * @param id The calendar id
     * @param color The color to associate with the calendar
     */
    public void saveCalendarColor(long id, int color) {
      AsyncTask.SERIAL_EXECUTOR.execute(new SaveCalendarColorRunnable(mContext, id, color));
    }

    private static class LoadColorsTask extends AsyncTask<Void, Void, Void> {

      private static final String[] PROJECTION = new String[] {
        "_id",
        "color",
        "calendarColors",
      };

      /**
       * Ordinals serve as column indexes, so this order must stay in step with PROJECTION.
       */
      private enum Positions {
          ID,
          ACCOUNT_COLOR,
          CALENDAR_COLORS,
      }

      private final Context mContext;
      private final OnLoadColorsListener mListener;

      /**
       * Handed to the listener as is; ColorCache keeps this instance, and nothing touches it after
       * delivery.
       */
      private final Map<Long, ColorModel> mModels;

      public LoadColorsTask(Context context, OnLoadColorsListener listener) {
        mContext = context;
        mListener = listener;
        mModels = new HashMap<Long, ColorModel>();
      }

      public void executeSynchronously() {
        getColors();
        updateListener();
      }

      @Override
      protected Void doInBackground(Void... params) {
        getColors();
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        updateListener();
      }

      private void getColors() {
        Cursor c = mContext.getContentResolver().query(ColorTasksUtils.getAccountUri(), PROJECTION, null, null, null);
        // A null cursor still reaches the listener, with an empty map.
        if (c != null) {
          try {
            while (c.moveToNext()) {
              long accountId = c.getLong(Positions.ID.ordinal());
              int accountColor = c.getInt(Positions.ACCOUNT_COLOR.ordinal());
              String calendarColors = c.getString(Positions.CALENDAR_COLORS.ordinal());
              // A repeated id replaces the earlier row's model.
              mModels.put(accountId, new ColorModel(accountColor, calendarColors));
            }
          } finally {
            c.close();
          }
        }
      }

      private void updateListener() {
        if (mListener != null) {
          mListener.onLoadColors(mModels);
        }
      }
    }

    private static class SaveAccountColorRunnable implements Runnable {
      private final Context mContext;
      private final String mName;
      private long mId;
      private final int mColor;
      /**
       * False for the name constructor until the lookup finds the account; the id constructor sets
       * it true and updates without checking that the id exists.
       */
      private boolean mAccountExists;

      public SaveAccountColorRunnable(Context context, String name, int color) {
        mContext = context;
        mName = name;
        mColor = color;
      }

      public SaveAccountColorRunnable(Context context, long id, int color) {
        mContext = context;
        mName = null; // Looked up if the id isn't manually set
        mId = id;
        mColor = color;
        mAccountExists = true;
      }

      @Override
      public void run() {
        // With an empty or null name there is no lookup, so a runnable built from a name writes
        // nothing.
        if (!TextUtils.isEmpty(mName)) {
          // An account name was passed so attempt to look up the id since the id is
          // used to update the account
          Long id = ColorTasksUtils.getAccountId(mContext, mName);
          if (id != null) {
            mId = id;
            mAccountExists = true;
          }
        }
        if (mAccountExists) {
          ContentValues values = new ContentValues();
          values.put("color", mColor);
          String selection = "_id =?";
          // The id is passed as a bound argument rather than concatenated into the selection.
          String[] selectionArgs = new String[] { String.valueOf(mId) };
          mContext.getContentResolver().update(ColorTasksUtils.getAccountUri(), values, selection, selectionArgs);
        }
      }
    }

    private static class SaveCalendarColorRunnable implements Runnable {
      private final Context mContext;
      private final long mId;
      private final int mColor;

      public SaveCalendarColorRunnable(Context context, long id, int color) {
        mContext = context;
        mId = id;
        mColor = color;
      }

      @Override
      public void run() {
        ColorTasksUtils.updateCalendarColor(mContext, mId, mColor);
      }
    }

    public interface OnLoadColorsListener {
      public void onLoadColors(Map<Long, ColorModel> models);
    }
}
