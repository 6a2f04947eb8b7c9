/*
 * Reports Exchange failures as monitoring events through MonitorReporter's sendEventToNewRadar,
 * using a pipe-separated reason built from the operation's account, class name, message and
 * exception. A shared concurrent map links each Parser to the EasOperation driving it. Callers
 * register with addParserHandlerMapping and remove with deleteParserMapping, and reporting does a
 * reverse lookup in that map to find an operation's parser. Event 907009005 is redirected to a
 * more specific id chosen by operation type, mailbox type or parser type before it is sent.
 */
package com.huawei.exchange.monitor;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.adapter.CalendarSyncParser;
import com.android.exchange.adapter.ContactsSyncParser;
import com.android.exchange.adapter.Parser;
import com.android.exchange.eas.EasLoadAttachment;
import com.android.exchange.eas.EasOperation;
import com.android.exchange.eas.EasSyncBase;
import com.huawei.emailcommon.monitor.MonitorReporter;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public class EasMonitorReporter extends MonitorReporter {

    /**
     * Shared across threads. An entry stays until deleteParserMapping is called for its parser.
     */
    private static ConcurrentHashMap<Parser, EasOperation> mParserAndOperationMap
            = new ConcurrentHashMap<Parser, EasOperation>();

    public static void addParserHandlerMapping(final Parser parser, EasOperation syncHandler) {
        mParserAndOperationMap.put(parser, syncHandler);
    }

    public static void deleteParserMapping(final Parser parser) {
        // Guarded because ConcurrentHashMap throws on a null key.
        if (parser != null) {
            mParserAndOperationMap.remove(parser);
        }
    }

    public static EasOperation getEasOperation(final Parser parser) {
        return mParserAndOperationMap.get(parser);
    }

    public static void reportWithMessage(int eventId, final EasOperation easOperation,
        final String message) {
        reportWithMsgAndException(eventId, easOperation, message, null);
    }

    public static void reportWithException(int eventId, final EasOperation easOperation,
        final Exception e) {
        reportWithMsgAndException(eventId, easOperation, null, e);
    }

    public static void reportWithMsgAndException(int eventId, final EasOperation easOperation,
        final String message, final Exception e) {
        // Built before the null check so every branch sends the same reason; with no operation it
        // starts with "EasOperation null".
        String reason = composeReason(easOperation, message, e);
        if (easOperation == null) {
            LogUtils.w("MonitorReporter",
                "reportWithMsgAndException->Null easOperation!");
            sendEventToNewRadar(eventId, reason);
            return;
        }
        // Found by scanning the map's values, so it is null when no parser is registered for this
        // operation.
        Parser parser = getParser(easOperation);
        // For this event, report under a more specific event id depending on the operation
        if (eventId == 907009005) {
            if (easOperation instanceof EasSyncBase) {
                // Reads mMailbox reflectively through HwUtils.getField; if it comes back null,
                // only a log line is written and no event is sent.
                Mailbox mailbox = (Mailbox) HwUtils.getField(easOperation, EasSyncBase.class, "mMailbox");
                if (mailbox != null) {
                    int newEventId = getEventIdByMailboxType(mailbox.mType);
                    sendEventToNewRadar(newEventId, reason);
                } else {
                    LogUtils.i("MonitorReporter",
                        "reportWithMsgAndException->Get mailbox null");
                }
            } else if (easOperation instanceof EasLoadAttachment) {
                sendEventToNewRadar(907009006, reason);
            } else if (parser != null && parser instanceof ContactsSyncParser) {
                sendEventToNewRadar(907009007, reason);
            } else if (parser != null && parser instanceof CalendarSyncParser) {
                sendEventToNewRadar(907009008, reason);
            } else {
                sendEventToNewRadar(eventId, reason);
            }
        } else {
            sendEventToNewRadar(eventId, reason);
        }
    }

    private static Parser getParser(@Nonnull EasOperation easOperation) {
        // Compares by identity, so only the exact registered instance matches. If several parsers
        // point to the same operation, the first one the iteration reaches is returned.
        for (Map.Entry<Parser, EasOperation> entry : mParserAndOperationMap.entrySet()) {
            if (entry.getValue() == easOperation) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static String composeReason(final EasOperation easOperation, final String message,
        final Exception e) {
        // The layout is address|OperationClass|message, with the literal "null" when no message is
        // given, then |exception reason only when an exception is passed.
        StringBuffer sb = new StringBuffer();
        if (easOperation != null) {
            sb.append(HwUtils.convertAddress(easOperation.getAccount().getEmailAddress()));
            sb.append("|");
            sb.append(easOperation.getClass().getSimpleName());
        } else {
            sb.append("EasOperation null");
        }
        if (message != null) {
            sb.append("|");
            sb.append(message);
        } else {
            sb.append("|");
            sb.append("null");
        }
        if (e != null) {
            sb.append("|");
            sb.append(exceptionToReson(e));
        }
        return sb.toString();
    }

    public static void reportAttachError(int eventId, EasOperation easOperation,
        EmailContent.Attachment attachment, String message, Exception exception) {
        String attachmentReport = null;
        if (attachment != null) {
            attachmentReport = getAttachmentInfo(attachment);
        }
        // With no attachment, or when getAttachmentInfo returns null, the message goes out
        // unchanged; otherwise the attachment details are appended after a pipe.
        if (attachmentReport == null) {
            reportWithMsgAndException(eventId, easOperation, message, exception);
        } else {
            reportWithMsgAndException(eventId, easOperation, message + "|" + attachmentReport, exception);
        }
    }

    /**
     * Mailbox types 66 and 82 give 907009007 and type 65 gives 907009008. Every other type falls
     * back to 907009005, the id that triggered the lookup.
     */
    public static int getEventIdByMailboxType(final int mailboxType) {
        LogUtils.i("MonitorReporter", "getEventIdByMailboxType->%d", mailboxType);
        switch (mailboxType) {
            case 66:
            case 82:
                return 907009007;
            case 65:
                return 907009008;
            default:
                return 907009005;
        }
    }
}
