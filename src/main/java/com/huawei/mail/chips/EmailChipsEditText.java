/*
 * Shows e-mail recipients as chips inside an editable field. Each recipient is stored as its
 * address text followed by ", ", and a ChipsTextSpan covers everything but the final space. An
 * IEmailChipsCallback keeps a list of addresses that runs parallel to the chips, indexed by each
 * chip's position among the comma-separated tokens. Typed, suggested, pasted, group and restored
 * recipients are built into chip text by UpdateChipsAsyncTask off the UI thread and written back
 * by setChipsText. Taps, key deletes, cut, paste and input-method batch edits delete the text and
 * call removeAddress with the matching index, so the chips and the list stay aligned.
 */
package com.huawei.mail.chips;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.mail.ui.ContactsSelectDialog;
import com.huawei.emailcommon.RecipientAddressEntity;
import com.huawei.emailcommon.RecipientAddressesTask;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.mail.utils.CommonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class EmailChipsEditText extends ChipsEditText {

    private static final String TAG = "EmailChipsEditText";

    /**
     * uiCallback for chips changes
     */
    private ChipsTextSpan.IChipsConfiguration mUICallback;

    /**
     * Owner of the address list that mirrors the chips. It is set through setEmailChipsCallback
     * and read without null checks in createChips, chip taps, deletions and the async task, so it
     * must be set before the view receives input.
     */
    private IEmailChipsCallback mIEmailChipsCallback;

    /**
     * Popup for the most recently tapped chip. It is kept so that a second tap while it is showing
     * dismisses it instead of opening another.
     */
    private EmailChipsClickMenu mChipsClickMenu;

    // down coordinate when select recipient
    private float mActionDownX;

    /**
     * Paired with mActionDownX. Both hold screen coordinates from getRawX/getRawY, which are
     * compared again on ACTION_UP to tell a tap from a drag.
     */
    private float mActionDownY;

    /**
     * Set by the paste menu item and cleared in onEndBatchEdit. While it is set,
     * updateAddressListIfNeed skips its own removal, because onTextContextMenuItem has already
     * called deleteSelectedChips for that selection.
     */
    private boolean mIsCrossScreenPaste = false;

    /**
     * Same role as mIsCrossScreenPaste, but for the cut menu item.
     */
    private boolean mIsCrossScreenCut = false;

    /**
     * Copy of the text taken in onBeginBatchEdit. onEndBatchEdit compares it with the final text
     * to find a batch edit that replaced a selected range. It is null outside a batch.
     */
    private Editable mBeginBatchEditText;

    /**
     * Selection bounds captured in onBeginBatchEdit. A non-empty range means the batch may have
     * overwritten selected chips.
     */
    private int mBeginBatchEditStart = 0;

    private int mBeginBatchEditEnd = 0;

    /**
     * initialization
     */
    public EmailChipsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Chip geometry is read once here, and mUICallback is then handed to every ChipsTextSpan
        // made by constructChipSpan.
        mUICallback = new ChipsConfiguration(context);
    }

    /**
     * to deal with onTouch event
     * @param event
     *            MotionEvent
     * @return true or false
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Character offset under the finger. Everything below uses it to decide whether the touch
        // lands on committed chips or on the uncommitted tail of typed text.
        int offset = getOffsetForPosition(x, y);
        // Offsets after the last comma belong to text still being typed, so those touches get
        // normal EditText handling.
        if (!isTouchChips(offset)) {
            return super.onTouchEvent(event);
        }
        // SPan means chips
        ChipsTextSpan clickChip = getSpan(offset);
        // No chip span covers the offset. When isBetweenChips reports it as a gap, the cursor
        // jumps to the end and the event is consumed, so the caret never lands inside chip text.
        if (clickChip == null) {
            if (isBetweenChips(offset)) {
                setSelection(length());
                return true;
            }
            return super.onTouchEvent(event);
        }
        // get the first clickChip index of offset
        int selectStart = getText().getSpanStart(clickChip);
        int selectEnd = getText().getSpanEnd(clickChip);

        // Pixel positions of the chip's two boundaries. The offset alone is not enough, because
        // getOffsetForPosition snaps to the nearest character even when the finger is past the end
        // of the chip.
        Float chipStartPositionX = getLayout().getPrimaryHorizontal(selectStart);
        Float chipEndPositionX = getLayout().getPrimaryHorizontal(selectEnd);

        // touch outside the chip
        if (x < chipStartPositionX.intValue() || x > chipEndPositionX.intValue()) {
            setSelection(length());
            return true;
        }

        String chipsText = clickChip.getSource();
        // Position of this chip among the comma-separated tokens, which is also the index of its
        // address in the callback list. The value is -1 when the span's source text no longer
        // matches any token.
        int index = getAddressIndex(chipsText);
        LogUtils.d(TAG,
                "offset = " + offset + ", selectStart = " + selectStart + ", selectEnd = "
                        + selectEnd + ",index  = " + index);
        if (index < 0) {
            return super.onTouchEvent(event);
        }
        // The chip consumes the whole gesture. Only DOWN and UP are recorded, and MOVE events
        // never reach the EditText, so no text selection can start inside a chip.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mActionDownX = event.getRawX();
            mActionDownY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // A tap means the finger moved less than 15 pixels on both axes between DOWN and UP.
            // Any larger movement is treated as a drag and opens nothing.
            boolean isClick = (Math.abs(event.getRawX() - mActionDownX) < 15)
                    && (Math.abs(event.getRawY() - mActionDownY) < 15) ? true : false;

            if (isClick) {
                int popupWindowX = (int) event.getX();
                int popupWindowY = (int) event.getY();
                // show menu
                int lineHeight = getHeight() / getLineCount();
                int line = popupWindowY / lineHeight + 1;
                popupWindowY = line * lineHeight - getHeight();
                chipsOnClick(index, clickChip, selectStart, selectEnd, popupWindowX, popupWindowY);

            }

        }
        return true;
    }

    @Override
    public void onBeginBatchEdit() {
        // Snapshots the selection and a full copy of the text before the input method changes
        // anything, so that onEndBatchEdit can find chips that sat inside a replaced selection.
        mBeginBatchEditStart = getSelectionStart();
        mBeginBatchEditEnd = getSelectionEnd();
        mBeginBatchEditText = Editable.Factory.getInstance().newEditable(getText());
        super.onBeginBatchEdit();
    }

    @Override
    public void onEndBatchEdit() {
        // Must run before the flags and the snapshot are reset below, because
        // updateAddressListIfNeed reads all of them.
        updateAddressListIfNeed();
        mIsCrossScreenPaste = false;
        mIsCrossScreenCut = false;
        mBeginBatchEditText = null;
        super.onEndBatchEdit();
    }

    private void updateAddressListIfNeed() {
        Editable endBatchEditText = Editable.Factory.getInstance().newEditable(getText());
        // Acts only when a snapshot exists, the text really changed, the batch started from a
        // non-empty selection, and no menu cut or paste already handled it. deleteSelectedChips
        // then removes those addresses and rewrites the field as the snapshot minus the selected
        // range.
        if (!TextUtils.isEmpty(mBeginBatchEditText)
                && !TextUtils.equals(endBatchEditText, mBeginBatchEditText)
                && mBeginBatchEditEnd != mBeginBatchEditStart && mBeginBatchEditEnd > 0
                && mIsCrossScreenPaste == false && mIsCrossScreenCut == false) {
            deleteSelectedChips(mBeginBatchEditText, mBeginBatchEditStart, mBeginBatchEditEnd);
        }
    }

    /**
     * to deal with onTextContextMenuItem
     * @param id
     *            int
     * @return true or false
     */
    @SuppressLint("AvoidMax/Min")
    @Override
    public boolean onTextContextMenuItem(int id) {
        int min = 0;
        int max = length();

        // Without focus the whole text is the range. With focus the selection is ordered so that
        // min <= max and clamped at 0, since getSelectionStart returns -1 when there is no
        // selection.
        if (isFocused()) {
            final int selStart = getSelectionStart();
            final int selEnd = getSelectionEnd();

            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }
        switch (id) {
            case android.R.id.cut:
                // Cut copies the range, then removes both the text and its addresses. Returning
                // true keeps the default handler from cutting the text again, and the flag stops
                // onEndBatchEdit from removing the same addresses a second time.
                mIsCrossScreenCut = true;
                doCopy(min, max);
                deleteSelectedChips(getText(), min, max);
                return true;
            case android.R.id.copy:
                // Copy changes nothing in the field. After writing the clipboard here, the break
                // still passes the item to the default handler.
                doCopy(min, max);
                break;
            case android.R.id.paste:
                // Paste first deletes any selected chips, then parses the clipboard into addresses
                // instead of inserting the raw text. Returning true keeps the default paste from
                // running.
                mIsCrossScreenPaste = true;
                deleteSelectedChips(getText(), min, max);
                doPaste(min, max);
                return true;
            default:
                break;
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    protected void createChips(int additionStart, RecipientEntry[] entries) {
        // When the callback reports a duplicate, the pending text from additionStart to the end is
        // replaced by a single space and no chip is built.
        if (mIEmailChipsCallback.isDuplicated()) {
            LogUtils.d(TAG, "createChips isDuplicated");
            Editable editable = getText();
            editable.replace(additionStart, editable.length(), " ");
            return;
        }
        LogUtils.d(TAG, "createChips additionStart : " + additionStart);
        Editable editable = getText();
        int length = editable.length();
        String[] addreses =
                editable.subSequence(additionStart, length).toString().replace(";", ",").split(",");
        getText().replace(additionStart, length, getChipsSequence(addreses, entries));
        setSelection(length());
    }

    private CharSequence getChipsSequence(String[] address, RecipientEntry[] entries) {
        int i = 0;
        if (address.length != entries.length) {
            LogUtils.w(TAG, "address and entrys length are not the same, address: %d, entries: %d",
                    address.length, entries.length);
        }
        // Only as many chips as the shorter array allows are built, so extra addresses or entries
        // are dropped after the warning.
        final int length = address.length < entries.length ? address.length : entries.length;

        SpannableStringBuilder chipSequence = new SpannableStringBuilder();
        while (i < length) {
            // The entry supplies only the display name. The chip's stored text is the typed
            // address, so address i must belong to entries[i].
            CharSequence newChip =
                    createChip(address[i].trim(), mIEmailChipsCallback.getDisplayName(entries[i]));
            // createChip returns an empty string for an empty piece, such as the one after a
            // trailing comma, and that piece is skipped.
            if (!TextUtils.isEmpty(newChip)) {
                chipSequence.append(newChip);
            }
            i++;
        }
        return chipSequence;
    }

    private boolean isTouchChips(int offset) {
        String currentInput = getText().toString();
        int lastChipsIndex = currentInput.lastIndexOf(",");
        if (lastChipsIndex < 0) {
            return false;
        }

        return (offset <= lastChipsIndex + 1);
    }

    /**
     * return Index in a list of all the Address. return -1 if not found.
     * @param chipsText
     *            text will be checked
     *
     * @return the corresponding Position
     */
    private int getAddressIndex(String chipsText) {
        String currentInput = getText().toString();
        String[] allAddresses = currentInput.split(",");
        int index = 0;
        for (String addressText : allAddresses) {
            addressText = addressText.trim().replace(",", "");
            chipsText = chipsText.trim().replace(",", "");
            if (addressText.equals(chipsText)) {
                return index;
            }
            index++;
        }

        // if not found
        return -1;
    }

    /**
     * to deal with getting Group Members
     * @param groupId
     *            group id
     */
    public void getGroupMembers(final long groupId) {
        // Loads a contacts group in the background. doInBackground maps each member's contact id
        // to display strings built from name and address. onPostExecute appends contacts that have
        // one address directly and offers contacts with several addresses in a
        // ContactsSelectDialog.
        new AsyncTask<Void, Void, HashMap<Integer, ArrayList<String>>>() {

            // The column order must match the *_INDEX fields below, which are used as cursor
            // column positions.
            String[] COLUMNS = new String[] {
                    Email.DATA1,
                    Email.DISPLAY_NAME_PRIMARY,
                    Email.IS_SUPER_PRIMARY,
                    Email.CONTACT_ID
            };

            int EMAIL_ADDRESS_INDEX = 0;

            // default display name
            int DISPLAY_NAME_PRIMARY_INDEX = 1;

            int IS_SUPER_PRIMARY_INDEX = 2;

            int CONTACT_ID_INDEX = 3;

            Context context = getContext();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected HashMap<Integer, ArrayList<String>> doInBackground(Void... params) {
                // The selection matches e-mail data rows whose contact id is among the contacts
                // that have a group-membership row for groupId. The three '?' placeholders are
                // filled, in order, from aSelectionArgs.
                StringBuilder aSelectionBuilder = new StringBuilder();
                List<String> aSelectionArgs = new ArrayList<String>();
                aSelectionBuilder.append(ContactsContract.Data.MIMETYPE);
                aSelectionBuilder.append(" IN (?)");
                aSelectionArgs.add(Email.CONTENT_ITEM_TYPE);

                aSelectionBuilder.append(" AND ");
                aSelectionBuilder.append(ContactsContract.Data.CONTACT_ID);
                aSelectionBuilder.append(" IN (");
                aSelectionBuilder.append("SELECT ");
                aSelectionBuilder.append(ContactsContract.Data.CONTACT_ID);
                aSelectionBuilder.append(" FROM view_data WHERE ");
                aSelectionBuilder.append(ContactsContract.Data.MIMETYPE);
                aSelectionBuilder.append("=? ");
                aSelectionArgs.add(GroupMembership.CONTENT_ITEM_TYPE);
                aSelectionBuilder.append(" AND (");
                aSelectionBuilder.append(GroupMembership.GROUP_ROW_ID);
                aSelectionBuilder.append(" = ?)");

                aSelectionArgs.add(String.valueOf(groupId));
                aSelectionBuilder.append(")");

                StringBuilder groupBy = new StringBuilder();
                groupBy.append(ContactsContract.Data.CONTACT_ID);
                groupBy.append(',');
                groupBy.append(ContactsContract.Data.DATA1);

                // Two query parameters are added to the data URI: the address-book-index flag, and
                // group_by with the value contact_id,data1.
                Uri sulUriToQuery = ContactsContract.Data.CONTENT_URI;
                sulUriToQuery =
                        sulUriToQuery.buildUpon()
                                .appendQueryParameter(
                                        ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX,
                                        "true")
                                .build();
                sulUriToQuery =
                        sulUriToQuery.buildUpon()
                                .appendQueryParameter("group_by", groupBy.toString()).build();

                Cursor c = null;
                // A failed query, for example a SecurityException when contacts access is denied,
                // is logged and leaves c null, which yields an empty map.
                try {

                    c =
                            context.getContentResolver().query(sulUriToQuery, COLUMNS,
                                    aSelectionBuilder.toString(),
                                    aSelectionArgs.toArray(new String[0]), null);

                } catch (SecurityException se) {
                    LogUtils.e(TAG, "getGroupMembers doInBackground SecurityException"
                            + se.toString());

                } catch (RuntimeException e) {
                    LogUtils.e(TAG, "getGroupMembers doInBackground RuntimeException"
                            + e.toString());
                }

                HashMap<Integer, ArrayList<String>> groupMemberMap =
                        new HashMap<Integer, ArrayList<String>>();
                // A null or empty cursor still returns a new empty map, so onPostExecute always
                // receives a non-null map.
                if (c != null && c.getCount() > 0) {
                    groupMemberMap = putEmailAddress(groupMemberMap, c);
                } else {
                    LogUtils.i(TAG, "c is null or count = 0");
                }
                if (c != null) {
                    c.close();
                }
                return groupMemberMap;
            }

            @Override
            protected void onPostExecute(HashMap<Integer, ArrayList<String>> map) {
                super.onPostExecute(map);
                // Every list has at least one element, because putEmailAddress creates each list
                // with its first row. Single-address contacts are flattened into an array for
                // batchAppend, and the others go into a fresh map for the dialog.
                ArrayList<String> onlyEmailAddress = new ArrayList<String>();
                HashMap<Integer, ArrayList<String>> groupMemberMap =
                        new HashMap<Integer, ArrayList<String>>();
                int count = 0;
                for (Map.Entry<Integer, ArrayList<String>> address : map.entrySet()) {
                    ArrayList<String> addresstmp = address.getValue();
                    if (addresstmp.size() > 1) { // contacts with more than one
                                                 // email address
                        groupMemberMap.put(address.getKey(), addresstmp);
                    } else {
                        onlyEmailAddress.add((address.getValue()).get(0));
                        count++;
                    }
                }

                int length = onlyEmailAddress.size();
                String[] oneEmailAddress = new String[length];
                for (int i = 0; i < length; i++) {
                    oneEmailAddress[i] = onlyEmailAddress.get(i);
                }
                EmailBigDataReport.reportData(1116, "{GROUP_MEMBER_COUNT:%d}", map.size());
                batchAppend(oneEmailAddress, true);
                if (groupMemberMap.size() > 0) {
                    // The dialog is offered only while the single-address members number fewer
                    // than mEmailContainerCount. For example, with a limit of 100 and 100 such
                    // members, contacts with several addresses are not offered.
                    if (oneEmailAddress.length < mEmailContainerCount) {
                        ContactsSelectDialog.newInstance(context, groupMemberMap,
                                new ContactsSelectDialog.Callback() {

                                    @Override
                                    public void applyOperation(String[] selectedMemberInfo) {
                                        batchAppend(selectedMemberInfo, true);
                                    }
                                }).show();
                    }
                }

            }

            private HashMap<Integer, ArrayList<String>> putEmailAddress(
                    HashMap<Integer, ArrayList<String>> groupMemberMap, Cursor c) {
                String emailAddress;
                String displayName;
                int isSuperPrimary;
                int contactId;
                // The caller has already checked that getCount() > 0, so moveToFirst succeeds and
                // the do-while reads at least one row.
                c.moveToFirst();
                int contact_count = 0;
                Set<Integer> contactWithEmails = new HashSet<Integer>();
                do {
                    emailAddress = c.getString(EMAIL_ADDRESS_INDEX);
                    displayName = c.getString(DISPLAY_NAME_PRIMARY_INDEX);
                    isSuperPrimary = c.getInt(IS_SUPER_PRIMARY_INDEX);
                    contactId = c.getInt(CONTACT_ID_INDEX);
                    String dataInfo = Address.getDisplayString(displayName, emailAddress);
                    // A contact's first row starts its list and counts as a new contact. Any later
                    // row marks that contact as having several addresses.
                    if (!groupMemberMap.containsKey(contactId)) {
                        ArrayList<String> emails = new ArrayList<String>();
                        emails.add(dataInfo);
                        groupMemberMap.put(contactId, emails);
                        contact_count++;
                    } else {
                        ArrayList<String> emails = groupMemberMap.get(contactId);
                        contactWithEmails.add(contactId);

                        // A super-primary address is moved to the head of the list so it comes
                        // first in the dialog. Other addresses are appended in cursor order.
                        if (isSuperPrimary == 1) {
                            ArrayList<String> newEmail = new ArrayList<String>();
                            newEmail.add(dataInfo);
                            newEmail.addAll(emails);
                            groupMemberMap.replace(contactId, newEmail);
                        } else {
                            emails.add(dataInfo);
                        }
                    }
                    // Reading stops early once both the contact count and the count of contacts
                    // seen with a single address exceed mEmailContainerCount. With a limit of 2,
                    // the row that makes a third contact, when none has extra addresses, gives 3 -
                    // 0 > 2 and returns.
                    if ((contact_count > mEmailContainerCount)
                            && ((contact_count - contactWithEmails.size()) > mEmailContainerCount)) {
                        return groupMemberMap;
                    }
                } while (c.moveToNext());
                return groupMemberMap;
            }
        }.execute();

    }

    /**
     * to implement the way delete a chips
     *
     */
    @Override
    public boolean deleteChips() {
        // Delegates with deleteBySystem set to false, so the chip text is removed together with
        // its address.
        return deleteChips(false);
    }

    @Override
    public boolean deleteChips(boolean deleteBySystem) {
        // Looks for a chip span covering the character just before the cursor.
        int selStart = getSelectionStart() - 1;
        ChipsTextSpan[] repl = getText().getSpans((selStart), (selStart), ChipsTextSpan.class);
        // With deleteBySystem set, if no chip is found there and the text ends in two spaces, the
        // check retries one position further left.
        if (deleteBySystem && repl.length <= 0 && getText().toString().endsWith("  ")) {
            selStart = getSelectionStart() - 2;
            repl = getText().getSpans((selStart), (selStart), ChipsTextSpan.class);
        }
        if (repl.length > 0) {

            Editable editable = getText();
            // mTokenizer gives the token bounds. The end is pushed one past the token so the
            // substring includes its separator, clamped to the text length, and getAddressIndex
            // then maps that substring to the address to drop.
            int tokenStart = mTokenizer.findTokenStart(editable, selStart);
            int tokenEnd = mTokenizer.findTokenEnd(editable, tokenStart);
            tokenEnd = tokenEnd + 1;
            if (tokenEnd > editable.length()) {
                tokenEnd = editable.length();
            }
            String sourceText = editable.toString().substring(tokenStart, tokenEnd);
            int index = getAddressIndex(sourceText);
            if (index == -1) {
                LogUtils.d(TAG, "deleteChips->address not exist");
                return false;
            }
            // When deleteBySystem is true, only the address entry is removed and the text is left
            // unchanged.
            deleteChips(tokenStart, tokenEnd, index, deleteBySystem);

            return true;
        }
        return false;
    }

    private void setChipsText(SpannableStringBuilder stringBuilder, StringBuilder illegalString,
            String userInput, boolean append, boolean showToast) {
        // The watcher is detached while text is replaced and appended, so these programmatic
        // changes are not reported to mWatcher. It is attached again at the end.
        removeTextChangedListener(mWatcher);
        // An empty result leaves the current text as it is.
        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            setText(stringBuilder);
        }
        // Restores the text the user had typed after the last chip, which getUserInput removed
        // before the task ran, after the new chips.
        if (!TextUtils.isEmpty(userInput)) {
            append(userInput.trim());
        }
        // Invalid entries either raise a toast and are dropped, or, when showToast is false, are
        // put back into the field without commas and flagged with an error so the user can correct
        // them.
        if (illegalString != null && !TextUtils.isEmpty(illegalString.toString())) {
            if (showToast) {
                Context context = getContext();
                HwUtils.showToastSpecial(context, context.getString(R.string.invalid_email_format),
                        true);
            } else {
                String text = illegalString.toString().trim().replace(",", "");
                append(text);
                setError(getContext().getString(R.string.email_chips_edit_text_0057));
            }
        }
        setSelection(getText().length());
        addTextChangedListener(mWatcher);
    }

    /**
     * to get user input
     * @return String
     */
    private String getUserInput() {
        Editable editable = getText();
        String currentInput = editable.toString();

        if (TextUtils.isEmpty(currentInput)) {
            return currentInput;
        }
        int lastChipsIndex = currentInput.lastIndexOf(",");
        if (lastChipsIndex < 0) {
            editable.clear();
            return currentInput;
        }
        removeTextChangedListener(mWatcher);
        editable.delete(lastChipsIndex + 1, length());
        addTextChangedListener(mWatcher);

        return currentInput.substring(lastChipsIndex + 1, currentInput.length());
    }

    private CharSequence createChip(String address, String name) {
        CharSequence chip = "";
        if (TextUtils.isEmpty(address)) {
            return chip;
        }
        String text = "";
        String display = "";
        // The chip shows the name when one is given and falls back to the address otherwise.
        if (TextUtils.isEmpty(name)) {
            display = address;
        } else {
            display = name;
        }
        ChipsTextSpan chipSpan = constructChipSpan(display, address);
        text = createAddressText(address);
        text = text.trim();
        if (!text.endsWith(",")) {
            text += ",";
        }
        text += " ";
        int textLength = text.length() - 1;
        SpannableString chipText = new SpannableString(text);
        chipText.setSpan(chipSpan, 0, textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return chipText;
    }

    private ChipsTextSpan constructChipSpan(String display, String text) {
        // The span is given the shared geometry in mUICallback and measures its width once, before
        // it is placed in any text.
        ChipsTextSpan ret = new ChipsTextSpan(getContext(), display, mUICallback, text);
        ret.measuereWidth();
        return ret;
    }

    private String createAddressText(String address) {
        if (address == null) {
            return "";
        }
        String trimmedText = address.trim();
        int index = trimmedText.indexOf(",");
        if (index > 1) {
            trimmedText = trimmedText.substring(0, index);
        }
        index = trimmedText.indexOf(";");
        if (index > 1) {
            trimmedText = trimmedText.substring(0, index);
        }
        return trimmedText;

    }

    private ChipsTextSpan getSpan(int offset) {
        Editable edit = getText();
        int length = edit.length();
        // Scans every chip span and accepts an offset equal to a span's start or end, so a touch
        // on either boundary selects that chip. When two chips meet at a boundary, the first span
        // in the array wins.
        ChipsTextSpan[] chips = edit.getSpans(0, length, ChipsTextSpan.class);
        for (ChipsTextSpan chip : chips) {
            if (chip == null) {
                break;
            }
            int start = edit.getSpanStart(chip);
            int end = edit.getSpanEnd(chip);
            if (offset >= start && offset <= end) {
                return chip;
            }
        }
        return null;
    }

    private void chipsOnClick(final int index, ChipsTextSpan clickChip, final int start,
            final int end, int popupWindowX, int popupWindowY) {
        // index comes from getAddressIndex. It is used both to look up the address here and to
        // remove the same address when the chip is deleted.
        final Address address = mIEmailChipsCallback.getAddresse(index);
        if (address == null) {
            LogUtils.e(TAG, "address is null");
            return;
        }
        Context context = getContext();
        // A tap while the previous menu is still showing only closes it, so the menu toggles.
        if (mChipsClickMenu != null && mChipsClickMenu.isShowing()) {
            mChipsClickMenu.dismiss();
        } else {
            mChipsClickMenu = new EmailChipsClickMenu(context, mIEmailChipsCallback, address);
            mChipsClickMenu.setWidth(context.getResources().getDimensionPixelOffset(
                    R.dimen.quick_response_width));
            mChipsClickMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mChipsClickMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            mChipsClickMenu .setAnimationStyle(0);

            // Menu positions are handled by number. When chips are not editable, only position 0
            // (remove) does anything, and taps on other rows leave the menu open.
            mChipsClickMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mIEmailChipsCallback.isChipsEditable()) {
                        switch (position) {
                            case 0: // remove
                                deleteChips(start, end, index);
                                setSelection(length());
                                requestFocus();
                                break;
                            case 1: // edit
                                // Edit removes the chip and its address. The personal name, if
                                // any, is passed to setAddressNames, then the bare address is
                                // appended as plain text for re-editing, and setError(null) clears
                                // any earlier invalid-address error.
                                deleteChips(start, end, index);
                                if (!TextUtils.isEmpty(address.getPersonal())) {
                                    mIEmailChipsCallback.setAddressNames(address.getAddress(),
                                            address.getPersonal());
                                }
                                Editable e = getText();
                                e.append(address.getAddress());
                                setSelection(length());
                                setError(null);
                                break;
                            case 2: // move to view type 0, or to 1 if already there
                                mChipsClickMenu.setExitTransition(null);
                                deleteChips(start, end, index);
                                int nextType = mIEmailChipsCallback.getViewType() != 0 ? 0 : 1;
                                mIEmailChipsCallback.emailMoveChipsTo(nextType, address);
                                setSelection(length());
                                break;
                            case 3: // move to view type 2, or to 1 if already there
                                mChipsClickMenu.setExitTransition(null);
                                deleteChips(start, end, index);
                                int nextType2 = 2 != mIEmailChipsCallback
                                        .getViewType() ? 2 : 1;
                                mIEmailChipsCallback.emailMoveChipsTo(nextType2, address);
                                setSelection(length());
                                break;
                            case 4: // add contact
                                CommonHelper.dialogToAddContact(getContext(), address.getAddress(),
                                        address.getPersonal());
                                break;
                            case 5: // save to existing contact
                                CommonHelper.dialogToSaveContact(getContext(), address.getAddress());
                                break;
                            default:
                                break;
                        }
                        mChipsClickMenu.dismiss();
                    } else {
                        if (position == 0) {
                            deleteChips(start, end, index);
                            setSelection(length());
                            requestFocus();
                            mChipsClickMenu.dismiss();
                        }
                    }

                }
            });
            // Offsets are relative to the bottom-left of this view. popupWindowY from onTouchEvent
            // is zero or negative, which raises the menu to just below the tapped line.
            mChipsClickMenu.showAsDropDown(this, popupWindowX, popupWindowY);
        }
    }

    private void deleteChips(int start, int end, int index) {
        deleteChips(start, end, index, false);
    }

    private void deleteChips(int start, int end, int index, boolean deleteBySystem) {
        if (end > length() - 1) {
            end = length() - 1;
        }
        SpannableStringBuilder tmpBuilder = new SpannableStringBuilder(getText());
        // Works on a copy so the field changes with a single setText. The address is removed only
        // when a chip span lies in the range.
        ChipsTextSpan[] spans = tmpBuilder.getSpans(start, end, ChipsTextSpan.class);
        if (spans != null && spans.length >= 1) {
            if (!deleteBySystem) {
                tmpBuilder.delete(start, end + 1);
                setText(tmpBuilder);
                // The cursor goes to where the chip began, or to the end if the text is now
                // shorter than that.
                setSelection(start > length() ? length() : start);
            }
            // Runs in both modes, which keeps the address list in step with the chips.
            mIEmailChipsCallback.removeAddress(index);
        } else if (spans == null || spans.length < 1) {
            tmpBuilder.delete(start, end);
        }
    }

    private void deleteSelectedChips(Editable text, int selectStart, int selectEnd) {
        int start = selectStart, end = selectEnd;
        // The bounds are accepted in either order.
        if (start > end) {
            start = selectEnd;
            end = selectStart;
        }
        if (start != end && end > 0) {
            int length = text.length();
            int startSearch = 0;
            // ';' is treated like ',' so that every separator closes one address.
            String tempText = text.toString().replace(";", ",");
            int index = -1;
            // Walks every separator from the start, and index counts the address each comma
            // closes. A comma inside [start, end] removes that address, and index steps back
            // because later addresses shift down. In "a, b, c, ", selecting 3..7 covers the commas
            // at 4 and 7, and both calls remove index 1 (first b, then c).
            for (int i = startSearch; i < length; i++) {
                if (tempText.charAt(i) == ',') {
                    index = index + 1;
                    if (i >= (start) && i <= (end)) {
                        mIEmailChipsCallback.removeAddress(index);
                        index = index - 1;
                    }
                }
            }
            // The text is then cut to [start, end) and the cursor is placed at start.
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.delete(start, end);
            setText(builder);
            setSelection(start);
        }
    }

    private void doPaste(int min, int max) {
        ClipboardManager clipboard =
                (ClipboardManager)getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if ((clip != null) && (clip.getItemCount() > 0)) {
            CharSequence paste = clip.getItemAt(0).coerceToStyledText(getContext());
            // The first clip item is coerced to text and split on ',' and ';'. The pieces are
            // committed through batchAppend with showToast false, so invalid pieces come back as
            // editable text with an error instead of a toast.
            String[] addresses = paste.toString().trim().replace(";", ",").split(",");
            batchAppend(addresses, false);

            setSelection(length());
        }
    }

    private void doCopy(int min, int max) {
        ClipboardManager clipboard =
                (ClipboardManager)getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);

        // Copies the raw chip text of the range, meaning the addresses with their separators, as
        // unlabeled plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, getText().subSequence(min, max)));
    }

    /**
     * Builds chips off the UI thread. Data types: 0 = address strings, 1 = Address array,
     * 2 = saved addresses restored after a configuration change.
     */
    private class UpdateChipsAsyncTask extends AsyncTask<Void, Void, SpannableStringBuilder> {

        private int mDataType;

        private ArrayList<Address> mAddressesList;

        private String[] mAddresesString;

        /**
         * Result text: the current field content plus the new chips, or only the new chips in
         * append mode. It is created in onPreExecute on the UI thread.
         */
        private SpannableStringBuilder mBuilder;

        /**
         * Collects the entries that commitOneEntry finds invalid, with their trailing commas, for
         * setChipsText to report.
         */
        private StringBuilder mIllegalString = new StringBuilder();

        private Address[] mAddreses;

        /**
         * Uncommitted text removed from the field in onPreExecute for type 0, put back after the
         * chips.
         */
        private String mUserInput;

        private boolean mAppendMode = false;

        private boolean mShowToast = false;

        private boolean mIsNewMessage = false;

        /**
         * Reference to the field's Editable, taken when the task is created. doInBackground reads
         * it for the spacing check, and updateAddressString reads it for the limit counts.
         */
        private final Editable mEditTextString = getText();

        private UpdateChipsAsyncTask(ArrayList<Address> addressesList, int dataType) {
            this.mAddressesList = addressesList;
            this.mDataType = dataType;
        }

        private UpdateChipsAsyncTask(Address[] addreses, int dataType, boolean appendMode) {
            mAppendMode = appendMode;
            this.mAddreses = addreses;
            this.mDataType = dataType;
        }

        public UpdateChipsAsyncTask(String[] addressString, int dataType, boolean showToast) {
            this.mAddresesString = addressString;
            this.mDataType = dataType;
            this.mShowToast = showToast;
        }

        public UpdateChipsAsyncTask(String[] addressString, int dataType, boolean showToast,
                boolean isNewMessage) {
            this.mAddresesString = addressString;
            this.mDataType = dataType;
            this.mShowToast = showToast;
            this.mIsNewMessage = isNewMessage;
        }

        @Override
        protected void onPreExecute() {
            // This flag stays set for the whole run and is cleared in onPostExecute.
            EmailChipsEditText.this.mIsLoadingChips = true;
            if (mDataType == 0) {
                // Only string batches strip the typed tail first, so that tail is not counted or
                // committed with the field content and can be restored after the chips.
                mUserInput = getUserInput();
            }
            initSpannableStringBuilder();
            super.onPreExecute();
        }

        private void initSpannableStringBuilder() {
            if (mAppendMode) {
                mBuilder = new SpannableStringBuilder();
            } else {
                mBuilder = new SpannableStringBuilder(mEditTextString);
            }
        }

        @Override
        protected SpannableStringBuilder doInBackground(Void... params) {
            ArrayList<String> limitAddress;
            String address;
            // Adds a separating space when the existing text does not already end in one, so new
            // chips do not run into earlier text.
            if (!TextUtils.isEmpty(mEditTextString) && !mEditTextString.toString().endsWith(" ")) {
                mBuilder.append(' ');
            }
            switch (mDataType) {
                case 0:
                    limitAddress = null;
                    if (mAddresesString != null) {
                        // updateAddressString caps the batch to the field's length and count
                        // limits.
                        limitAddress = updateAddressString(mAddresesString);
                    }
                    if (limitAddress != null) {
                        int length = limitAddress.size();
                        for (int i = 0; i < length; i++) {
                            address = limitAddress.get(i);
                            address = address.trim();
                            address += ",";
                            commitOneEntry(address, mBuilder, mIllegalString);
                        }
                    }
                    mAddresesString = null;
                    break;
                case 1:
                    for (Address add : mAddreses) {
                        String entry = add.toDisplayString();
                        entry = entry.trim();
                        entry += ",";
                        commitOneEntry(entry, mBuilder, mIllegalString);
                    }
                    mAddreses = null;
                    break;
                case 2:
                    int length = mAddressesList.size();
                    for (int i = 0; i < length; i++) {
                        String entry = mAddressesList.get(i).toDisplayString();
                        entry = entry.trim();
                        entry += ",";
                        commitOneEntry(entry, mBuilder, mIllegalString);
                    }
                    // mAddressesList is the clone made in initChips, so clearing it leaves the
                    // callback's own list untouched.
                    mAddressesList.clear();
                    break;
                default:
                    break;
            }
            return mBuilder;
        }

        @Override
        protected void onPostExecute(SpannableStringBuilder stringBuilder) {
            super.onPostExecute(stringBuilder);
            // Back on the UI thread, setChipsText writes the result into the field and restores
            // the typed tail.
            setChipsText(stringBuilder, mIllegalString, mUserInput, mAppendMode, mShowToast);
            if (HwUtility.isEnableSmime()) {
                if (null != mCallback) {
                    mCallback.doUpdateUi();
                }
            }

            EmailChipsEditText.this.mIsLoadingChips = false;
            // Types 1 and 2 make the callback show the Cc/Bcc/From rows, and type 2 also shrinks
            // Cc/Bcc.
            if (mDataType == 1) {
                mIEmailChipsCallback.showCcBccFrom();
            } else if (mDataType == 2) {
                mIEmailChipsCallback.showCcBccFrom();
                mIEmailChipsCallback.shrinkCcBcc();
            }
            if (mIsNewMessage) {
                mIEmailChipsCallback.updateNewMessageFocus();
            }
        }

        /**
         * Commit individual entry in ChipsEditText.
         *
         * @param entry
         *            The address text of the recipient.
         * @param builder
         *            The {@link SpannableStringBuilder} to append the created chip to.
         * @param illegalStringBuilder
         *            Collects the entries that are not valid addresses.
         */
        private void commitOneEntry(String entry, SpannableStringBuilder builder,
                StringBuilder illegalStringBuilder) {
            // Nothing happens when tokenizing fails or mCallback is null. isDuplicated is read
            // only after mCallback.commitOneEntry has been given the entry. Valid, non-duplicate
            // entries become chips, invalid ones are collected, and a valid duplicate produces
            // neither.
            RecipientEntry tokenizedEntry = createTokenizedEntry(entry);
            if (tokenizedEntry != null && mCallback != null) {
                mCallback.commitOneEntry(tokenizedEntry);
                if ((tokenizedEntry.isValid()) && !mIEmailChipsCallback.isDuplicated()) {
                    builder.append(createChip(tokenizedEntry.getDestination(),
                            tokenizedEntry.getDisplayName()));
                }
                if (illegalStringBuilder != null && !tokenizedEntry.isValid()) {
                    illegalStringBuilder.append(entry);
                }
            }
        }

        private ArrayList<String> updateAddressString(String[] mAddresesString) {
            ArrayList<String> limitAddress = new ArrayList<String>();
            int limitNumber = 0;
            int i;
            String[] existingAddresses;
            int limitLength = 0;
            // Starts from the current field length and token count, so the caps also cover the
            // chips already present.
            if (mEditTextString != null && !TextUtils.isEmpty(mEditTextString.toString())) {
                limitLength = mEditTextString.length();
                existingAddresses = mEditTextString.toString().split(",");
                limitNumber = existingAddresses.length;
            }
            for (i = 0; i < mAddresesString.length; i++) {
                // Each accepted address adds its length plus one to the length total and one to
                // the count. The first address met once either limit is reached shows a toast and
                // ends the batch. With a count limit of 5, 3 tokens present and 4 new addresses,
                // two are accepted and the toast appears on the third.
                if ((limitLength >= mEmailContainerLength) || (limitNumber >= mEmailContainerCount)) {
                    HwUtils.showToast(getContext(),getContext().getResources().getString(
                            R.string.hwsendtrustzone_at_most_addressees, mEmailContainerCount), true);
                    break;
                } else {
                    limitAddress.add(mAddresesString[i]);
                    limitLength += 1 + mAddresesString[i].length();
                    limitNumber++;
                }
            }
            return limitAddress;
        }
    }

    @Override
    public void initChips() {
        // Works on a clone because the callback's list is cleared next, and the task clears its
        // own list once it is done.
        ArrayList<Address> addresses =
                (ArrayList<Address>)mIEmailChipsCallback.getAllAddresses().clone();
        if (addresses.size() <= 0) {
            return;
        }
        LogUtils.d(TAG, "initChips-->config change need init");
        // Both the address list and the text are emptied first, so the task rebuilds every chip
        // from the saved copy.
        mIEmailChipsCallback.clearAddress();
        getText().clear();
        // rebuild the chips from the saved addresses
        new UpdateChipsAsyncTask(addresses, 2)
                .executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void addAddressesAndCommitChips(Address[] addreses, boolean appendMode) {
        // Each task runs on a newly created cached thread pool, so batches started back to back
        // can finish in either order.
        new UpdateChipsAsyncTask(addreses, 1, appendMode)
                .executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    protected void submitItemAtPosition(int position) {
        // start is where the uncommitted text begins. That text is removed before the chosen
        // suggestion is committed.
        final int start = getUncommitPostion();
        boolean isNeedCommitDefault = true;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof BaseRecipientAdapter) {
            BaseRecipientAdapter recipientAdapter = (BaseRecipientAdapter)adapter;
            List<RecipientEntry> recipientEntries = recipientAdapter.getEntries();
            if (recipientEntries != null) {
                RecipientEntry recipientEntry = recipientEntries.get(position);
                if (recipientEntry != null) {
                    Editable editable = getText();
                    editable.replace(start, editable.length(), "");
                    // Groups are expanded asynchronously through getGroupMembers. A single
                    // recipient goes through batchAppend as a display string built from its name
                    // and destination.
                    if (recipientEntry.isGroup()) {
                        // group
                        getGroupMembers(recipientEntry.getContactId());
                        isNeedCommitDefault = false;
                    } else {
                        String addressText = Address.getDisplayString(recipientEntry.getDisplayName(),
                                recipientEntry.getDestination());
                        batchAppend(new String[] {
                            addressText
                        }, true);
                        // For a GAL contact, its destination, name and office are also handed to a
                        // RecipientAddressesTask, with the flag to insert the office set.
                        if (recipientEntry.isGalContact()) {
                            ArrayList<RecipientAddressEntity> addressEntitys = new ArrayList<>();
                            addressEntitys.add(new RecipientAddressEntity(recipientEntry
                                    .getDestination(), recipientEntry.getDisplayName(),
                                    recipientEntry.getOffice()));
                            Bundle bundleData = new Bundle();
                            bundleData.putBoolean("isInsertNewRecipientAddressOffice", true);
                            bundleData.putParcelableArrayList("galData", addressEntitys);
                            new RecipientAddressesTask(getContext(), bundleData).start();
                        }
                        isNeedCommitDefault = false;
                    }
                }
            }
        }

        // Falls back to commitDefault when the adapter is not a BaseRecipientAdapter or has no
        // entry at this position. A duplicate result is replaced by a single space, as in
        // createChips.
        if (isNeedCommitDefault) {
            commitDefault();
            if (mIEmailChipsCallback.isDuplicated()) {
                Editable editable = getText();
                editable.replace(start, editable.length(), " ");
                setSelection(length());
            }
        }
    }

    @Override
    public void batchAppend(final String[] addresses, boolean showToast) {
        // Type 0 task: the typed tail is saved, the strings are capped by updateAddressString and
        // committed one by one.
        new UpdateChipsAsyncTask(addresses, 0, showToast)
                .executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void batchAppend(String[] addresses, boolean showToast, boolean isNewMessage) {
        // Same as the two-argument form, and once finished it asks the callback to update the
        // focus for a new message.
        new UpdateChipsAsyncTask(addresses, 0, showToast, isNewMessage)
                .executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void appendAndCommit(String text) {
        // Empty text is ignored. Otherwise the text is committed as a one-element batch, with
        // invalid input reported by toast.
        if (!TextUtils.isEmpty(text)) {
            batchAppend(new String[] {
                text
            }, true);
        }
    }

    /**
     * Must be called before the view handles any input, since most paths here dereference this
     * callback without a check.
     */
    public void setEmailChipsCallback(IEmailChipsCallback emailChipsCallback) {
        mIEmailChipsCallback = emailChipsCallback;
    }

    /**
     * Index arguments are chip positions among the comma-separated tokens of this field, as
     * computed by getAddressIndex and deleteSelectedChips.
     */
    public interface IEmailChipsCallback {
        public String getDisplayName(RecipientEntry recipientEntry);

        public void setAddressNames(String destination, String dispayName);

        public ArrayList<Address> getAllAddresses();

        public Address getAddresse(int position);

        public boolean isDuplicated();

        public void removeAddress(int index);

        public void clearAddress();

        public void emailMoveChipsTo(int viewType, Address address);

        public int getViewType();

        public boolean isChipsEditable();

        public void updateNewMessageFocus();

        void showCcBccFrom();

        void shrinkCcBcc();
    }

    /**
     * Geometry shared by every chip span. Most values are read from resources once, while
     * getMargin and getAvailableWidth depend on the current paint and view width and are computed
     * on demand.
     */
    public class ChipsConfiguration implements ChipsTextSpan.IChipsConfiguration {

        protected int mMargin = 0;

        protected int mYAdjust = 0;

        protected int mYOffset = 0;

        protected int mChipHeight;

        protected int mIconWidth;

        protected float mChipFontSize;

        protected int mChipPadding;

        protected int mChipMarginStart;

        protected int mChipMarginEnd;

        ChipsConfiguration(Context context) {
            final Resources r = getContext().getResources();

            mChipHeight = (int)r.getDimension(R.dimen.chips_editview_chip_height);
            // The icon width is the chip height divided by 1.5, so a 36 px chip gives a 24 px
            // icon.
            mIconWidth = (int)(r.getDimension(R.dimen.chips_editview_chip_height) / 1.5f);

            mChipFontSize = r.getDimension(R.dimen.chips_editview_chip_text_size);
            mChipPadding = (int)r.getDimension(R.dimen.chips_editview_chip_padding);
            mYAdjust = (int)r.getDimension(R.dimen.chip_y_adjust);
            // The Y offset is the icon width adjusted by (fontScale - 1.3) * 5, truncated toward
            // zero. A 24 px icon at fontScale 1.0 gives 24 + (int)(-1.5) = 23.
            mYOffset = mIconWidth
                    + (int)((context.getResources().getConfiguration().fontScale - 1.3f) * 5);
            mChipMarginStart = r.getDimensionPixelOffset(R.dimen.chips_editview_margin_start);
            mChipMarginEnd = r.getDimensionPixelOffset(R.dimen.chips_editview_margin_end);
        }

        // get ChipsHeight
        @Override
        public int getChipsHeight() {
            return mChipHeight;
        }

        // get IconWidth
        @Override
        public int getIconWidth() {
            return mIconWidth;
        }

        // get AvailableWidth
        @Override
        public float getAvailableWidth() {

            return calculateAvailableWidth();
        }

        // get FontSize
        @Override
        public float getFontSize() {
            return mChipFontSize;
        }

        // get TextPaint
        @Override
        public TextPaint getTextPaint() {
            return getPaint();
        }

        // get Margin
        @Override
        public int getMargin() {
            // The margin is the width of "A" in the current paint, measured on first use and
            // cached. A value of 0 means it has not been measured yet.
            if (mMargin == 0) {
                float[] widths = new float[1];
                getPaint().getTextWidths("A", widths);
                mMargin = (int)widths[0];
            }

            return mMargin;
        }

        // get ChipsPadding
        @Override
        public int getChipsPadding() {
            return mChipPadding;
        }

        // get XOffset
        @Override
        public int getXOffset() {
            // Half the sum of padding and icon width, so padding 8 and icon 24 give 16.
            return (mChipPadding + mIconWidth) >> 1;
        }

        // get YOffset
        @Override
        public int getYOffset() {
            return mYOffset;
        }

        // get ChipsMarginStart
        @Override
        public int getChipsMarginStart() {
            return mChipMarginStart;
        }

        @Override
        public int getChipsMarginEnd() {
            return mChipMarginEnd;
        }

        /**
         * calculate the available width.
         * @return Width in pixel available for the chip.
         */
        private float calculateAvailableWidth() {
            Resources resources = getResources();

            // Smallest screen width in pixels, minus side padding, the label, its margin and the
            // reserved maximum width, capped at the view width, minus view padding and chip
            // padding on both sides. For example, 360 dp at density 3 is 1080 px; minus 48, 120,
            // 24 and 96 gives 792, a 900 px view keeps 792, and 8 px chip padding gives 776.
            int smallestScreenWidthDp = resources.getConfiguration().smallestScreenWidthDp;
            float density = resources.getDisplayMetrics().density;

            int paddingOnEachSide =
                    resources.getDimensionPixelSize(R.dimen.chips_editview_margin_padding) * 2;
            int labelWidth = mCallback == null ? 0 : mCallback.getLabelWidth();
            int labelMarginEnd = resources.getDimensionPixelSize(R.dimen.label_margin_end);
            int mDrawAddChipsEditview =
                    resources.getDimensionPixelSize(R.dimen.chip_editview_max_width);

            int chipsWidth = (int) (smallestScreenWidthDp * density - paddingOnEachSide - labelWidth
                    - labelMarginEnd - mDrawAddChipsEditview);
            int mCallbackCurrentWidth = EmailChipsEditText.this.getWidth();
            // Before layout getWidth returns 0, so the chips_editview_width dimension is used in
            // its place.
            if (mCallbackCurrentWidth == 0) {
                mCallbackCurrentWidth =
                        resources.getDimensionPixelSize(R.dimen.chips_editview_width);
            }
            chipsWidth =
                    (chipsWidth <= mCallbackCurrentWidth) ? chipsWidth : mCallbackCurrentWidth;
            return chipsWidth - getPaddingLeft() - getPaddingRight() - (2 * mChipPadding);
        }

    }

}
