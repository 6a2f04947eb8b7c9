package com.huawei.mail.chips;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;

import com.android.emailcommon.mail.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * A recipients field: typed addresses, separated by commas or semicolons, are committed as entries. The text is the
 * committed entries, then, after the last separator, the text still being typed (from {@link #getUncommitPostion()}). Typing a separator, choosing a drop-down suggestion or pasting commits; each
 * committed entry is handed to the {@link Callback}, then {@link #createChips} shows the committed entries in place
 * of their text (here as their addresses; subclasses draw chips). Deleting right after a chip removes it whole
 * where a subclass has chips ({@link #deleteChips(boolean)}).
 */
public class ChipsEditText extends MultiAutoCompleteTextView {

    /** The owner of the field: it takes the committed entries and lays the field out. */
    public interface Callback {
        /** An entry is committed; the text the owner keeps of it ("" none), null when nothing is committed. */
        String commitOneEntry(RecipientEntry entry);

        /** How many entries the owner holds. */
        int getAddressQuantity();

        /** The committed entries changed. */
        void doUpdateUi();

        /** The width of the label in front of the field, which the first line of chips leaves free. */
        int getLabelWidth();
    }

    protected final Tokenizer mTokenizer = new Rfc822Tokenizer();

    protected Callback mCallback;

    /** Set while entries are being committed in the background; typing commits nothing meanwhile. */
    protected boolean mIsLoadingChips;

    /** The most addresses the field takes (no limit here). */
    protected int mEmailContainerCount = Integer.MAX_VALUE;

    /** The longest text the field takes (no limit here). */
    protected int mEmailContainerLength = Integer.MAX_VALUE;

    /** Commits the typed text when a separator is typed at its end. */
    protected final TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            if (!mIsLoadingChips && length > 0 && isSeparator(s.charAt(length - 1)) && needCommitChips()) {
                commitDefault();
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener;

    public ChipsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(mTokenizer);
        addTextChangedListener(mWatcher);
        super.setOnItemClickListener((parent, view, position, id) -> {
            submitItemAtPosition(position);
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** The listener is told of a chosen suggestion after the field has committed it. */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /** A chosen suggestion is committed by {@link #submitItemAtPosition}, not written as text. */
    @Override
    protected void replaceText(CharSequence text) {
    }

    private static boolean isSeparator(char c) {
        return c == ',' || c == ';';
    }

    /** Where the text still being typed starts: after the last separator and the spaces that follow it. */
    protected int getUncommitPostion() {
        Editable text = getText();
        int start = 0;
        int end = text.length();
        while (end > 0 && isSeparator(text.charAt(end - 1))) {
            end--;
        }
        for (int i = end - 1; i >= 0; i--) {
            if (isSeparator(text.charAt(i))) {
                start = i + 1;
                break;
            }
        }
        while (start < text.length() && text.charAt(start) == ' ') {
            start++;
        }
        return start;
    }

    /** Whether the field holds typed text not committed yet. */
    public boolean needCommitChips() {
        return !mIsLoadingChips && getUncommitPostion() < length()
                && !TextUtils.isEmpty(getText().subSequence(getUncommitPostion(), length()).toString().trim());
    }

    /** Whether the offset lies in the committed part of the text. */
    protected boolean isBetweenChips(int offset) {
        return offset < getUncommitPostion();
    }

    /**
     * The entry of one typed address ("Name &lt;address&gt;" or the address, a trailing separator left out): valid
     * when it has the form of an email address; null for blank text.
     */
    protected RecipientEntry createTokenizedEntry(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        while (!trimmed.isEmpty() && isSeparator(trimmed.charAt(trimmed.length() - 1))) {
            trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
        }
        if (trimmed.isEmpty()) {
            return null;
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(trimmed);
        String destination = tokens.length > 0 && !TextUtils.isEmpty(tokens[0].getAddress())
                ? tokens[0].getAddress() : trimmed;
        String name = tokens.length > 0 ? tokens[0].getName() : null;
        return new RecipientEntry(name, destination, -1, false, false, null, Address.isValidAddress(destination));
    }

    /** Commits the typed text: each of its separated addresses is handed to the callback, then shown committed. */
    public void commitDefault() {
        int start = getUncommitPostion();
        String typed = getText().subSequence(start, length()).toString();
        List<RecipientEntry> entries = new ArrayList<>();
        for (String segment : typed.replace(';', ',').split(",")) {
            RecipientEntry entry = createTokenizedEntry(segment);
            if (entry != null) {
                if (mCallback != null) {
                    mCallback.commitOneEntry(entry);
                }
                entries.add(entry);
            }
        }
        removeTextChangedListener(mWatcher);
        createChips(start, entries.toArray(new RecipientEntry[0]));
        addTextChangedListener(mWatcher);
        if (mCallback != null) {
            mCallback.doUpdateUi();
        }
    }

    /**
     * Shows the committed entries in place of the text from additionStart: here as their addresses, separated by
     * commas, with no separator after the last (a single-address field keeps just the address).
     */
    protected void createChips(int additionStart, RecipientEntry[] entries) {
        StringBuilder committed = new StringBuilder();
        for (RecipientEntry entry : entries) {
            if (committed.length() > 0) {
                committed.append(", ");
            }
            committed.append(entry.getDestination());
        }
        getText().replace(additionStart, length(), committed);
        setSelection(length());
    }

    /** Removes the chip right before the caret; false where there is none (the text is deleted as typed). */
    public boolean deleteChips() {
        return deleteChips(false);
    }

    /** As {@link #deleteChips()}, deleteBySystem telling a deletion by the input method; no chips here. */
    public boolean deleteChips(boolean deleteBySystem) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && getSelectionStart() == getSelectionEnd() && deleteChips()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            return null;
        }
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (beforeLength == 1 && afterLength == 0 && getSelectionStart() == getSelectionEnd()
                        && deleteChips(true)) {
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    /** Rebuilds the chips from the entries the owner holds (after a configuration change); none here. */
    public void initChips() {
    }

    /** Appends the addresses (or replaces the field's text with them) and commits them. */
    public void addAddressesAndCommitChips(Address[] addresses, boolean appendMode) {
        if (!appendMode) {
            setText("");
        }
        String[] texts = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            texts[i] = addresses[i].toDisplayString();
        }
        batchAppend(texts, false);
    }

    /** The drop-down suggestion at the position was chosen. */
    protected void submitItemAtPosition(int position) {
        commitVipOneEntry(position);
    }

    /** Commits the suggestion at the position in place of the typed text. */
    protected void commitVipOneEntry(int position) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof BaseRecipientAdapter)) {
            return;
        }
        List<RecipientEntry> entries = ((BaseRecipientAdapter) adapter).getEntries();
        if (position < 0 || position >= entries.size()) {
            return;
        }
        RecipientEntry entry = entries.get(position);
        int start = getUncommitPostion();
        if (mCallback != null) {
            mCallback.commitOneEntry(entry);
        }
        removeTextChangedListener(mWatcher);
        createChips(start, new RecipientEntry[] {entry});
        addTextChangedListener(mWatcher);
        if (mCallback != null) {
            mCallback.doUpdateUi();
        }
    }

    /** Appends the addresses after the text and commits them with it (showToast: the owner's notice of bad ones). */
    public void batchAppend(String[] addresses, boolean showToast) {
        if (addresses.length == 0) {
            return;
        }
        int start = getUncommitPostion();
        String typed = getText().subSequence(start, length()).toString().trim();
        String appended = TextUtils.join(", ", addresses);
        getText().replace(start, length(), typed.isEmpty() ? appended : typed + ", " + appended);
        commitDefault();
    }

    public void batchAppend(String[] addresses, boolean showToast, boolean isNewMessage) {
        batchAppend(addresses, showToast);
    }

    /** Appends the text as typed and commits it. */
    public void appendAndCommit(String text) {
        if (!TextUtils.isEmpty(text)) {
            batchAppend(new String[] {text}, true);
        }
    }

    /** Clears the field before pasted addresses go in. */
    protected void clearText() {
        setText("");
    }

    /** Pasted addresses are committed. */
    protected void pasteAddresses(Address[] addresses) {
        addAddressesAndCommitChips(addresses, true);
    }

    /** A paste of addresses goes through {@link #pasteAddresses}; other text is pasted as it is. */
    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence pasted = clip.getItemAt(0).coerceToText(getContext());
                Address[] addresses = Address.parse(pasted == null ? null : pasted.toString());
                if (addresses.length > 0) {
                    clearText();
                    pasteAddresses(addresses);
                    return true;
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
