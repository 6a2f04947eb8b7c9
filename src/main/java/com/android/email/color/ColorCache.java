package com.android.email.color;

import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;

import com.android.email.R;

import java.util.Map;
import java.util.Observable;

/**
 * Holds the user-defined colors for accounts and calendars and provides default colors
 * when a user-defined value is not present.
 */
public class ColorCache extends Observable implements ColorTasks.OnLoadColorsListener {

  /** Account color that has not been set */
  public static final int UNSET_ACCOUNT_COLOR = 0;
  /** Default account color */
  public static final int DEFAULT_ACCOUNT_COLOR = 0xff0000ff;

  /** Id of the combined view account */
  private static final long COMBINED_ACCOUNT_ID = 1152921504606846976L;

  private final ContentObserver mContentObserver;
  private final Context mContext;
  private final ColorTasks mTasks;

  private final int[] mDefaultAccountColors;
  private final int mCombinedAccountColor;
  /**
   * Null until the first load completes; onLoadColors replaces it as a whole and never edits it in
   * place.
   */
  private Map<Long, ColorModel> mModels;

  public ColorCache(Context context, ColorTasks tasks) {

    mContext = context;
    mTasks = tasks;

    Resources r = mContext.getResources();
    mCombinedAccountColor = createCombinedAccountColor(r);
    mDefaultAccountColors = createDefaultAccountColors(r);

    // The handler belongs to the main thread, so reloads triggered by account changes start there.
    // Descendant URIs are observed too, so a change to a single account row also triggers a
    // reload.
    mContentObserver = new AccountsObserver(ColorTasksUtils.createHandler());

    // Observe when the accounts change
    mContext.getContentResolver().registerContentObserver(ColorTasksUtils.getAccountUri(), true, mContentObserver);
  }

  /**
   * Returns an ordinal within the array of colors that supports the passed account id.
   * @param id The accountId in question
   * @return A position between 0 and the array length
   */
  public int getConstrainedPosition(long id) {
    // The result runs from 0 inclusive to the palette length exclusive.
    return getConstrainedPosition(id, mDefaultAccountColors.length);
  }

  /**
   * Returns the color to use for the account with the passed id.
   * @param id The account Id
   * @return a color to use
   */
  public int getAccountColor(long id) {

    // Combined color
    if (id == COMBINED_ACCOUNT_ID) {
      // The combined view always uses its fixed color and never consults or saves a model.
      return mCombinedAccountColor;
    }

    // Attempt to get the persisted value
    ColorModel model = getModel(mModels, id);
    // model is null both before the first load and when the id is not in the loaded map; each such
    // call starts another asynchronous reload.
    if (model != null) {
      int color = model.getAccountColor();
      // 0 doubles as the unset marker, so a stored color of 0 is never returned; the default is
      // returned and written back instead.
      if (color == UNSET_ACCOUNT_COLOR) {
        // A user-defined value wasn't found, so use a default and async save for the next time
        color = getDefaultAccountColor(id);
        mTasks.saveAccountColor(id, color);
      }
      return color;
    }

    // The model wasn't loaded so asynchronously load it
    loadModel(true);

    // A color is being fetched before the model was loaded so return a default color
    return getDefaultAccountColor(id);
  }

  /**
   * Returns the default color to use for an account that has not yet been associated with a custom
   * color.
   * @param accountId The accountId
   * @return A color for the accountId
   */
  public int getDefaultAccountColor(long accountId) {
    if (accountId == COMBINED_ACCOUNT_ID) {
      return mCombinedAccountColor;
    }
    return getDefaultAccountColor(accountId, mDefaultAccountColors);
  }

  /**
   * Returns the color to use for the calendar with the passed ids.
   * @param accountId The accountId
   * @param calUid The Uid of the calendar
   * @param calId The ID of the calendar (used if there is no UID)
   * @param isPrimary True if the calendar is the primary calendar for the account
   * @return The color to use for the calendar events
   */
  public int getCalendarColor(long accountId, String calUid, int calId, boolean isPrimary) {

    if (accountId == COMBINED_ACCOUNT_ID) {
      return mCombinedAccountColor;
    }

    if (mModels == null) {
      // Nothing is loaded yet, so the query runs on the calling thread; onLoadColors sets mModels
      // before this returns, so the lookup below can already use it.
      loadModel(false);
    }

    // Attempt to get the persisted value
    ColorModel model = getModel(mModels, accountId);
    // Lookup is by calendar UID only; calId is used just for the default.
    if (model != null && model.containsCalendarColor(calUid)) {
      // A custom color for the calendar was found
      int color = model.getCalendarColor(calUid);
      return color;
    }

    return getDefaultCalendarColor(accountId, calId, isPrimary);
  }

  /**
   * Returns a Paint with a color set to that of the account.
   * @param accountId The account id
   * @return A Paint with the color set
   */
  public Paint getPaint(long accountId) {
    Paint paint = new Paint();
    // This goes through getAccountColor, so it may also start a load or save a default.
    paint.setColor(getAccountColor(accountId));
    return paint;
  }

  private void loadModel(boolean async) {
    mTasks.loadColors(this, async);
  }

  @Override
  public void onLoadColors(Map<Long, ColorModel> models) {
    // Avoid signaling that the model has update when there are no relevant model changes
    if (!ColorModelUtils.equals(mModels, models)) {
      // Assigned before notifying so observers read the new map.
      mModels = models;
      setChanged();
      notifyObservers();
    }
  }

  /**
   * Creates a default color for a calendar.
   * @param accountId The account id
   * @param calId The calendar's local/integer id
   * @param isPrimary True if the calendar is the primary calendar for the account
   * @return The default color for the calendar
   */
  private int getDefaultCalendarColor(long accountId, int calId, boolean isPrimary) {
    // If the calendar is the primary calendar, then use the account's color.  Else, use the
    // position offset based on the calendar id shifted by half the list of colors.
    int color = isPrimary ?
        getAccountColor(accountId) :
        getDefaultAccountColor(accountId + calId + mDefaultAccountColors.length / 2);
    // Example with 8 palette colors: account 3 and calId 2 give 3 + 2 + 4 = 9, then position (9 -
    // 1) % 8 = 0. A primary calendar shares the account color and may trigger its save.
    return color;
  }

  public static int getDefaultAccountColor(long accountId, int[] colors) {
      int position = getConstrainedPosition(accountId, colors.length);
      return colors[position];
  }

  public static int[] createDefaultAccountColors(Resources r) {
      return r.getIntArray(R.array.combined_view_account_colors);
  }

  private static int createCombinedAccountColor(Resources r) {
      return r.getColor(R.color.combined_view_account_color_0);
  }

  public static int getConstrainedPosition(long accountId, int colorCount) {
      // Java's % keeps the dividend's sign, and abs folds negatives back into range. With 8
      // colors: id 1 gives 0, id 10 gives 1, id 0 gives -1 and then 1. A colorCount of 0 throws
      // ArithmeticException.
      long idMinusOne = accountId - 1;
      long constrainedLong = idMinusOne % colorCount;
      return Math.abs((int)constrainedLong);
  }

  private static ColorModel getModel(Map<Long, ColorModel> models, long accountId) {
    return models != null ? models.get(Long.valueOf(accountId)) : null;
  }

  /**
   * Reloads the model when the accounts change.
   */
  private class AccountsObserver extends ContentObserver {
    public AccountsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Changes reported as self changes do not trigger a reload.
        if (!selfChange) {
          loadModel(true);
        }
    }
  }

}
