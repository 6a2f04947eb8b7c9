package com.velberia.exchange.service;

/**
 * The WPS Exchange outbox sync's types that the Microsoft 365 outbox (GraphOutboxSync) names.
 * Written from that caller: only the smart send's information, which the Graph send takes and hands
 * as null (it sends every message whole).
 */
public class EasOutboxSyncHandler {

    /** What a smart reply or forward of a message refers to: its original message. */
    public static class SmartSendInfo {
        public final long mOriginalMessageId;

        public SmartSendInfo(long originalMessageId) {
            mOriginalMessageId = originalMessageId;
        }
    }
}
