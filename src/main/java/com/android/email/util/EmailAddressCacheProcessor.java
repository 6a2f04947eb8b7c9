/*
 * Collects recipient and sender addresses in a static in-memory map keyed by bare address,
 * counting repeats, and writes them to the email provider's address cache table on a background
 * thread. insertAllContacts and addFromAddressToCache feed the map through
 * populateMCacheAddressInfoArrayList. insertAllContacts and commitCacheInfo store the context in a
 * static field and start UpdateRecentList, which inserts one row per map entry in batches and then
 * empties the map. The map's own monitor guards every read and write of it, so producers wait
 * while a flush runs. SavePhotoContentBytes separately updates or saves a single cache row holding
 * photo data.
 */
package com.android.email.util;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class EmailAddressCacheProcessor
{
    /**
     * Shared by all threads and overwritten on each insertAllContacts or commitCacheInfo call; the
     * worker reads it when it runs, so it uses whichever context was stored last.
     */
    public static Context mContext;

    public static CacheAddressInfo[] newEntryTo = null;
    public static CacheAddressInfo[] newEntryCc = null;
    public static CacheAddressInfo[] newEntryBcc = null;
    /**
     * Keyed by the bare address from Address.getAddress; each value keeps the packed string,
     * source and operation type from the first sighting plus a usage count.
     */
    private static HashMap<String, CacheAddressInfo> mCacheAddressInfoArrayList = new HashMap<String, CacheAddressInfo>();
    /**
     *
     * Method used to add entry in cache
     *
     * @param emailAddress
     */
    public static void addFromAddressToCache(String emailAddress)
    {
        // Source 2 and operation type 3 mark an address seen as a sender; the map reaches the
        // database only on a later commitCacheInfo or insertAllContacts.
        populateMCacheAddressInfoArrayList(emailAddress, 2, 3);
    }

    /**
     *
     * Method used to prepare a cache Object
     *
     * @param emailAddress
     * @param source
     * @param opType
     */
    public static void populateMCacheAddressInfoArrayList(String emailAddress, int source, int opType)
    {
        // Only the first address in a packed string is used; input yielding no address or no bare
        // address is logged and dropped.
        Address sender = Address.unpackFirst(emailAddress);

        if ( sender == null )
        {
            Email.loge("EmailAddressCache", "populateMCacheAddressInfoArrayList sender null");
            return;
        }

        String fromEmailAddressExtracted = sender.getAddress();

        if ( fromEmailAddressExtracted == null )
        {
            Email.loge("EmailAddressCache", "populateMCacheAddressInfoArrayList received null email address");
            return;
        }

        synchronized ( mCacheAddressInfoArrayList )
        {
            CacheAddressInfo addinfor = null;
            if ( mCacheAddressInfoArrayList.containsKey(fromEmailAddressExtracted) )
            {
                addinfor = mCacheAddressInfoArrayList.get(fromEmailAddressExtracted);
                // A repeat only bumps the count and keeps the original packed string, source and
                // operation type; an address seen twice as To and then once as Cc ends with count
                // 3 and operation type 0.
                addinfor.mUsageCount++;
            }
            else
            {
                addinfor = new CacheAddressInfo( emailAddress, source, opType, 1);
            }
            mCacheAddressInfoArrayList.put( fromEmailAddressExtracted, addinfor );
        }
    }

    public static void insertAllContacts(String to, String cc, String bcc, Context context, Account acct)
    {

        mContext = context;
        Address[] toAddress = Address.unpack(to);
        Address[] ccAddress = Address.unpack(cc);
        Address[] bccAddress = Address.unpack(bcc);
        String senderDomain = acct.getEmailAddress().toString().split("@")[1];
        newEntryTo = new CacheAddressInfo[toAddress.length];
        newEntryCc = new CacheAddressInfo[ccAddress.length];
        newEntryBcc = new CacheAddressInfo[bccAddress.length];

        // Source type 0 for addresses in the sender's domain, 2 otherwise; operation type 0/1/2 for to/cc/bcc
        for (int i=0; i<toAddress.length; i++)
        {
           if (toAddress[i].toString().indexOf(senderDomain) >= 0)
           {
            populateMCacheAddressInfoArrayList( toAddress[i].pack(), 0, 0 );
           }
           else
           {
            populateMCacheAddressInfoArrayList( toAddress[i].pack(), 2, 0 );
           }
        }

        for (int i=0; i<ccAddress.length; i++)
        {
            if (ccAddress[i].toString().indexOf(senderDomain) >= 0)
            {
             populateMCacheAddressInfoArrayList( ccAddress[i].pack(), 0, 1 );
            }
            else
            {
             populateMCacheAddressInfoArrayList( ccAddress[i].pack(), 2, 1 );
            }
        }



       for (int i=0; i<bccAddress.length; i++)
       {
           if (bccAddress[i].toString().indexOf(senderDomain) >= 0)
           {
               populateMCacheAddressInfoArrayList( bccAddress[i].pack(), 0, 2 );
           }
           else
           {
               populateMCacheAddressInfoArrayList( bccAddress[i].pack(), 2, 2 );
           }
       }
       // The flush runs on a new thread, so this method returns before any row is written.
       UpdateRecentList cacheBuilderThread = new UpdateRecentList();

       Thread thread = new Thread(cacheBuilderThread, "UpdateRecentList");
       thread.start();

    }

    public static void commitCacheInfo(Context context)
    {
        mContext = context;
        UpdateRecentList cacheBuilderThread = new UpdateRecentList();

        Thread thread = new Thread(cacheBuilderThread, "UpdateRecentList");
        thread.start();
    }


    public static void SavePhotoContentBytes(Context context, EmailContent.EmailAddressCache item){
        // Returns without doing anything when there is nothing to store: no context or item, no
        // address, or no photo bytes.
        if(context == null || item == null) return;
        if(item.getEmailAddress() == null || item.getEmailAddress().isEmpty()) return;
        if(item.mPhotoContentBytes == null || item.mPhotoContentBytes.length <= 0) return;

        Cursor c = null;
        try {
            // With SQLite, NOCASE matches ASCII letters regardless of case, and any % or _ in the
            // address matches only itself.
            c = context.getContentResolver().query(EmailContent.EmailAddressCache.CONTENT_URI,
                    EmailContent.EmailAddressCache.CONTENT_PROJECTION,
                    "accountAddress = ? COLLATE NOCASE", new String[] {item.mEmailAddress}, null);
            // Every row matching the address receives the photo, display name and usage count, not
            // just the first; with no match the item is saved as a new row.
            if(c != null && c.getCount() > 0) {
                while(c.moveToNext()) {
                    long msgId = c.getLong(0); // ID
                    ContentValues cv = new ContentValues();
                    cv.put("photocontentbytes", item.mPhotoContentBytes);
                    cv.put("accountName", item.mDisplayName);
                    cv.put("usageCount", item.mUsagecount);
                    context.getContentResolver().update(EmailContent.EmailAddressCache.CONTENT_URI, cv, "_id=?", new String[] {
                        Long.toString(msgId)
                    });
                }
            }
            else {
                item.save(context);
            }
        }
        catch(Exception e) {
            // Any provider failure is printed and swallowed, and the finally block still closes
            // the cursor.
            e.printStackTrace();
        }
        finally {
            if(c != null) c.close();
        }
    }

    private static class UpdateRecentList implements Runnable
    {

        @Override
        public void run()
        {

            // Lowest priority keeps the flush from competing with foreground work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            long timestamp;

            Date date = new Date();
            // One timestamp is shared by every row written in this run.
            timestamp = date.getTime();
            ContentValues cv = new ContentValues();

            // The lock is held for the whole flush, database writes included, so populate calls
            // from other threads block until the map is cleared.
            synchronized (mCacheAddressInfoArrayList)
            {
                Iterator<String> itr = mCacheAddressInfoArrayList.keySet().iterator();
                String name;
                EmailLog.d("EmailAddressCache", "Size of cache  - "+mCacheAddressInfoArrayList.keySet().size());
                while ( itr.hasNext() )
                {
                    String key = itr.next();
                    CacheAddressInfo cacheAddress = mCacheAddressInfoArrayList.get(key);

                    Address sender = Address.unpackFirst(cacheAddress.mEmailAddress);
                    // If the sender is null, just ignore it
                    if (sender == null)
                    {
                        Email.logd("EmailAddressCache", "UpdateEmailCacheTask | Received Sender null");
                        continue;
                    }

                    String account = sender.getAddress();

                    if ( account == null )
                    {
                        Email.logd("EmailAddressCache", "UpdateEmailCacheTask | Received null email address");
                        continue;
                    }

                    name = sender.getPersonal();

                    if ( name == null )
                    {
                        Email.logd("EmailAddressCache", "UpdateEmailCacheTask | Received null Sender Name");
                        // Without a display name, the bare address is stored as the name.
                        name = account;
                    }

                    // Filter out all quotes before we try to write to database.
                    if ( account != null && account.indexOf("'") != -1 )
                    {
                        EmailLog.d("EmailAddressCache", "invalid data : "+account);
                        continue;
                    }

                    // The same ContentValues object is reused, but all six keys are put on every
                    // pass, so no value from a previous entry carries over.
                    cv.put("accountAddress", account);
                    cv.put("accountName", name);
                    cv.put("accountSource", cacheAddress.mSourceType);
                    cv.put("operationType", cacheAddress.mOperationType);
                    cv.put("timeStamp", timestamp);
                    cv.put("usageCount", cacheAddress.mUsageCount );
                    ContentProviderOperation.Builder b = ContentProviderOperation
                    .newInsert(EmailContent.EmailAddressCache.CONTENT_URI);
                    ops.add(b.withValues(cv).build());

                    // Batches hold up to 10 operations: 23 entries go out as two batches of 10
                    // inside the loop and the remaining 3 after it.
                    if(ops.size() >= 10)
                    {
                        try
                        {
                            mContext.getContentResolver().applyBatch("com.android.email.provider", ops);
                        }
                        catch (Exception e)
                        {
                            Email.loge("EmailAddressCache", "UpdateEmailCacheTask | exception "+e.getCause());
                            e.printStackTrace();
                        }
                        // A batch that fails is logged and still discarded, so its entries are not
                        // retried.
                        ops.clear();
                    }
                }
                if (!ops.isEmpty())
                {

                    try
                    {
                        mContext.getContentResolver().applyBatch("com.android.email.provider", ops);

                    }
                    catch (Exception e)
                    {
                        Email.loge("EmailAddressCache", "UpdateEmailCacheTask | exception "+e.getCause());
                        e.printStackTrace();
                    }
                    ops.clear();
                }
                // Cleared even for skipped or failed entries, so counting starts afresh after
                // every flush.
                mCacheAddressInfoArrayList.clear();
            }
        }
    }

    /**
     * Mutable holder whose fields are read and changed directly; usage count changes happen under
     * the map lock.
     */
    public static class CacheAddressInfo
    {
        public String mEmailAddress;
        public int mSourceType;
        public int mOperationType;
        public int mUsageCount;

        public CacheAddressInfo(String emailAddress, int sourcetype, int optype, int usagecount)
        {
            mEmailAddress = emailAddress;
            mSourceType = sourcetype;
            mOperationType = optype;
            mUsageCount = usagecount;
        }
    }
}
