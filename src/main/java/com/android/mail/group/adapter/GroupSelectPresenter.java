/*
 * Shows the contact groups of a fixed phone-local account so that a user can add a set of email
 * addresses to one of them, creating a new group first if needed. getGroupData starts
 * GroupListLoader through GroupLoader, which refills the shared mGroupList and passes it to the
 * view through refreshUI. startToCreateNewGroup checks that list for a title clash before
 * createOneNewGroup inserts a row and passes the new id to startGroupByEmailService. That method
 * starts GroupAddService with the paired mEmailIdList and mNameList and then finishes the view.
 * The title check only sees groups from the latest load, so getGroupData should run first.
 */
package com.android.mail.group.adapter;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.group.model.GroupDataInfo;
import com.android.mail.group.service.GroupAddService;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;

public class GroupSelectPresenter {

    private static final String TAG = "GroupSelectPresenter";
    private Context mContext;
    private GroupFragmentViewInterface mView;
    private ArrayList<GroupDataInfo> mGroupList = new ArrayList<GroupDataInfo>();
    private GroupLoader mGroupLoader = new GroupLoader();
    private ArrayList<String> mEmailIdList;
    private ArrayList<String> mNameList;

    public interface GroupFragmentViewInterface {
        public void refreshUI(ArrayList<GroupDataInfo> mGroupList);
        public void finish();
        public void setSelectedPosition(int position);
    }

    public GroupSelectPresenter(GroupFragmentViewInterface view, Context context,
            ArrayList<String> emailIdList, ArrayList<String> nameList) {
        mContext = context;
        mView = view;
        mEmailIdList = emailIdList;
        mNameList = nameList;
    }

    public void startGroupByEmailService(long groupId) {
        // The lists are paired by index, so their sizes must match. For example, 3 ids with 2
        // names returns here, and because this return is outside the try, the view is not
        // finished.
        if (groupId <= 0 || mEmailIdList.size() <= 0
                || mEmailIdList.size() != mNameList.size()) {
            LogUtils.w(TAG, "startGroupByEmailService " +
                    "groupId <=0 or emailIdList.size <= 0 or emailIdList.size != nameList.size");
            return;
        }
        try {
            Intent serviceIntent = GroupAddService.createGroupAddedByEmailServiceIntent(mContext,
                    groupId, mEmailIdList, mNameList);
            mContext.startService(serviceIntent);
        } catch (Exception e) {
            LogUtils.i(TAG, "startGroupByEmailService " + e.toString());
        } finally {
            // This runs once a start has been attempted, so the screen closes whether the service
            // started or the call threw.
            mView.finish();
        }
    }

    public void startToCreateNewGroup(String groupName) {
        boolean isExist = false;
        int position = 0;
        // This is a linear, case-sensitive exact match on the loaded titles. Rows with a null or
        // empty title are skipped, and the first match wins; position is only used when a match is
        // found.
        for (int i = 0, size = mGroupList.size(); i < size; i++) {
            GroupDataInfo data = mGroupList.get(i);
            if (TextUtils.isEmpty(data.getGroupTitle())) {
                continue;
            }
            if (data.getGroupTitle().equals(groupName)) {
                position = i;
                isExist = true;
                break;
            }
        }
        if (isExist) {
            mView.setSelectedPosition(position);
            // Toast telling that a group with this title already exists
            HwUtils.showToastShort(mContext, R.string.group_select_presenter_0330);
        } else {
            createOneNewGroup(groupName);
        }
    }

    public void createOneNewGroup(final String groupName) {
        // The provider insert runs on a new thread so that the caller is not blocked; the
        // follow-up service start also runs on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues contOne = new ContentValues();
                // Group belong to phone
                contOne.put(Groups.ACCOUNT_TYPE, "com.android.huawei.phone");
                contOne.put(Groups.ACCOUNT_NAME, "Phone");
                contOne.put(Groups.TITLE, groupName);
                // New groups are inserted with GROUP_VISIBLE set to 0.
                contOne.put(Groups.GROUP_VISIBLE, 0);

                ContentResolver coRe = mContext.getContentResolver();
                Uri groupsUri = Groups.CONTENT_URI;
                groupsUri = groupsUri.buildUpon().appendQueryParameter(
                        "DO_VISIBLE_TOUCHED", "0").build();
                try {
                    Uri uUpgradeId = coRe.insert(groupsUri, contOne);
                    LogUtils.i(TAG, "JDQ");
                    // parseId reads the trailing numeric path segment of the returned row URI. A
                    // null result throws here, and the catch only logs it, so no service starts.
                    long groupId = ContentUris.parseId(uUpgradeId);

                    startGroupByEmailService(groupId);
                } catch (Exception e) {
                    LogUtils.e(TAG, "createOneNewGroup Exception: " + e.toString());
                }
            }
        }).start();
    }

    public void getGroupData(LoaderManager loaderManager) {
        // Loader id 1 is reused, so a repeated call with an existing loader re-delivers its last
        // cursor instead of querying again.
        loaderManager.initLoader(1, Bundle.EMPTY, mGroupLoader);
    }

    private class GroupLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new GroupListLoader(mContext);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The list is cleared first, so a null or empty cursor still yields an empty list and
            // a refreshUI call.
            mGroupList.clear();
            if (cursor == null) {
                LogUtils.i(TAG, "GroupLoader onLoadFinished cursor == null");
            } else {
                if (cursor.moveToFirst()) {
                    do {
                        // Indexes 3 and 4 match the positions of Groups._ID and Groups.TITLE in
                        // GROUPS_SUMMARY_PROJECTION, so reordering that array breaks these reads.
                        int groupId = cursor.getInt(3);
                        String title = cursor.getString(4);
                        GroupDataInfo groupDataInfo =
                                new GroupDataInfo(groupId, title);
                        mGroupList.add(groupDataInfo);
                    } while (cursor.moveToNext());
                }
            }
            mView.refreshUI(mGroupList);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * Queries the group summary URI, with distinct-contact counting requested, sorted by title in
     * localized ascending order.
     */
    public static class GroupListLoader extends CursorLoader {
        private static final String[] GROUPS_SUMMARY_PROJECTION = new String[] {
                Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.DATA_SET, Groups._ID,
                Groups.TITLE, Groups.SUMMARY_COUNT, Groups.GROUP_IS_READ_ONLY,
                Groups.TITLE_RES, Groups.RES_PACKAGE, "sync4",
                "sync1", "SUMMARY_WITH_EMAIL"
        };

        private static final Uri GROUP_LIST_URI = Groups.CONTENT_SUMMARY_URI
                .buildUpon()
                .appendQueryParameter("count_distinct_contact",
                        "true").build();
        public static final String GROUP_LIST_SORT_ORDER =
                "title"
                + " COLLATE LOCALIZED ASC";

        public GroupListLoader(Context context) {
            // The selection is a literal with no arguments: it keeps only the phone-local account,
            // drops one predefined title, and excludes favorite and deleted groups.
            super(context, GROUP_LIST_URI, GROUPS_SUMMARY_PROJECTION, "account_type NOT NULL AND "
                    + "account_type = 'com.android.huawei.phone' AND "
                    + "title != 'PREDEFINED_HUAWEI_GROUP_CCARD' AND "
                    + "account_name = 'Phone' AND "
                    + "favorites=0 AND deleted=0",
                    null, GROUP_LIST_SORT_ORDER);
        }

        @Override
        public Cursor loadInBackground() {
            // A null cursor is only logged and still returned, and onLoadFinished handles it as an
            // empty result.
            Cursor c = super.loadInBackground();
            if (c == null) {
                LogUtils.i(TAG, "GroupListLoader loadInBackground c is null");
            }
            return c;
        }
    }
}
