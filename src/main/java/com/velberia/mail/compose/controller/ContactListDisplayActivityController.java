/*
 * Finds the account that contact data belongs to and runs a loader whose cursor queries the
 * contact provider. The query can be narrowed by the account's own address and a search text, and
 * can include phone contacts. checkAccount or handleIntent must set mCurrentAccount before
 * initData, because initData reads it and onCreateLoader returns no loader without it. Finished
 * and reset loads are passed back to the activity. The nested loader reloads whenever the
 * provider's contact URI reports a change.
 */
package com.velberia.mail.compose.controller;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.email.R;
import com.velberia.email.permissons.PermissionCallback;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.provider.ContactContent;
import com.velberia.email.provider.ContactProvider;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.compose.ContactListDisplayActivity;
import com.android.email.providers.Account;
import com.android.email.utils.AccountUtils;
import com.velberia.mail.utils.Utils;

public class ContactListDisplayActivityController implements
        LoaderManager.LoaderCallbacks {

    private static final int CONTACT_LOADER_ID = 1;
    private ContactListDisplayActivity mActivity;
    private Context mContext;
    /**
     * Set only by checkAccount, and only when at least one account exists on the device.
     */
    public Account mCurrentAccount;
    /**
     * 为 1 时在有权限的情况下同时查询手机通讯录。
     */
    private int mMode;

    public ContactListDisplayActivityController(ContactListDisplayActivity activity, int mode) {
        mActivity = activity;
        mContext = activity.getBaseContext();
        mMode = mode;
    }

    public boolean handleIntent(Intent intent) {
        return checkAccount(intent);
    }

    /**
     * 数据来源账户的确定。
     * @param intent 携带账户信息的 intent
     * @return 本地是否有账户
     */
    public boolean checkAccount(Intent intent) {
        Account account = null;
        boolean accountexist = false;
        // 1.先从intent中获取账户。
        if (null != intent && null != intent.getExtras()) {
            account = (Account) intent.getExtras().get("account");
        }
        // 2.尝试获取一个账户。
        Account[] allAccounts = AccountUtils.getAccounts(mContext);
        // With no stored accounts the method returns false and leaves mCurrentAccount unchanged,
        // even if the intent carried an account.
        if (null != allAccounts && allAccounts.length != 0) {
            if (null == account || null == account.uri || account.isVirtualAccount()) {
                account = allAccounts[0];
            }
            mCurrentAccount = account;
            accountexist = true;
        }
        return accountexist;
    }

    public void initData() {
        // initLoader reuses an existing loader with this id, while searchContact restarts it.
        mActivity.setTitle(mCurrentAccount.getEmailAddress());// 设置标题，当前账户邮箱地址。
        mActivity.getLoaderManager().initLoader(CONTACT_LOADER_ID, null, this);
    }

    /**
     * 查找符合条件的联系人。
     * @param searchText 查询关键字。
     */
    public void searchContact(String searchText) {
        Bundle bundle = new Bundle();
        // An empty search leaves the bundle without the key, so the restarted loader queries all
        // contacts unfiltered.
        if (!TextUtils.isEmpty(searchText)) {
            bundle.putString("search_content", searchText);
        }
        mActivity.getLoaderManager().restartLoader(CONTACT_LOADER_ID, bundle, this);
    }

    /**
     * 联系人项点击后事件。
     * @param cursor 数据源。
     */
    public void handleListViewItemClick(Cursor cursor) {
        if (null != cursor) {
            String name = cursor.getString(1); // name
            String email = cursor.getString(2); // email
            // Builds a virtual folder for the current account and a filter on the contact's
            // address and name, then opens it in contact-edit mode.
            Uri folderUri = Utils.makeVirtualFolderidFromAccount(mCurrentAccount.getAccountKey());
            Intent intent = Utils.createViewModeIntent(
                    mActivity, folderUri, mCurrentAccount,
                    5,
                    Utils.getFilterFromCondition(email, mCurrentAccount.getAccountKey(), name));
            intent.putExtra("contactEdit", true);
            intent.putExtra("contactEmailAddress", email);
            intent.putExtra("contactName", name);
            mActivity.startActivity(intent);
        }

    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        ContactCursorLoader loader = null;
        switch (id) {
            case CONTACT_LOADER_ID:
                if (mCurrentAccount != null) {
                    String myEmail = null;
                    Uri contactLoaderUri = ContactProvider.COMBINATION_CONTACT_URI;
                    // Virtual accounts add no address to the query, so "myemail" appears only for
                    // a real account with a non-empty address.
                    if (!mCurrentAccount.isVirtualAccount())
                        myEmail = mCurrentAccount.getEmailAddress();
                    if (!TextUtils.isEmpty(myEmail))
                        contactLoaderUri = contactLoaderUri.buildUpon()
                                .appendQueryParameter("myemail", myEmail).build();
                    if (null != bundle) {
                        String searchText = bundle.getString("search_content");
                        if (!TextUtils.isEmpty(searchText)) {
                            contactLoaderUri = contactLoaderUri.buildUpon()
                                    .appendQueryParameter("search_content", searchText).build();
                        }
                    }
                    // In mode 1 phone contacts are queried only when READ_CONTACTS is already
                    // granted. Otherwise permission is requested with code 1003 and this load runs
                    // without the phone-contact flag. The callback only shows a toast if the
                    // request is denied.
                    if (mMode == 1) {
                        if (!PermissionUtil.grantedPermission(mActivity, "android.permission.READ_CONTACTS")) {
                            mActivity.setPermissionCallback(new PermissionCallback() {
                                @Override
                                public void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults) {
                                    if (!PermissionUtil.verifyPermissions(grantResults)) {
                                        Utility.showToast(mActivity, mActivity.getString(R.string.contact_permission_error), Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                            ActivityCompat.requestPermissions(mActivity, new String[]{"android.permission.READ_CONTACTS"},
                                    1003);
                        }else{
                            contactLoaderUri = contactLoaderUri.buildUpon().appendQueryParameter("query_phone_contact", Boolean.TRUE.toString()).build();
                        }
                    }
                    // Results are sorted by the email column.
                    loader = new ContactCursorLoader(mContext, contactLoaderUri,
                            ContactContent.ContactColumns.CONTACT_PROJECTION,
                            null, null, "email");
                }
                break;
            default:
                break;
        }
        return loader;

    }

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        // The callbacks use the raw LoaderCallbacks type, so the result arrives as Object and is
        // cast back to a Cursor.
        final Cursor cursor = (Cursor) obj;
        mActivity.onLoadDataFinish(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        mActivity.onLoadDataReset();
    }

    /**
     * Keeps the last cursor it loaded so that a content change can deliver it again before the
     * fresh query finishes.
     */
    public static class ContactCursorLoader extends CursorLoader {
        Cursor mCursor;

        private final Handler mHandler = new Handler();
        Context mContext;
        private ContactObserver mContactObserver;

        public ContactCursorLoader(Context context, Uri uri, String[] projection,
                String selection, String[] selectionArgs, String sortOrder) {
            super(context, uri, projection, selection, selectionArgs, sortOrder);
            mContext = context;
            // The observer watches ContactProvider.CONTENT_URI rather than the query URI built
            // with its parameters. It stays registered until onReset.
            mContactObserver = new ContactObserver(null);
            mContext.getContentResolver().registerContentObserver(ContactProvider.CONTENT_URI,
                    false, mContactObserver);
        }

        private class ContactObserver extends ContentObserver {

            public ContactObserver(Handler handler) {
                super(handler);
            }

            public void onChange(boolean selfChange) {
                // With a null handler the change arrives on the notifying thread. Posting to
                // mHandler, which is bound to the thread that built the loader, moves the reload
                // onto that thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onContentChanged();
                    }
                });
            }

        }

        protected void onReset() {
            super.onReset();
            mContext.getContentResolver().unregisterContentObserver(mContactObserver);
        }

        public void onContentChanged() {
            // The old cursor is delivered again only while it is still open, then a new background
            // load is forced.
            if (mCursor != null && !mCursor.isClosed()) {
                deliverResult(mCursor); // 通知
            }
            forceLoad();
        }

        public Cursor loadInBackground() {
            Cursor cursor = super.loadInBackground();
            // Stored so that onContentChanged can deliver it again.
            mCursor = cursor;
            return mCursor;
        }
    }

}
