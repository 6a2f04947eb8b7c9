package com.huawei.mail.chips;

/**
 * The carrier hook of the recipient drop-down: what the compose screen's searching progress is
 * told of a contacts search ({@link BaseRecipientAdapter#registerSearchingObserver}).
 */
public class HwCustBaseRecipientAdapter {

    public interface SearchingObserver {
        void onSearchStart();

        void onSearchFinish();
    }
}
