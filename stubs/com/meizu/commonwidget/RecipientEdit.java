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
import android.content.ClipData;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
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
            ArrayList<String> before = new ArrayList<String>(addresses);
            addresses.clear();
            displayNames.clear();
            for (Rfc822Token token : getRecipientDataList()) {
                addresses.add(token.getAddress());
                displayNames.put(token.getAddress(), token.getName());
            }
            if (!before.equals(addresses)) {
                if (recipientChangedListener != null) {
                    recipientChangedListener.a();
                }
                if (recipientSimpleChangedListener != null) {
                    recipientSimpleChangedListener.a(RecipientEdit.this);
                }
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

    // The Meizu compose screen's members (their names are the vendor library's own, as the screen calls them).

    /** Told when the recipients change. */
    public interface OnRecipientChangedListener {
        void a();
    }

    /** Told, with the edit, when the recipients change. */
    public interface OnRecipientSimpleChangedListener {
        void a(RecipientEdit edit);
    }

    /** Told when the suggestions' drop-down shows (true) or goes (false). */
    public interface OnDropDownListener {
        void a(View parent, boolean show);
    }

    /** Told when a drag of this edit's recipients starts (a) and ends (b). */
    public interface RecipientDragWatcher {
        void a(View v);

        void b(View v);
    }

    private OnRecipientChangedListener recipientChangedListener;
    private OnRecipientSimpleChangedListener recipientSimpleChangedListener;
    private OnDropDownListener dropDownListener;
    private RecipientDragWatcher dragWatcher;
    private View.OnClickListener buttonClickListener;
    private boolean dragEnabled;

    public void setOnRecipientChangedListener(OnRecipientChangedListener listener) {
        recipientChangedListener = listener;
    }

    public void setOnRecipientSimpleChangedListener(OnRecipientSimpleChangedListener listener) {
        recipientSimpleChangedListener = listener;
    }

    public void setOnDropDownListener(OnDropDownListener listener) {
        dropDownListener = listener;
    }

    public void setDragWatcher(RecipientDragWatcher watcher) {
        dragWatcher = watcher;
    }

    /** The edit's add button (the icon at its end) calls the listener (the compose screen picks contacts). */
    public void setButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                listener == null ? 0 : android.R.drawable.ic_input_add, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (buttonClickListener != null && event.getAction() == MotionEvent.ACTION_UP
                && getCompoundDrawablesRelative()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingEnd()) {
            buttonClickListener.onClick(this);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** With drag on, a long press drags the recipients to another recipient edit, where they are added. */
    public void setEnabledDrag(boolean enabled) {
        dragEnabled = enabled;
        setOnLongClickListener(enabled ? v -> {
            List<String> all = getAllNumbers();
            if (all == null) {
                return false;
            }
            if (dragWatcher != null) {
                dragWatcher.a(this);
            }
            return startDragAndDrop(ClipData.newPlainText("recipients", TextUtils.join(",", all)),
                    new View.DragShadowBuilder(this), this, 0);
        } : null);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        if (!dragEnabled) {
            return super.onDragEvent(event);
        }
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                if (event.getLocalState() != this && event.getClipData() != null
                        && event.getClipData().getItemCount() > 0) {
                    for (String address : event.getClipData().getItemAt(0).getText().toString().split(",")) {
                        x(address);
                    }
                    if (event.getLocalState() instanceof RecipientEdit) {
                        ((RecipientEdit) event.getLocalState()).O();
                    }
                }
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                if (dragWatcher != null && event.getLocalState() == this) {
                    dragWatcher.b(this);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public void showDropDown() {
        super.showDropDown();
        if (dropDownListener != null) {
            dropDownListener.a(this, true);
        }
    }

    @Override
    public void dismissDropDown() {
        super.dismissDropDown();
        if (dropDownListener != null) {
            dropDownListener.a(this, false);
        }
    }

    /** The recipients' addresses; null when there is none. */
    public List<String> getAllNumbers() {
        List<Rfc822Token> tokens = getRecipientDataList();
        if (tokens.isEmpty()) {
            return null;
        }
        ArrayList<String> all = new ArrayList<String>();
        for (Rfc822Token token : tokens) {
            all.add(token.getAddress());
        }
        return all;
    }

    /** The addresses that are well-formed mail addresses; null when there is none. */
    public List<String> getValidNumbers() {
        ArrayList<String> valid = new ArrayList<String>();
        for (Rfc822Token token : getRecipientDataList()) {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(token.getAddress()).matches()) {
                valid.add(token.getAddress());
            }
        }
        return valid.isEmpty() ? null : valid;
    }

    /** The recipients as "name <address>" entries. */
    public List<String> getRecipients() {
        ArrayList<String> recipients = new ArrayList<String>();
        for (Rfc822Token token : getRecipientDataList()) {
            recipients.add(token.toString());
        }
        return recipients;
    }

    /** Whether an entry of the text is no well-formed mail address. */
    public boolean F() {
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(getText())) {
            String address = token.getAddress();
            if (!TextUtils.isEmpty(address) && !android.util.Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                return true;
            }
        }
        return false;
    }

    /** Adds the address (no name). */
    public void x(String address) {
        appendRecipient(address, null);
    }

    /** Adds each address. */
    public void w(ArrayList<String> addresses) {
        for (String address : addresses) {
            x(address);
        }
    }

    /** Takes every recipient out. */
    public void O() {
        setText("");
    }

    /** Takes the address out; whether it was there. */
    public boolean Q(String address) {
        List<String> all = getAllNumbers();
        if (all == null) {
            return false;
        }
        boolean found = false;
        ArrayList<String> rest = new ArrayList<String>();
        for (String a : all) {
            if (a.equalsIgnoreCase(address)) {
                found = true;
            } else {
                rest.add(a);
            }
        }
        if (found) {
            O();
            w(rest);
        }
        return found;
    }

    /** The screen pauses: the suggestions go. */
    public void L() {
        dismissDropDown();
    }

    /** The screen is destroyed: the edit lets go of its listeners. */
    public void D() {
        recipientChangedListener = null;
        recipientSimpleChangedListener = null;
        dropDownListener = null;
        dragWatcher = null;
        buttonClickListener = null;
    }
}
