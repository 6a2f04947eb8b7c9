// Stand-in for Meizu's recipient editor (com.meizu.commonwidget.RecipientEdit, served by no registry), with only the
// members its callers use: the platform's MultiAutoCompleteTextView with an Rfc822Tokenizer, whose text holds the
// recipients as "name <address>, " entries; a pick from the suggestion list is added by the item click listener.
package com.meizu.commonwidget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecipientEdit extends MultiAutoCompleteTextView {

    public interface OnRecipientAddListener {
        void onRecipientAdd();
    }

    public interface OnRecipientChangeListener {
        void onRecipientChange(RecipientEdit edit);
    }

    public interface OnRecipientTypeListener {
        void onRecipientType(int type);
    }

    public interface OnSingleRecipientListener {
        void onSingleRecipient();
    }

    public OnRecipientAddListener recipientAddListener;
    public OnRecipientChangeListener recipientChangeListener;
    public OnRecipientTypeListener recipientTypeListener;
    public OnSingleRecipientListener singleRecipientListener;
    /** The adapter modes for which the type listener is told when more than one recipient is present. */
    public int recipientType;

    /** The recipients' addresses and each one's name, as the text holds them. */
    final ArrayList<String> addresses = new ArrayList<String>();
    final HashMap<String, String> displayNames = new HashMap<String, String>();
    /** The view that holds the suggestions' adapter: this edit. */
    final AutoCompleteTextView adapterView = this;

    private boolean isFirstLayout = true;

    public RecipientEdit(Context context) {
        this(context, null);
    }

    public RecipientEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new Rfc822Tokenizer());
        addTextChangedListener(new RecipientWatcher());
    }

    private class RecipientWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            addresses.clear();
            displayNames.clear();
            for (Rfc822Token token : getRecipientDataList()) {
                addresses.add(token.getAddress());
                displayNames.put(token.getAddress(), token.getName());
            }
        }
    }

    /** Gives the recipient of the address its newly resolved name in the text. */
    class RecipientUpdateRunnable implements Runnable {
        private final String address;
        private final String displayName;

        RecipientUpdateRunnable(String address, String displayName) {
            this.address = address;
            this.displayName = displayName;
        }

        @Override
        public void run() {
            Editable editable = getText();
            Rfc822Tokenizer tokenizer = new Rfc822Tokenizer();
            int start = 0;
            while (start < editable.length()) {
                int end = tokenizer.findTokenEnd(editable, start);
                Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(editable.subSequence(start, end));
                if (tokens.length > 0 && address.equalsIgnoreCase(tokens[0].getAddress())) {
                    String name = TextUtils.isEmpty(displayName) ? null : displayName;
                    String entry = new Rfc822Token(name, tokens[0].getAddress(), tokens[0].getComment()).toString();
                    int from = start;
                    while (from < end && Character.isWhitespace(editable.charAt(from))) {
                        from++;
                    }
                    editable.replace(from, end, entry);
                    return;
                }
                start = end + 1;
            }
        }
    }

    @Override
    public RecipientBaseAdapter getAdapter() {
        return (RecipientBaseAdapter) super.getAdapter();
    }

    /** The picked row's text is not put in (its filter converts it to none): the typed part is taken away. */
    @Override
    protected void replaceText(CharSequence text) {
        Editable editable = getText();
        int end = getSelectionEnd();
        int start = new Rfc822Tokenizer().findTokenStart(editable, end);
        editable.delete(start, end);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        isFirstLayout = false;
    }

    public boolean getmIsFirstLayout() {
        return isFirstLayout;
    }

    public void refreshLayout(boolean focused) {
        requestLayout();
    }

    /** The recipients in the text, each with an address. */
    public List<Rfc822Token> getRecipientDataList() {
        List<Rfc822Token> recipients = new ArrayList<Rfc822Token>();
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(getText())) {
            if (!TextUtils.isEmpty(token.getAddress())) {
                recipients.add(token);
            }
        }
        return recipients;
    }

    public int getRecipientCount() {
        return getRecipientDataList().size();
    }

    /** Adds the address with its name unless it is empty or already there; tells no listener. */
    public boolean addRecipient(String address, String displayName) {
        return addRecipient(address, displayName, null);
    }

    private boolean addRecipient(String address, String displayName, String comment) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        for (Rfc822Token token : getRecipientDataList()) {
            if (address.equalsIgnoreCase(token.getAddress())) {
                return false;
            }
        }
        Editable editable = getText();
        int end = editable.length();
        while (end > 0 && Character.isWhitespace(editable.charAt(end - 1))) {
            end--;
        }
        String separator = end > 0 && editable.charAt(end - 1) != ',' ? ", " : "";
        editable.replace(end, editable.length(),
                separator + new Rfc822Token(TextUtils.isEmpty(displayName) ? null : displayName, address, comment) + ", ");
        setSelection(editable.length());
        return true;
    }

    public void appendRecipient(String address, String displayName) {
        if (addRecipient(address, displayName)) {
            notifyRecipientAdded();
        }
    }

    /** Entries "address;name", or "address;name;(label)" where the label tells apart two of the same name. */
    public void appendRecipients(ArrayList<String> entries) {
        boolean added = false;
        for (String entry : entries) {
            String[] parts = entry.split(";");
            String label = parts.length > 2 ? parts[2].replaceAll("^\\(|\\)$", "") : null;
            added |= addRecipient(parts[0], parts.length > 1 ? parts[1] : null, label);
        }
        if (added) {
            notifyRecipientAdded();
        }
    }

    /** A picked name without an address goes in as typed text. */
    public void appendText(String text) {
        if (!TextUtils.isEmpty(text)) {
            int at = getSelectionEnd();
            getText().insert(at < 0 ? getText().length() : at, text);
        }
    }

    private void notifyRecipientAdded() {
        if (recipientAddListener != null) {
            recipientAddListener.onRecipientAdd();
        }
        if (recipientChangeListener != null) {
            recipientChangeListener.onRecipientChange(this);
        }
    }
}
