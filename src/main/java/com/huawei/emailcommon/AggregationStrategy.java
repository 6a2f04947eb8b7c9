package com.huawei.emailcommon;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Message;
import com.huawei.emailcommon.utility.AggregationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Works out the aggregation (conversation) id of messages, from their references,
 * message id or subject, looked up in the database and in cached messages.
 */
public class AggregationStrategy {
    // Maps an aggregation subject to the aggregation id first generated for it.
    private static Map<String, String> mAggregationIdCache = new HashMap<String, String>();

    //----------------------------------------Clear Cache Start------------------------------------
    /**
     * Clears the cached aggregation ids.
     */
    public static void clearAggregationIdCache() {
        // The map is static, so ids cached by getAggregationIdByCacheMap persist across calls
        // until this runs.
        if (mAggregationIdCache != null && mAggregationIdCache.size() > 0) {
            mAggregationIdCache.clear();
        }
    }
    //---------------------------------------Clear Cache End-----------------------------------------

    //----------------------------------------Aggregation Info Start----------------------------

    /**
     * Gets the aggregation id of a stored message of the account with the same aggregation subject.
     * @param context context
     * @param msgSubject message subject
     * @param accountKey account key
     */
    private static String getAggregationIdBySubject(Context context, 
            String msgSubject, String accountKey) {
        // An empty aggregation subject or account key returns null, so callers fall through to
        // their next source of an id.
        String aggregationSubject = AggregationHelper.getAggregationSubject(msgSubject);
        if (TextUtils.isEmpty(aggregationSubject) || TextUtils.isEmpty(accountKey)) {
            LogUtils.w("AggregationStrategy", 
                    "getAggregationIdBySubject->subject or accountKey is empty");
            return null;
        }
        String[] params = { aggregationSubject };
        String selectionEx = "accountKey = " + accountKey + " AND subtitleSubject =?";
        return EmailContent.Message.queryAggregationId(context, selectionEx, params);
    }

    /**
     * Gets the aggregation id by the root of the references, or by the message id
     * when there are no references.
     * @param context context
     * @param references references header
     * @param msgId message id
     * @param accountKey account key
     */
    private static String getAggregationIdByMsgId(Context context, 
            String references, String msgId, String accountKey) {
        if (TextUtils.isEmpty(accountKey)) {
            LogUtils.e("AggregationStrategy", "getAggregationIdByMsgId->accountKey is null");
            return null;
        }
        String root = null;
        // The root is taken from the references header when there is one; otherwise the message's
        // own id is the root.
        if (TextUtils.isEmpty(references)) {
            if (!TextUtils.isEmpty(msgId)) {
                root = msgId;
            }
        } else {
            root = AggregationHelper.getRootFromReferences(references);
        }
        if (TextUtils.isEmpty(root)) {
            LogUtils.w("AggregationStrategy", "getAggregationIdByMsgId->root is null");
            return null;
        }
        // This matches the root message itself, or any message whose stored references begin with
        // the root. For example, root "<a@x>" is matched with LIKE "<a@x>%".
        String selectionEx = "accountKey=? AND (messageId = ? OR referencesIds LIKE ?)";
        String[] params = { accountKey, root, root + "%" };
        return EmailContent.Message.queryAggregationId(context, selectionEx, params);
    }

    /**
     * Sets the aggregation id of each of the cached messages.
     * @param context context
     * @param cachedMsgs cached message list
     */
    public static void updateAggregationId(Context context, ArrayList<Message> cachedMsgs) {
        // A null context or an empty list leaves every message unchanged.
        if (context == null || cachedMsgs == null || cachedMsgs.size() == 0) {
            LogUtils.w("AggregationStrategy", "updateAggregationId->"
                    + "context or cachedMsgs or cache size is empty");
            return;
        }
        int size = cachedMsgs.size();
        Message curMsg;
        long accountId;
        // Messages are resolved in list order. The cached lookups skip entries that have no
        // aggregation id yet, so a message can only pick up an id from one resolved before it.
        for (int i = 0; i < size; i++) {
            curMsg = cachedMsgs.get(i);
            accountId = curMsg.mAccountKey;
            updateAggregationId(context, curMsg, cachedMsgs, accountId);
        }
    }

    //based on cache messages , update aggregation id for current msg
    private static void updateAggregationId(Context context, Message msg, 
            ArrayList<Message> cachedMsgs, long accountKey) {
        if (msg == null) {
            LogUtils.w("AggregationStrategy", "updateAggregationId->msg is null");
            return;
        }
        // Without a message id there is nothing to match on, and no own id to fall back to, so a
        // fresh random id is used.
        if (TextUtils.isEmpty(msg.mMessageId)) {
            LogUtils.w("AggregationStrategy", 
                    "getAggregationId->msg.mMessageId is null and generate random AggregationId");
            msg.mAggregationId = generateAggregationIdRandomly();
            return;
        }
        // Get AggregationId from Reference header or msg id
        String aggregationId = getAggregationIdFromReferences(context, msg.mReferences, 
                msg.mMessageId, accountKey);
        if (!TextUtils.isEmpty(aggregationId)) {
            LogUtils.d("AggregationStrategy", "updateAggregationId->from reference");
            msg.mAggregationId = aggregationId;
        } else {
            // Get AggregationId from the references of the cached messages
            getAggregationIdFromcacheMessagesByReference(msg, cachedMsgs);
            if (!TextUtils.isEmpty(msg.mAggregationId)) {
                LogUtils.d("AggregationStrategy", 
                        "updateAggregationId->from cacheMessages Reference");
                return;
            }
            // Get AggregationId from Subtitle  
            String aggregationSubject = AggregationHelper.getAggregationSubject(msg.mSubject);
            // With an empty aggregation subject, subject matching is skipped, so messages without
            // a subject are not grouped by subject.
            if (TextUtils.isEmpty(aggregationSubject)) {
                LogUtils.w("AggregationStrategy", 
                        "updateAggregationId->aggregation subject is empty");
                msg.mAggregationId = msg.mMessageId;
                return;
            }
            aggregationId = getAggregationIdBySubject(context, aggregationSubject, 
                    Long.toString(accountKey));
            if (!TextUtils.isEmpty(aggregationId)) {
                msg.mAggregationId = aggregationId;
                LogUtils.d("AggregationStrategy", "updateAggregationId->from subject");
                return;
            }

            // Get AggregationId from the subjects of the cached messages
            getAggregationIdFromcacheMessagesBySubject(msg, cachedMsgs);
            if (!TextUtils.isEmpty(msg.mAggregationId) ) {
                LogUtils.d("AggregationStrategy", 
                        "updateAggregationId->from cacheMessages subject");
                return;
            }
            // Get AggregationId from msg.mMessageId 
            msg.mAggregationId = msg.mMessageId;
            LogUtils.d("AggregationStrategy", "updateAggregationId->use own message id:");
        }
    }

    /**
     * get the aggregationId for some mimemessage.
     * @param context context
     * @param mimeMessage mimeMessage
     * @param accountKey accountKey
     * @param needToStoreCache whether to use and fill the aggregation id cache
     */
    public static String getAggregationId(Context context, MimeMessage mimeMessage, 
            long accountKey, boolean needToStoreCache) throws MessagingException {
        if (context == null || mimeMessage == null) {
            LogUtils.w("AggregationStrategy", 
                    "getAggregationId->context or mimeMessage is null");
            return null;
        }
        // This is the same rule as for cached messages: with no message id, a random id is used
        // and no lookups are made.
        if (TextUtils.isEmpty(mimeMessage.getMessageId())) {
            LogUtils.w("AggregationStrategy", 
                    "getAggregationId->mimeMessage.messageId is null and generate random "
                    + "aggregationId");
            return generateAggregationIdRandomly();
        }

        //get aggregationId from reference header and msg id
        String aggregationId = getAggregationIdFromReferences(context, mimeMessage.
                getReferences(), mimeMessage.getMessageId(), accountKey);
        if (!TextUtils.isEmpty(aggregationId)) {
            LogUtils.d("AggregationStrategy", "getAggregationId->from reference");
            return aggregationId;
        }

        //get aggregationId from subtitle
        String aggregationSubject = AggregationHelper.getAggregationSubject(mimeMessage.getSubject());
        // The subject lookup runs even when the subject reduces to empty; in that case
        // getAggregationIdBySubject returns null.
        String accountKeyStr = Long.toString(accountKey);
        aggregationId = getAggregationIdBySubject(context, aggregationSubject, accountKeyStr);
        if (!TextUtils.isEmpty(aggregationId)) {
            LogUtils.d("AggregationStrategy", "getAggregationId->from Subject");
            return aggregationId;
        } else {
            // With the cache, later messages with the same subject share the message id of the
            // first one seen. Without it, the message uses its own id.
            return needToStoreCache && !TextUtils.isEmpty(aggregationSubject) ?
                    getAggregationIdByCacheMap(aggregationSubject, mimeMessage)
                    : mimeMessage.getMessageId();
        }
    }

    /**
     * The first message id stored for a subject stays until clearAggregationIdCache; later calls
     * never replace it.
     */
    private static String getAggregationIdByCacheMap(String aggregationSubject, 
            MimeMessage mimeMessage) throws MessagingException {
        if (!mAggregationIdCache.containsKey(aggregationSubject)) {
            mAggregationIdCache.put(aggregationSubject, mimeMessage.getMessageId());
        }
        return mAggregationIdCache.get(aggregationSubject);
    }

    // get aggregationId from the database by the references or the message id
    private static String getAggregationIdFromReferences(Context context, String references,
            String msgId, long accountKey) {
        String aggregationId = null;
        if (context == null) {
            LogUtils.e("AggregationStrategy", "getAggregationIdFromReferences->context is null");
            return aggregationId;
        }
        String accountKeyStr = Long.toString(accountKey);
        aggregationId = getAggregationIdByMsgId(context, references, msgId, accountKeyStr);
        // An empty result is normalized to null.
        return !TextUtils.isEmpty(aggregationId) ? aggregationId : null;
    }

    /**
     * The reply's references are the source's references followed by its message id, space
     * separated. For example, "<a> <b>" and "<c>" give "<a> <b> <c>", and no references gives just
     * "<c>".
     */
    public static String generateReferencesFromMsg(Message replySourceMsg) {
        if (replySourceMsg == null) {
            return null;
        }
        return !TextUtils.isEmpty(replySourceMsg.mReferences) ? replySourceMsg.mReferences + " "
                + replySourceMsg.mMessageId : replySourceMsg.mMessageId;
    }

    public static String generateAggregationIdRandomly() {
        return com.android.emailcommon.utility.Utility.generateMessageId();
    }

    /**
     * Sets the references of the current message from the reply source
     * and updates its aggregation id.
     * @param context context
     * @param currentMsg currentMsg
     * @param replySourceMsg replySourceMsg
     */
    public static void setAggregationInfo(Context context, Message currentMsg, 
            Message replySourceMsg) {
        // Existing references on the current message are kept when the source yields none.
        String references  = AggregationStrategy.generateReferencesFromMsg(replySourceMsg);
        if(currentMsg != null && !TextUtils.isEmpty(references)) {
            currentMsg.mReferences = references;
        }
        if (null != currentMsg) {
            // No cache list is passed, so only database lookups and the message's own id can
            // supply the aggregation id.
            updateAggregationId(context, currentMsg, null, currentMsg.mAccountKey);
        }
    }

    // get aggregationId from list by reference strings.
    private static void getAggregationIdFromcacheMessagesByReference(Message currentMessage, 
            ArrayList<Message> cacheMessages) {
        if (cacheMessages == null || cacheMessages.size() == 0) {
            return;
        }
        // A message that already has an aggregation id keeps it.
        if (!TextUtils.isEmpty(currentMessage.mAggregationId)) {
            return;
        }
        String currentMessageRoot =
                AggregationHelper.getRootFromReferences(currentMessage.mReferences);
        if (TextUtils.isEmpty(currentMessageRoot)) {
            return;
        }
        int size = cacheMessages.size();
        Message cacheMessage;
        for (int i = 0; i < size; i++) {
            cacheMessage = cacheMessages.get(i);
            // Skips cached messages that have no id yet, and the current message itself,
            // identified by equal message id.
            if (TextUtils.isEmpty(cacheMessage.mAggregationId) 
                    || TextUtils.equals(currentMessage.mMessageId, cacheMessage.mMessageId)) {
                continue;
            }
            // A cached message without references matches only if it is the root message itself.
            if(TextUtils.isEmpty(cacheMessage.mReferences)) {
                if (TextUtils.equals(cacheMessage.mMessageId, currentMessageRoot)) {
                    currentMessage.mAggregationId = cacheMessage.mAggregationId;
                    return;
                }
            } else if (cacheMessage.mReferences.startsWith(currentMessageRoot)){
                currentMessage.mAggregationId = cacheMessage.mAggregationId;
                return;
            } 
        }
    }

    // take the aggregationId of a cached message (having an aggregationId)
    // with the same aggregation subject as the current message.
    private static void getAggregationIdFromcacheMessagesBySubject(Message currentMessage, 
            ArrayList<Message> cacheMessages) {
        if (currentMessage == null || cacheMessages == null) {
            return;
        }
        String currentAggregationSubject = 
                AggregationHelper.getAggregationSubject(currentMessage.mSubject);
        if (TextUtils.isEmpty(currentAggregationSubject)) {
            return;
        }
        // A message that already has an aggregation id keeps it.
        if (!TextUtils.isEmpty(currentMessage.mAggregationId) ) {
            return;
        }
        int size = cacheMessages.size();
        Message cacheMessage;
        String cacheMessageAggrSubject;
        for (int i = 0; i < size; i++) {
            cacheMessage = cacheMessages.get(i);
            if (TextUtils.isEmpty(cacheMessage.mAggregationId) 
                    || TextUtils.equals(currentMessage.mMessageId, cacheMessage.mMessageId)) {
                continue;
            }
            cacheMessageAggrSubject = 
                    AggregationHelper.getAggregationSubject(cacheMessage.mSubject);
            // The first cached message in list order with an equal aggregation subject supplies
            // the id.
            if (TextUtils.equals(currentAggregationSubject, cacheMessageAggrSubject)) {
                currentMessage.mAggregationId = cacheMessage.mAggregationId;
                return;
            }
        }
    }    
    //----------------------------------------Aggregation Info End----------------------------
}
