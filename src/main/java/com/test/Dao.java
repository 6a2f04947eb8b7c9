package com.test;

import android.database.Cursor;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

/**
 * The WPS build's test harness's query DAO over the mail provider's mailboxes and messages; the
 * query library serves it through {@link Generated_Dao_Impl}.
 */
public interface Dao {

    List<MailboxBean> getMailboxBean3(int id, String selection, String selectionArg, String sorder);

    MutableLiveData<List<MailboxBean>> getMailboxBeans4(boolean mailBox, String sorder);

    Cursor getMailboxBeans6(String uri, String projection, String sorder);

    LiveData<MailboxBean> getMailboxBean2(Uri uri, String sorder);

    LiveData<List<MailboxBean>> getMailboxBean1(TestViewModel viewModel);

    Cursor getMailboxBeans5(int id, String limit);
}
