/*
 * Holds one row of a search result list, filled from a message cursor or set by hand, plus a
 * selection flag. The cursor constructor reads fixed column positions and displayName by name,
 * flattens the snippet, formats the receive time relative to now and keeps the raw time. equals
 * and hashCode leave out selected, so rows that differ only in selection are equal.
 */
package com.norvavio.multiwindow.bean;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.common.base.Objects;
import com.velberia.email.EmailApplication;
import com.velberia.mail.chat.QuoteParserUtils;

public class SearchBaseModel {
    public int type;
    public int mailboxKey;
    public int messageKey;
    public String displayName;
    public String subject;
    public String snippet;
    public String receiveDate;
    public boolean readState;
    public boolean haveAttachmentState;
    public boolean encryptState;
    public boolean processState;
    public int started;
    /**
     * Holds the raw value of column 5, kept alongside the formatted receiveDate.
     */
    private long mServerTime;
    public String accountID;
    public boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public SearchBaseModel() {
        selected = false;
    }

    public SearchBaseModel(int type) {
        selected = false;
        this.type = type;
    }

    public SearchBaseModel(Cursor cursor) {
        selected = false;
        Context context = EmailApplication.getInstance().getApplicationContext();
        // Rows built from a cursor always get type 2; the other constructors leave type at 0 or
        // set it to the given value.
        type = 2;
        // Columns are read by position, so the projection must hold message id at 0, subject at 3,
        // snippet at 4, time at 5, attachment at 6, read at 7, started at 9, account name at 11
        // and mailbox id at 13.
        mailboxKey = cursor.getInt(13);
        messageKey = cursor.getInt(0);
        displayName = cursor.getString(cursor.getColumnIndex("displayName"));
        subject = cursor.getString(3);
        snippet = cursor.getString(4);
        if (!TextUtils.isEmpty(snippet)) {
            // Newlines become spaces, and the picture marker text from QuoteParserUtils is then
            // replaced by its display string.
            snippet = snippet.replace("\n", " ");
            snippet = snippet.replace(QuoteParserUtils.getPictureInSnippet(context),
                    QuoteParserUtils.getPictureString(context));
        }
        receiveDate = String.valueOf(DateUtils.getRelativeTimeSpanString(context, cursor.getLong(5)));
        // Only the value 1 counts as true; 0, 2 or any other value reads as false.
        readState = cursor.getInt(7) == 1 ? true : false;
        haveAttachmentState = cursor.getInt(6) == 1 ? true : false;
        String tempAccountName = cursor.getString(11);
        // The account id is the last slash-separated segment, so a/b/12 gives 12 and a value with
        // no slash is kept whole; the column must not be null.
        String[] accountNames = tempAccountName.split("/");
        accountID = accountNames[accountNames.length - 1];
        started = cursor.getInt(9);
        mServerTime = cursor.getLong(5);
    }

    public long getmServerTime() {
        return mServerTime;
    }

    public void setmServerTime(long mServerTime) {
        this.mServerTime = mServerTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because this uses getClass rather than instanceof, a subclass instance never equals a
        // plain SearchBaseModel.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SearchBaseModel that = (SearchBaseModel)o;
        // Strings are compared null-safely, and selected is left out, so toggling selection
        // changes neither equality nor the hash.
        return !(
                type != that.type
                        || mailboxKey != that.mailboxKey
                        || messageKey != that.messageKey
                        || readState != that.readState
                        || haveAttachmentState != that.haveAttachmentState
                        || encryptState != that.encryptState
                        || processState != that.processState
                        || started != that.started
                        || mServerTime != that.mServerTime
                        || !Objects.equal(displayName, that.displayName)
                        || !Objects.equal(subject, that.subject)
                        || !Objects.equal(snippet, that.snippet)
                        || !Objects.equal(receiveDate, that.receiveDate)
                        || !Objects.equal(accountID, that.accountID)
        );
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                type,
                mailboxKey,
                messageKey,
                readState,
                haveAttachmentState,
                encryptState,
                processState,
                displayName,
                subject,
                snippet,
                receiveDate,
                started,
                accountID,
                mServerTime
        );
    }
}
