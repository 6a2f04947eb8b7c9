package com.huawei.exchange.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.SearchParams;
import com.android.exchange.eas.EasSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Search {
    private static int sCurrentDownloadCounter = 0;
    private static int sMaxDownloadNum = 0;
    private static int sFinishDownloadPos = -1;
    private static int sEveryRequestNum = 25;
    private static int sMailboxType = 0;
    private static final HashMap<String, SearchInfo> sSearchInfo =
            new HashMap<String, SearchInfo>();
    private static List<Long> sLocalMatchedTimestampList = new ArrayList<Long>();
    private static final Object timestampListLock = new Object();
    private static final Object sSearchLock = new Object();
    private static final String EAS_SEARCH_TAG = "Eas_Search";
    private static final String[] TIMESTAMP_PROJECTION = new String[] {
        "timeStamp"
    };

    public static int getCurrentDownloadCounter() {
        return sCurrentDownloadCounter;
    }

    public static int getMaxDownloadNum() {
        return sMaxDownloadNum;
    }

    public static int getMailboxType() {
        return sMailboxType;
    }

    public static void counterCurrentDownloadCounter() {
        sCurrentDownloadCounter++;
    }

    public synchronized static void setFinishDownloadPos(int value) {
        sFinishDownloadPos = value;
    }

    private static class SearchEas {
        private Context mContext = null;
        private long mAccountId;
        private SearchParams mSearchParams;
        private long mDestMailboxId;

        public SearchEas(final Context context, long accountId, SearchParams searchParams,
                long destMailboxIds) {
            mContext = context;
            mAccountId = accountId;
            mSearchParams = searchParams;
            mDestMailboxId = destMailboxIds;
        }

        private SearchInfo getSearchInfo() {
            SearchInfo info = sSearchInfo.get(mSearchParams.mFilter);
            if (info != null) {
                if (mSearchParams.mOffset == 0) {
                    info.mCurrentPos = 0;
                    info.mTotalCount = 0;
                }
            } else {
                SearchInfo searchInfo = new SearchInfo();
                sSearchInfo.put(mSearchParams.mFilter, searchInfo);
                info = sSearchInfo.get(mSearchParams.mFilter);
            }
            return info;
        }

        private synchronized void resetDownloadParams() {
            sCurrentDownloadCounter = 0;
            sMaxDownloadNum = mSearchParams.mLimit;
            sEveryRequestNum = mSearchParams.mLimit;
            setFinishDownloadPos(-1);
        }

        private synchronized void saveMailboxType() {
            try {
                Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext,
                        mSearchParams.mMailboxId);
                if (mailbox != null) {
                    sMailboxType = mailbox.mType;
                }
            } catch (Exception e) {
                LogUtils.w(EAS_SEARCH_TAG, "saveMailboxType->ex:" + e.getMessage());
            }
        }

        public int SearchAndDownloadMessages() {
            LogUtils.i(EAS_SEARCH_TAG, "eassearch->SearchAndDownloadMessages->");
            int result = 0;
            Account account = Account.restoreAccountWithId(mContext, mAccountId);
            if (account == null) {
                LogUtils.w(EAS_SEARCH_TAG, "eassearch->SearchAndDownloadMessages" +
                        " ->account is null");
                return result;
            }
            if (mSearchParams == null) {
                LogUtils.w(EAS_SEARCH_TAG, "eassearch->SearchAndDownloadMessages" +
                        " ->mSearchParams is null");
                return result;
            }

            SearchInfo info = getSearchInfo();
            resetDownloadParams();
            // First page of this search: collect local matches and ask the server for the total
            if (info.mCurrentPos == 0) {
                saveMailboxType();
                LogUtils.i(EAS_SEARCH_TAG,
                        "eassearch->SearchAndDownloadMessages->first search: sCurrentDownloadCounter:"
                                + sCurrentDownloadCounter + " ;sMaxDownloadNum:" + sMaxDownloadNum
                                + " ;sEveryRequestNum:" + sEveryRequestNum + " ;sFinishDownloadPos:"
                                + sFinishDownloadPos);
                synchronized (timestampListLock) {
                    sLocalMatchedTimestampList = getLocalMatchedTimestamps(mSearchParams,
                            mAccountId, mContext);
                    LogUtils.i(EAS_SEARCH_TAG,
                            "eassearch->SearchAndDownloadMessages->first search, sLocalMatchedTimestampList:"
                                    + String.valueOf(sLocalMatchedTimestampList));
                }
                String range = constructRange(info.mCurrentPos,sEveryRequestNum);
                int ret = SearchByParam(true, range);
                LogUtils.i(EAS_SEARCH_TAG,
                        "eassearch->SearchAndDownloadMessages->return totalNum:" + ret);
                if (ret > 0) {
                    info.mTotalCount = ret;
                }
                info.mCurrentPos += sEveryRequestNum;
                LogUtils.i(EAS_SEARCH_TAG,
                        "eassearch->SearchAndDownloadMessages->totalNum:" + ret);
            } else {
                LogUtils.i(EAS_SEARCH_TAG,
                        "eassearch->SearchAndDownloadMessages->not first search: mCurrentPos:"
                                + info.mCurrentPos);
            }
            // Stop after more than two requests returned a total of 0, to avoid an endless loop
            int errorNum = 0;
            if (info.mTotalCount > sMaxDownloadNum) {
                while (sCurrentDownloadCounter < sMaxDownloadNum
                        && info.mTotalCount >= info.mCurrentPos + 1) {
                    String range = constructRange(info.mCurrentPos, sEveryRequestNum);
                    LogUtils.i(EAS_SEARCH_TAG, "eassearch->SearchAndDownloadMessages->range:" +
                            range);

                    int totalNum = SearchByParam(false, range);
                    if (sFinishDownloadPos ==  -1) {
                        info.mCurrentPos += sEveryRequestNum;
                    } else {
                        // Advance only past the messages that were actually downloaded
                        info.mCurrentPos += (sFinishDownloadPos + 1);
                    }
                    if (totalNum == 0) {
                        errorNum++;
                    }
                    if (errorNum > 2) {
                        info.mCurrentPos = info.mTotalCount;
                        LogUtils.i(EAS_SEARCH_TAG,
                                "eassearch->SearchAndDownloadMessages->totalNum is alway 0, we won't search anymore");
                        break;
                    }
                }
            }
            return result;
        }

        private String constructRange(int currentPosition,int mFilterNum) {
            int startPos = currentPosition;
            int endPos = startPos + mFilterNum - 1;
            final String range = startPos + "-"+ endPos;
            return range;
        }

        private int SearchByParam (boolean isFirstSearch, String range) {
            LogUtils.i(EAS_SEARCH_TAG, "eassearch->SearchByParam->");
            // now send the request to the server
            EasSearch operation = new EasSearch(mContext, mAccountId, mSearchParams,
                    mDestMailboxId, range,isFirstSearch);
            final int result = operation.performOperation();

            LogUtils.i(EAS_SEARCH_TAG,
                    "eassearch->SearchByParam->EasSearch.performOperation() return :" + result);

            return operation.getTotalResults();
        }

    }

    private static class SearchInfo {
        public int mTotalCount = 0;
        public int mCurrentPos = 0;
    }

    public static int searchMessages(final Context context , long accountId,
            SearchParams searchParams, long destMialboxId) {
        int result = 0;
        try {
            SearchEas searchOp = new SearchEas(context, accountId, searchParams, destMialboxId);
            synchronized (sSearchLock) {
                result = searchOp.SearchAndDownloadMessages();
            }

            // update the aggregation flag ...
            Bundle updateAggregation = new Bundle();
            updateAggregation.putLong("searchMailBoxId", destMialboxId);
            updateAggregation.putLong("sourceMailBoxId", searchParams.mMailboxId);
            context.getContentResolver().call(EmailContent.Message.MESSAGE_CONTENT_URI,
                    "UpdateAggregationIdOnSearchOnServer", null, updateAggregation);

        } catch (Exception ex) {
            LogUtils.w(EAS_SEARCH_TAG,"eassearch->searchMessages ->ex:" + ex.getMessage(),ex);
        }
        return result;
    }

    public static String getMailboxServerId(long mailboxId,Context context) {
        String serverId = "";
        if (mailboxId <= 0) {
            return serverId;
        }
        try {
            Mailbox mailbox = Mailbox.restoreMailboxWithId(context, mailboxId);
            if (mailbox != null) {
                serverId = mailbox.mServerId;
            }
        } catch (Exception ex) {
            LogUtils.w(EAS_SEARCH_TAG,"eassearch->getMailboxServerId ->ex:" + ex.getMessage(),ex);
        }
        return serverId;
    }

    private static List<Long> getLocalMatchedTimestamps(SearchParams searchParams, long accountId,
            Context context) {
        String localSearchSelection = constructLocalSearchSelection(accountId,
                searchParams.mFilter, searchParams.mMailboxId,
                searchParams.mSearchMailboxId, false, 0);
        List<Long> localMatchedTimestamps = getLocalTimestamps(localSearchSelection, context);
        return localMatchedTimestamps;
    }

    private static List<Long> getLocalTimestamps(String localSearchSelection,
            Context mContext) {
        List<Long> localTimestamps = new ArrayList<Long>();
        Cursor localMatcherCursor = null;

        if(mContext == null){
            return localTimestamps;
        }
        try {
            localMatcherCursor = mContext.getContentResolver().query(
                    EmailContent.Message.MESSAGE_CONTENT_URI, TIMESTAMP_PROJECTION,
                    localSearchSelection, null, "timeStamp DESC ");

            if (localMatcherCursor.moveToFirst()) {
                do {
                    long cursorTimestamp = localMatcherCursor.getLong(0);
                    localTimestamps.add(cursorTimestamp);
                } while (localMatcherCursor.moveToNext());
            }

        } catch(Exception ex) {
            LogUtils.w(EAS_SEARCH_TAG,"eassearch->getLocalTimestamps ->ex:" + ex.getMessage(),ex);
        } finally {
            if (localMatcherCursor != null) {
                localMatcherCursor.close();
            }
        }

        return localTimestamps;
    }

    public static boolean isExistInLocalDb(long msgId) {
        return isExistInLocalDb(msgId,sLocalMatchedTimestampList);
    }

    private static boolean isExistInLocalDb(long msgId,List<Long> localMatchedTimestamps) {
        if (localMatchedTimestamps.contains(msgId)) {
           return true;
       }
       return false;
    }

    private static String constructLocalSearchSelection(long accountId, String filter,
            long mailboxId, long searchMailboxId, boolean isNewSearch, int contentType) {
        return "search_message" + '\u0001' + filter + '\u0001' + accountId + '\u0001'
            + mailboxId + '\u0001' + searchMailboxId + '\u0001' + isNewSearch+ '\u0001' + contentType;
    }
}
