/*
 * Maps content-provider rows to Java objects and back for the info provider, whose authority is
 * derived from the app package. init must run once before anything else, because it fills the
 * static AUTHORITY and BASE_CONTENT_URI and then InfoMessage's CONTENT_URI from them. A subclass
 * supplies toContentValues for writing and restore for reading. save inserts those values and
 * takes the new row id from the returned Uri, while restoreContentWithId queries one row and
 * builds an instance through getContent. mId equal to NOT_SAVED marks an object with no row yet,
 * and the instance update and getUri depend on it being set.
 */
package com.velberia.info.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;

/**
 * Base class for content Provider.
 */
public abstract class InfoContent {
        private static final String TAG = "InfoContent";
        private static String EMAIL_PACKAGE_NAME = null;
        /**
         * Null until init runs; every provider Uri in this file is built from it.
         */
        public static String AUTHORITY = null;
        /**
         * Row Uri cached by getUri; it is built once from mBaseUri and mId, so it keeps the id
         * that was present at the first call.
         */
        private Uri mUri;
        public static Uri BASE_CONTENT_URI = null;
        /**
         * Projection handed to the provider so that the first column of the first row holds the
         * row count.
         */
        public static final String[] COUNT_COLUMNS = new String[] { "count(*)" };
        public static final int NOT_SAVED = -1;
        /**
         * Holds NOT_SAVED until save or getContent gives it the row id; isSaved, and through it
         * the save and update checks, compare against this value.
         */
        public long mId = NOT_SAVED;
        /**
         * Set by subclass constructors (InfoMessage copies its CONTENT_URI) and used by getUri and
         * InfoMessage.delete.
         */
        public Uri mBaseUri;
        //提供约束查询返回条数 例如action.getQueryParameter(PARAMETER_LIMIT)
        public static String PARAMETER_LIMIT = "limit";
        //提供约束查询例如action.getQueryParameter(PARAMETER_IDS)
        public static String PARAMETER_IDS = "ids";

        /**
         * @return Whether or not this Content is saved in its provider
         */
        public boolean isSaved() {
                return mId != NOT_SAVED;
        }

        /**
         * 保存。
         */
        public Uri save(Context context, Uri uri) {
                if (isSaved()) {
                        // We mustn't save this item if it's already in the database; if you really
                        // want to copy it, you should first reset mId to NOT_SAVED.
                        // This is intentionally fatal
                        throw new UnsupportedOperationException();
                }
                Uri res = context.getContentResolver().insert(uri, toContentValues());
                mId = Long.parseLong(res.getPathSegments().get(1));
                return res;
        }

        /**
         * 更新。
         */
        public int update(Context context, ContentValues contentValues) {
                // Only a saved object has a row Uri for getUri to build.
                if (!isSaved()) {
                        throw new UnsupportedOperationException();
                }
                return context.getContentResolver().update(getUri(), contentValues, null, null);
        }

        public static int update(Context context, Uri baseUri, long id, ContentValues contentValues) {
                // Appending the id targets one row, e.g. id 7 on .../infoMessage gives
                // .../infoMessage/7; no selection is passed, so the Uri alone picks the row.
                Uri contentUri = ContentUris.withAppendedId(baseUri, id);
                return context.getContentResolver().update(contentUri, contentValues,
                                null, null);
        }

        /**
         * 从内容提供者中删除。
         */
        public static int delete(Context context, Uri baseUri, long id) {
                // Deletes by row Uri alone; the result is the provider's count of deleted rows.
                Uri contentUri = ContentUris.withAppendedId(baseUri, id);
                return context.getContentResolver().delete(contentUri, null, null);
        }

        /**
         * 从内容提供者中获取数量。
         */
        public static int count(Context context, Uri uri, String selection,
                        String[] selectionArgs) {
            long ret;
            // Reads column 0 of the first row of a count(*) query, passing 0 as the default value;
            // the long result is narrowed to int.
            ret = Utility.getFirstRowLong(context, uri, COUNT_COLUMNS, selection,
                    selectionArgs, null, 0, (long) 0);
            return (int) ret;
        }

        /**
         * 全部数量。
         */
        public static int count(Context context, Uri uri) {
                // Null selection and arguments count every row the Uri exposes.
                return count(context, uri, null, null);
        }

        /**
         * 为实例化实例的定义和定义Uri获取Uri
         */
        public Uri getUri() {
                // Built lazily; mBaseUri must be set and mId should already be the saved id before
                // the first call.
                if (mUri == null) {
                        mUri = ContentUris.withAppendedId(mBaseUri, mId);
                }
                return mUri;
        }

        /**
         * 使用提供的projection（可以为null）从数据库中使用指定的基Uri和Id来实例化给定类的新Content子类。
         */
        @SuppressWarnings("unchecked")
        public static <T extends InfoContent> T restoreContentWithId(Context context,
                Class<T> klass, Uri contentUri, String[] contentProjection, long id) {
                Uri u = ContentUris.withAppendedId(contentUri, id);
                ContentResolver resolver = context.getContentResolver();
                // The id is already in the Uri, so no selection is needed.
                Cursor c = resolver.query(u, contentProjection, null, null, null);
                          // A null cursor, an empty result or any exception while building the
                          // object all lead to a null return.
                          if (c == null)return null;
                            T content = null;
                try {
                    if (c.moveToFirst()) {
                        // getContent reads mId from column 0, so the projection must list the id
                        // first.
                        content = InfoContent.getContent(c, klass);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e, "restoreContentWithId error");

                } finally {
                    // Closing in finally releases the cursor even when restore throws.
                    if (c != null)
                        c.close();
                }
                return content;
            }

        /**
         * @param cursor A cursor with a query on the content table
         * @param klass The class to generate
         * @return An instance of the given class with member variables initialized from the cursor
         */
        public static <T extends InfoContent> T getContent(Cursor cursor,
                Class<T> klass) {

            InfoContent content;
            try {
                // Needs an accessible no-argument constructor; reflection failures are printed and
                // turn into a null result, while exceptions from restore reach the caller.
                content = klass.newInstance();
                // Set before restore so the subclass sees the id; InfoMessage.restore reads it
                // again from ID_INDEX.
                content.mId = cursor.getLong(0);
                content.restore(cursor);
                return (T) content;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 初始化静态字段
         */
        public static synchronized void init(Context context) {
            EMAIL_PACKAGE_NAME = context.getPackageName();
            AUTHORITY = EMAIL_PACKAGE_NAME + ".provider.Info";
            BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);
            // Runs last because InfoMessage builds its CONTENT_URI from BASE_CONTENT_URI.
            InfoMessage.init();
        }

        /**
         * 返回包呈现持久内容的变量的ContentValues。
         */
        public abstract ContentValues toContentValues();

        /**
         * 使用光标呈现消息的可变值初始化内容
         */
        public abstract void restore(Cursor cursor);

        /**
         * 信息内容
         */
        public static class InfoMessage extends InfoContent implements InfoMessageColumns {
                public static Uri CONTENT_URI;
                public static final String TABLE_NAME = "infoMessage";

                /**
                 * The order must match the _INDEX constants below, since restore reads by
                 * position; ID comes first for getContent.
                 */
                public static final String[] CONTENT_PROJECTION = { ID, SERVER_ID, DATE, WEB_URL,
                                ARTICAL_TITLE, SUMMARY, SOURCE, CHANNEL_TYPE, DATA_TYPE,PICTURE_URL,ABANDONED };

                public static final int ID_INDEX = 0;
                public static final int SERVER_ID_INDEX = 1;
                public static final int DATE_INDEX = 2;
                public static final int WEB_URL_INDEX = 3;
                public static final int TITLE_INDEX = 4;
                public static final int SUMMARY_INDEX = 5;
                public static final int SOURCE_INDEX = 6;
                public static final int CHANNEL_TYPE_INDEX = 7;
                public static final int DATA_TYPE_INDEX = 8;
                public static final int PICTURE_URL_INDEX = 9;
                public static final int ABANDONED_INDEX = 10;

                public String mServerID;
                public long mDate = 0L;
                public String mWebUrl = "";
                public String mTitle;
                public String mSummary = "";
                public String mSource;
                public int mChannelType;
                public int mDataType;
                public String[] mPictureUrl;
                public int mAbandoned;
                /** Set for an item shown as the list's entrance item (not stored). */
                public boolean mIsEntrance;

                public static void init() {
                        CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/" + TABLE_NAME);
                }

                public static InfoMessage restoreMessageWithId(Context context, long id) {
                        return restoreContentWithId(context, InfoMessage.class, CONTENT_URI,
                                        CONTENT_PROJECTION, id);
                }

                public InfoMessage() {
                        super();
                        // CONTENT_URI is copied at construction, so objects created before init
                        // keep a null base Uri.
                        mBaseUri = CONTENT_URI;
                }

                @Override
                public ContentValues toContentValues() {
                    ContentValues values = new ContentValues();
                    values.put(InfoContent.InfoMessageColumns.SERVER_ID, mServerID);
                    values.put(InfoContent.InfoMessageColumns.DATE, mDate);
                    values.put(InfoContent.InfoMessageColumns.WEB_URL, mWebUrl);
                    values.put(InfoContent.InfoMessageColumns.ARTICAL_TITLE, mTitle);
                    values.put(InfoContent.InfoMessageColumns.SUMMARY, mSummary);
                    values.put(InfoContent.InfoMessageColumns.SOURCE, mSource);
                    values.put(InfoContent.InfoMessageColumns.CHANNEL_TYPE, mChannelType);
                    values.put(InfoContent.InfoMessageColumns.DATA_TYPE, mDataType);
                    // Picture addresses are stored as one comma-joined string, e.g. {a.png, b.png}
                    // becomes a.png,b.png; a null array is stored as an empty string.
                    if (mPictureUrl != null) {
                        values.put(InfoContent.InfoMessageColumns.PICTURE_URL,
                                TextUtils.join(",", mPictureUrl)
                                );
                    } else {
                        values.put(InfoContent.InfoMessageColumns.PICTURE_URL, "");
                    }
                    values.put(InfoContent.InfoMessageColumns.ABANDONED, mAbandoned);

                    return values;
                }

                @Override
                public void restore(Cursor cursor) {
                        // Reads by fixed position, so the cursor must come from
                        // CONTENT_PROJECTION.
                        mId = cursor.getInt(ID_INDEX);
                        mServerID = cursor.getString(SERVER_ID_INDEX);
                        mDate = cursor.getLong(DATE_INDEX);
                        mWebUrl = cursor.getString(WEB_URL_INDEX);
                        mTitle = cursor.getString(TITLE_INDEX);
                        mSummary = cursor.getString(SUMMARY_INDEX);
                        mSource = cursor.getString(SOURCE_INDEX);
                        mChannelType = cursor.getInt(CHANNEL_TYPE_INDEX);
                        mDataType = cursor.getInt(DATA_TYPE_INDEX);
                        String pictureUrl = cursor.getString(PICTURE_URL_INDEX);
                        // Splits the comma-joined string back into an array; an empty stored
                        // string gives one empty element.
                        mPictureUrl = pictureUrl.split(",");
                        mAbandoned = cursor.getInt(ABANDONED_INDEX);
                }

                public Uri save(Context context) {
                        // Always inserts into the infoMessage table and throws if this object
                        // already has an id.
                        return super.save(context, CONTENT_URI);
                }

                public int delete(Context context) {
                        // Deletes the row at mBaseUri plus mId; mId is left unchanged afterwards.
                        int numDeleted = InfoContent.delete(context, mBaseUri, mId);
                        return numDeleted;
                }
        }

        /**
         * messages table which save articles list
         */
        public interface InfoMessageColumns {
                /**
                 * Column names shared by CONTENT_PROJECTION and toContentValues; ID names the
                 * provider's row id column.
                 */
                public static final String ID = "_id";
                public static final String SERVER_ID = "serverId";
                public static final String DATE = "date";
                public static final String WEB_URL = "webUrl";
                public static final String ARTICAL_TITLE = "title";
                public static final String SUMMARY = "summary";
                public static final String SOURCE = "source";
                public static final String CHANNEL_TYPE = "channelType";
                public static final String DATA_TYPE = "dataType";
                public static final String PICTURE_URL = "pictureUrl";
                public static final String ABANDONED = "abandoned";

        }
}
