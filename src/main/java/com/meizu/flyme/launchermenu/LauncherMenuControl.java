/*
 * Keeps a list of menu items for the calling package in memory and mirrors it into a content
 * provider. The list lives in static fields, so every instance in the process shares it. It is
 * loaded from the provider once, while it is empty, and then edited in memory by dataManage under
 * the static dbLock. Each edit schedules work on a private handler thread: a delete of this
 * package's provider rows, then 250 ms later a re-insert of a snapshot of the list, except
 * DELETEALL, which schedules only the delete. Items are stored as JSON title text, a PNG icon blob
 * and an intent URI, and queryItems rebuilds them from those columns.
 */
package com.meizu.flyme.launchermenu;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class LauncherMenuControl {
    /**
     * Tags every post to handler, so removeCallbacks cancels only this instance's pending delete
     * and backup runs.
     */
    final Object handlerToken = new Object();
    /**
     * This static lock is shared by every instance and by the handler-thread runnables, so
     * provider writes never overlap an in-memory edit or a load of the cache.
     */
    static final Object dbLock = new Object();

    /**
     * Cap on the stored list. addLimit is this value minus getReservedCount, which gives 5 - 0 = 5
     * here.
     */
    private int maxItems = 5;
    private int addLimit = 0;
    private Context context;

    private static final Uri CONTENT_URI =
            Uri.parse("content://com.meizu.flyme.launcher.forcetouch/forcetouch");
    private final HandlerThread handlerThread;
    private Handler handler;

    /**
     * Process-wide cache of this package's items. dataManage edits it and returns it directly, so
     * callers get the live list rather than a copy.
     */
    private static ArrayList<LauncherMenuItem> tempItems = new ArrayList<LauncherMenuItem>();
    /**
     * Copied from tempItems at the moment a backup runs, so the provider receives the list as it
     * stands then, not as it stood when the edit was made.
     */
    private static ArrayList<LauncherMenuItem> backupItems = new ArrayList<LauncherMenuItem>();

    public LauncherMenuControl(Context context) {
        // Runs before this.context is assigned, so it works from the argument.
        initDataBase(context);
        this.context = context;
        // Provider writes run on this thread, so callers of dataManage do not wait on the content
        // resolver.
        handlerThread = new HandlerThread("3Dflyme_touch");
        handlerThread.start();
        handler = new FlymeForceTouchHandler(handlerThread.getLooper());
    }

    /**
     * Quality 100 is passed, but PNG is lossless either way. queryItems decodes these bytes back
     * through bytesToDrawable.
     */
    private byte[] bitmapToBytes(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Renders the drawable at its intrinsic size. Opaque drawables get RGB_565, with no alpha and
     * 2 bytes per pixel; others get ARGB_8888. An intrinsic size of -1 makes createBitmap throw,
     * and toContentValues catches that.
     */
    public static Bitmap drawableToBitmap(Drawable drawable){
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Reverses bitmapToBytes for queryItems. Any exception is printed and the item gets a null
     * icon.
     */
    private Drawable bytesToDrawable(byte[] value) {
        try {
            Bitmap image = BitmapFactory.decodeByteArray(value, 0, value.length, null);
            Drawable drawable = null;
            drawable = new BitmapDrawable(image);
            return drawable;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one provider row. Title and subtitle hold the JSON text of the item's var-data
     * objects, which queryItems parses again, and packageName ties the row to the caller. Returns
     * null if any step throws; backupRunnable then skips that item.
     */
    private ContentValues toContentValues(Context context, LauncherMenuItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put("packageName", context.getPackageName());
            values.put("title", item.getMainVarData() == null ? null : item.getMainVarData().toString());
            values.put("subtitle", item.getSubVarData() == null ? null : item.getSubVarData().toString());
            values.put("priority", item.getPriority());
            values.put("type", item.getType());
            values.put("iconfonticon", item.getIconFont());
            values.put("tag", item.getTag());
            values.put("drawableicon", item.getCustomIcon() == null ? null : bitmapToBytes(drawableToBitmap(item.getCustomIcon())));
            // toUri(0) gives the string that queryItems reads back with Intent.parseUri(..., 0).
            values.put("intent", item.getIntent() == null ? null : item.getIntent().toUri(0));

            return values;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Writes a snapshot of the in-memory items to the provider.
    Runnable backupRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (dbLock) {
                try {
                    backupItems.clear();
                    // Copies at run time, so several edits made within the delay are written
                    // together as the latest list.
                    backupItems = new ArrayList<LauncherMenuItem>(tempItems);
                    Log.w("ForceTouchMenuControl", "AddRunnable backUpDabaBase= " + String.valueOf(backupItems));
                    for (LauncherMenuItem item : backupItems) {
                        ContentValues values = toContentValues(context, item);
                        Log.w("ForceTouchMenuControl", "AddRunnable values= " + String.valueOf(values));
                        if (values != null) {
                            try {
                                // One insert per item. An IllegalArgumentException from one row is
                                // logged and the remaining items are still inserted.
                                context.getContentResolver().insert(CONTENT_URI, values);
                            } catch (IllegalArgumentException e) {
                                Log.d("LauncherMenuControl", e.getMessage() + "");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // Removes this package's rows from the provider.
    Runnable deleteRunnable =
            new Runnable() {
                @Override
                public void run() {
                    synchronized (dbLock) {
                        try {
                            // The package name is passed as the selection string with no selection
                            // arguments; the provider decides how that picks rows.
                            context.getContentResolver().delete(CONTENT_URI, context.getPackageName(), null);
                        } catch (IllegalArgumentException e) {
                            Log.d("LauncherMenuControl", e.getMessage() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };


    private void initDataBase(Context context) {
        synchronized (dbLock) {
            // Loads only when the shared cache is empty, so a later instance keeps in-memory edits
            // rather than re-reading the provider.
            if (tempItems.isEmpty() || tempItems.size() == 0) {
                tempItems = new ArrayList<LauncherMenuItem>(queryItems(context));
            }
            // Recomputed for each instance from the overridable reserved count. A reserved count
            // of 2 would leave room to add only 3 items.
            addLimit = maxItems - getReservedCount(context);
            Log.w("ForceTouchMenuControl", "tmpDataBase initDataBase = " + String.valueOf(tempItems));
        }
    }

    protected int getReservedCount(Context context) {
        return 0;
    }

    /**
     * Flattens a JSON object into one string per key, in the order its key iterator yields them.
     * The array length equals the key count.
     */
    private String[] jsonValuesToArray(JSONObject json) {
        String[] stringArray = new String[json.length()];
        String value = null;
        try {
            int i = 0;
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Id keys repeat the previously read value
                if (!key.equals("titleId") && !key.equals("subTitleId")) {
                    value = json.getString(key);
                }
                // If the keys iterate as title, titleId, name with values A, 7, B, the result is
                // [A, A, B]. An id key met first leaves null in its slot.
                stringArray[i] = value;
                i++;
            }
        } catch (Exception e) {
            // A failing getString leaves this slot and every later slot null.
            e.printStackTrace();
        }

        return stringArray;
    }

    /**
     * Reads every provider row and keeps those whose packageName equals the caller's package,
     * rebuilding an item from the row's columns.
     */
    protected ArrayList<LauncherMenuItem> queryItems(Context context) {
        final ArrayList<LauncherMenuItem> result = new ArrayList<LauncherMenuItem>();
        Cursor c = null;
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(CONTENT_URI);
        if (client != null) {
            try {
                c = client.query(CONTENT_URI, null, null, null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                // The client is released as soon as the query returns; the rows are then read from
                // the cursor below.
                client.release();
            }
        }
        try {
            if (c != null) {
                try {
                    // An exception from any row ends the scan, and the items built before it are
                    // still returned.
                    while (c.moveToNext()) {
                        String packagename = c.getString(c.getColumnIndex("packageName"));
                        if (packagename.equals(context.getPackageName())) {
                            LauncherMenuItem forceTouchItem = new LauncherMenuItem();
                            String stringTitle = c.getString(c.getColumnIndex("title"));
                            // The title column holds the JSON written by toContentValues. titleId
                            // can come back as an Integer or a String, and the matching
                            // setMainVarData overload is chosen.
                            JSONObject jsonTitle = new JSONObject(stringTitle);
                            String[] varData = jsonValuesToArray(jsonTitle);
                            // Failures in the title or subtitle parsing are printed, and the row
                            // is still kept with its other columns.
                            try {
                                Object idObject = jsonTitle.get("titleId");
                                if (idObject instanceof Integer) {
                                    int sampleId = (Integer) idObject;
                                    forceTouchItem.setMainVarData(sampleId, varData);
                                } else if (idObject instanceof String) {
                                    String sampleId = String.valueOf(idObject);
                                    forceTouchItem.setMainVarData(sampleId, varData);
                                }
                                if (c.getString(c.getColumnIndex("subtitle")) != null) {
                                    String stringSubtitle = c.getString(c.getColumnIndex("subtitle"));
                                    JSONObject jsonSubtitle = new JSONObject(stringSubtitle);
                                    String[] subTitleVarData = jsonValuesToArray(jsonSubtitle);
                                    Object idsubObject = jsonSubtitle.get("subTitleId");
                                    if (idsubObject instanceof Integer) {
                                        int sampleId = (Integer) idsubObject;
                                        forceTouchItem.setSubVarData(sampleId, subTitleVarData);
                                    } else if (idsubObject instanceof String) {
                                        String sampleId = String.valueOf(idsubObject);
                                        forceTouchItem.setSubVarData(sampleId, subTitleVarData);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            forceTouchItem.setIconFont(c.getString(c.getColumnIndex("iconfonticon")));
                            forceTouchItem.setPriority(c.getInt(c.getColumnIndex("priority")));
                            forceTouchItem.setType(c.getString(c.getColumnIndex("type")));
                            forceTouchItem.setTag(c.getString(c.getColumnIndex("tag")));
                            if (c.getBlob(c.getColumnIndex("drawableicon")) != null) {
                                forceTouchItem.setCustomIcon(bytesToDrawable(c.getBlob(c.getColumnIndex("drawableicon"))));
                            } else {
                                forceTouchItem.setCustomIcon(null);
                            }
                            if (c.getString(c.getColumnIndex("intent")) != null) {
                                // Parses the string written by toUri(0) in toContentValues. A
                                // malformed URI throws and ends the scan.
                                forceTouchItem.setIntent(Intent.parseUri(c.getString(c.getColumnIndex("intent")), 0));
                            } else {
                                forceTouchItem.setIntent(null);

                            }


                            result.add(forceTouchItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }

        }
        return result;
    }

    /**
     * Bunches writes together: pending runs are cancelled and posted again, so three edits within
     * 250 ms give one delete and one backup. The delete is due at +250 ms and the backup at +500
     * ms on the same thread, so old rows are removed before the snapshot is inserted.
     */
    private void updateDataBase() {

        handler.removeCallbacks(deleteRunnable, handlerToken);
        handler.removeCallbacks(backupRunnable, handlerToken);
        handler.postAtTime(deleteRunnable, handlerToken, SystemClock.uptimeMillis() + 250L);
        handler.postAtTime(backupRunnable, handlerToken, SystemClock.uptimeMillis() + 500L);

        Log.w("ForceTouchMenuControl", "updateDataBase tmpDataBase= " + String.valueOf(tempItems));
        Log.w("ForceTouchMenuControl", "updateDataBase backUpDabaBase= " + String.valueOf(backupItems));
    }


    /**
     * Bound to the worker looper. It adds no message handling and only runs the posted runnables.
     */
    private class FlymeForceTouchHandler extends Handler {
        public FlymeForceTouchHandler(Looper looper) {
            super(looper);
        }
    }


    /**
     * QUERY has no case in dataManage; it falls to default, which only returns the cache.
     */
    public enum Mode {
        ADD,
        DELETE,
        UPDATE,
        QUERY,
        DELETEALL,
    }

    /**
     * Applies one edit to the shared cache under dbLock and returns the live cache. ADD and UPDATE
     * read list and DELETE reads tags; the other argument may be null. Exceptions are printed and
     * the cache is still returned.
     */
    public ArrayList<LauncherMenuItem> dataManage(Context context, ArrayList<LauncherMenuItem> list, String[] tags, Mode mode) {
        synchronized (dbLock) {
            try {
                Log.w("ForceTouchMenuControl", "dataManage tmpDataBase = " + String.valueOf(tempItems));
                boolean changed = false;

                switch (mode) {
                    case ADD:
                        int number = 0;
                        // Only the first min(list.size(), addLimit) entries are examined. With
                        // addLimit 5 and 8 entries, entries 5 to 7 are never considered, even if
                        // earlier ones are rejected.
                        number = list.size() > addLimit ? addLimit : list.size();
                        // The size is checked before each entry. With addLimit 5, 4 cached
                        // items and 3 valid new ones, only 1 is added and the size becomes 5.
                        for (int i = 0; i < number && tempItems.size() < addLimit; i++) {
                            boolean ishit = false;
                            // An entry needs an intent, title data, and an icon font or a custom
                            // icon. Any other entry is logged and skipped.
                            if (list.get(i).getIntent() != null && list.get(i).getMainVarData() != null && (list.get(i).getIconFont() != null || list.get(i).getCustomIcon() != null)) {
                                if (tempItems.size() > 0) {
                                        for (LauncherMenuItem item : tempItems) {
                                            // Duplicate check by title id. A cached id of -1 or an
                                            // empty string turns this comparison off for that
                                            // cached item.
                                            String titleId = String.valueOf(item.getMainVarData().get("titleId"));
                                            if (!"-1".equals(titleId) && !"".equals(titleId)) {
                                                if (TextUtils.equals(titleId, String.valueOf(list.get(i).getMainVarData().get("titleId")))) {
                                                    ishit = true;
                                                }
                                            }
                                            // Duplicate check by intent: same URI form, MIME type
                                            // and data. Either kind of match rejects the new
                                            // entry.
                                            if (TextUtils.equals(String.valueOf(item.getIntent().toUri(0)), String.valueOf(list.get(i).getIntent().toUri(0)))) {
                                                if (TextUtils.equals(item.getIntent().getType(), list.get(i).getIntent().getType())) {
                                                    if (TextUtils.equals(String.valueOf(item.getIntent().getData()), String.valueOf(list.get(i).getIntent().getData()))) {
                                                        ishit = true;
                                                    }
                                                }
                                            }

                                        }
                                }
                                if (!ishit) {
                                    tempItems.add(list.get(i));
                                    changed = true;
                                } else {
                                    Log.d("ForceTouchMenuControl","the data:"+String.valueOf(list.get(i))+" is exist!");
                                }
                            } else {
                                Log.d("ForceTouchMenuControl", "add list.get(i) = " + String.valueOf(list.get(i)));
                                Log.d("ForceTouchMenuControl", "the title or intent or icon or tag is null!");
                            }
                        }
                        Log.w("ForceTouchMenuControl", "tmpDataBase add = " + String.valueOf(tempItems));
                        // Writes are scheduled only when something was actually added.
                        if (changed) {
                            updateDataBase();
                        }
                        break;
                    case DELETE:
                        // Removes every cached item whose tag equals any given tag. A null tags
                        // array throws; the outer catch absorbs it and no write is scheduled.
                        for (int j = 0; j < tags.length; j++) {
                            try {
                                Iterator<LauncherMenuItem> itor = tempItems.iterator();
                                while (itor.hasNext()) {
                                    LauncherMenuItem item = itor.next();
                                    if (item.getTag() != null && item.getTag().equals(tags[j])) {
                                        itor.remove();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.w("ForceTouchMenuControl", "tmpDataBase DELETE= " + String.valueOf(tempItems));
                        // Scheduled even when no tag matched.
                        updateDataBase();
                        break;
                    case UPDATE:

                        // Matches items by tag. Each cached item with that tag takes every
                        // incoming field except the tag. An incoming item with a null tag throws
                        // at equals, and the outer catch then ends the update before any write is
                        // scheduled.
                        for (LauncherMenuItem item : list) {
                            for (LauncherMenuItem temp : tempItems) {
                                if (item.getTag().equals(temp.getTag()) ) {
                                    if (item.getIntent() != null && item.getMainVarData() != null && (item.getIconFont() != null || item.getCustomIcon() != null)&&item.getTag() != null) {
                                        if (item.getTag().equals(temp.getTag())) {
                                            if (item.getMainVarData() != null) {
                                                Object idObject = item.getMainVarData().get("titleId");
                                                if (idObject instanceof Integer) {
                                                    int sampleId = (Integer) idObject;
                                                    // Re-flattens the incoming JSON with
                                                    // jsonValuesToArray, so the stored item is built the
                                                    // same way queryItems builds one.
                                                    temp.setMainVarData(sampleId, item.getMainVarData() == null ? null : jsonValuesToArray(item.getMainVarData()));
                                                } else if (idObject instanceof String) {
                                                    String sampleId = String.valueOf(idObject);
                                                    temp.setMainVarData(sampleId, item.getMainVarData() == null ? null : jsonValuesToArray(item.getMainVarData()));
                                                }
                                            } else {
                                                Log.d("ForceTouchMenuControl", "item.getMainVarData() !== null");
                                            }
                                            if (item.getSubVarData() != null) {
                                                Object idsubObject = item.getSubVarData().get("subTitleId");
                                                if (idsubObject instanceof Integer) {
                                                    int sampleId = (Integer) idsubObject;
                                                    temp.setSubVarData(sampleId, item.getSubVarData() == null ? null : jsonValuesToArray(item.getSubVarData()));
                                                } else if (idsubObject instanceof String) {
                                                    String sampleId = String.valueOf(idsubObject);
                                                    temp.setSubVarData(sampleId, item.getSubVarData() == null ? null : jsonValuesToArray(item.getSubVarData()));
                                                }
                                            } else {
                                                Log.d("ForceTouchMenuControl", "tem.getSubVarData() !== null");
                                            }
                                            temp.setIntent(item.getIntent());
                                            temp.setIconFont(item.getIconFont());
                                            temp.setCustomIcon(item.getCustomIcon());
                                            temp.setPriority(item.getPriority());
                                            temp.setType(item.getType());
                                        }
                                    } else {
                                        Log.d("ForceTouchMenuControl", "UPDATE list.get(i) = " + String.valueOf(item));
                                        Log.d("ForceTouchMenuControl", "the title or intent " +
                                                " or icon or tag is null!");
                                    }
                                }
                            }
                        }
                        Log.w("ForceTouchMenuControl", "tmpDataBase update= " + String.valueOf(tempItems));
                        // Rows are rewritten even when no tag matched.
                        updateDataBase();
                        break;
                    case DELETEALL:
                        // Clears the cache and cancels pending writes, then schedules only the
                        // delete, so no backup puts this package's rows back.
                        tempItems.clear();
                        handler.removeCallbacks(deleteRunnable, handlerToken);
                        handler.removeCallbacks(backupRunnable, handlerToken);
                        Log.w("ForceTouchMenuControl", "tmpDataBase DELETEALL= " + String.valueOf(tempItems));
                        handler.postAtTime(deleteRunnable, handlerToken, SystemClock.uptimeMillis() + 250L);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The shared list itself is returned, so callers see, and can change, later edits.
            return tempItems;
        }

    }
}
