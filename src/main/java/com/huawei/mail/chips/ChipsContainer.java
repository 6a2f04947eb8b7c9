/*
 * Shows a row of recipient chips that can be shrunk to a one-line summary or expanded into an edit
 * field. Typed entries come in through the ChipsEditText callback, are turned into elements by
 * subclass hooks, and pass through validation and duplicate checks before they are appended to
 * mList. Subclasses supply the element rules by overriding constructNewObject, isValidate,
 * isDuplicated, updateElemnet and the added or removed hooks. Focus changes switch between expand
 * and shrink, and after an element is removed, a focus change or an explicit request, the
 * encryption-related UI is refreshed through the shared HwChipsContainerEx instance, which also
 * holds the GAL callback.
 */
package com.huawei.mail.chips;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.ChipsInterface;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;

public class ChipsContainer<E extends ChipsInterface> extends TableRow implements
        View.OnFocusChangeListener, AdapterView.OnItemClickListener, ChipsEditText.Callback {

    protected ViewGroup mChipsEditLayout;

    protected ChipsEditText mChipsEditText;

    protected TextView mChipsFirst;

    protected View mChipsAdd;

    protected ImageView mChipsExpender;

    /**
     * Counts recipients held outside this row; it only affects the summary text when the row is
     * not editable.
     */
    protected int mOtherRecipientSize;

    /**
     * Reset at the start of every addElements call, so it reflects only the most recent batch.
     */
    protected boolean mHasDuplicated;

    /**
     * This class only reads it; it decides whether expanding shows the edit field, whether
     * duplicate toasts appear and how the summary count is formed.
     */
    protected boolean mEditable;

    protected ArrayList<E> mList = new ArrayList<E>();
    private HwChipsContainerEx mHwChipsContaionerEx = HwChipsContainerEx.getInstance();

    public interface GalCallback {
        public void commitOneEntry(String p7sSubject);

        public void updateEncUi();

        public void updateOnEntry(String toType);

    }

    public void setGalCallBack(GalCallback callBack) {
        mHwChipsContaionerEx.setGalCallBack(callBack);
    }

    public GalCallback getGalCallBack() {
        return mHwChipsContaionerEx.getGalCallBack();
    }

    public interface Callback {

    }

    public ChipsContainer(Context context) {
        super(context);
    }

    public ChipsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        mChipsFirst = (TextView) findViewById(R.id.edit_name);
        mChipsEditLayout = (ViewGroup) findViewById(R.id.chips_edit_layout);

        mChipsEditText = (ChipsEditText) findViewById(R.id.chips_edit);
        mChipsEditText.setCallback(this);
        mChipsEditText.setOnFocusChangeListener(this);
        mChipsAdd = findViewById(R.id.add);
        // Tapping the row while it lacks focus expands it; in read-only mode the tap is also
        // reported as a usage event.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasFocus()) {
                    expand();

                    if (!mEditable) {
                        EmailBigDataReport.reportData(1119, "{CONVERSATION_CHIPS_TO:%d}", 1);
                    }
                }
            }
        });

        mChipsExpender = (ImageView) findViewById(R.id.chips_expender);
        mChipsExpender.setImageResource(R.drawable.ic_img_bg_arrow_down_v5);

    }

    public ChipsEditText getChipsEditText() {
        return mChipsEditText;
    }

    public View getChipsAdd() {
        return mChipsAdd;
    }

    /**
     * An out-of-range index is logged with a stack trace and yields null instead of throwing; a
     * real removal fires onElementRemoved before the encryption UI refresh.
     */
    protected E removeElement(int index) {
        if (index < 0 || index >= mList.size()) {
            LogUtils.e("ChipsContainer", new Throwable(), "invalid index, index: %d, size: %d", index,
                    mList.size());
            return null;
        }

        E element = mList.remove(index);
        if (null != element) {
            onElementRemoved(element);
            mHwChipsContaionerEx.updateEncUi();
        }

        return element;
    }

    protected void onElementRemoved(E element) {

    }

    protected void onElementAdded(E element) {

    }

    protected E getElement(int index) {
        if (index < 0 || index >= mList.size()) {
            LogUtils.e("ChipsContainer", new Throwable(), "index out of bounds, index: %d, size: %d",
                    index, mList.size());
            return null;
        }

        return mList.get(index);
    }

    /**
     * Wraps the single element in a one-item array so the same validation, duplicate and toast
     * handling applies.
     */
    protected boolean addElement(E element) {
        return addElements((E[]) new ChipsInterface[] {
                element
        });

    }

    /**
     * Returns false only for a null array; otherwise it returns true even if every element was
     * rejected, so callers learn about rejections only through the toasts.
     */
    protected boolean addElements(E[] elements) {
        if (null == elements) {
            return false;
        }

        boolean ex = false;
        mHasDuplicated = false;
        for (int i = 0; i < elements.length; ++i) {

            // Invalid elements are skipped one by one, but the invalid toast is shown at most once
            // after the loop.
            if (!isValidate(elements[i])) {
                ex = true;
                continue;
            }

            // A failed add or a refused update of an existing element both count as duplicates.
            boolean added = addElementsInner(elements[i]);
            if (!added) {
                mHasDuplicated = true;
            }

        }

        if (ex) {
            showInvalidToast();
        }

        if (mHasDuplicated) {
            showDuplicatedToast();
        }

        return true;
    }

    /**
     * A new element is appended and announced through onElementAdded; a duplicate is never
     * appended and is instead handed to updateElemnet with the element already in the list.
     */
    private boolean addElementsInner(E element) {
        int idx = getDuplicatedIndex(element);
        if (idx < 0) {
            boolean ret = mList.add(element);
            if (ret) {
                onElementAdded(element);
            }
            return ret;
        } else {
            E origin = mList.get(idx);
            return updateElemnet(origin, element);
        }
    }

    /**
     * A linear scan that returns the first match, or -1 when none matches or the list is empty.
     */
    private int getDuplicatedIndex(E element) {

        int list_size = mList.size();
        for (int i = 0; i < list_size; ++i) {
            E temp = mList.get(i);
            if (isDuplicated(temp, element)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The default never matches, so without an override every valid element is appended, repeats
     * included.
     */
    protected boolean isDuplicated(E origin, E element) {
        return false;
    }

    /**
     * The default refuses every update, which marks the batch as containing duplicates.
     */
    protected boolean updateElemnet(E origin, E element) {
        return false;
    }

    protected boolean isValidate(E element) {
        return element != null;
    }

    protected void showInvalidToast() {
        Context context = getContext();
        HwUtils.showToastSpecial(context, context.getString(R.string.recipient_error_inner), true);
    }

    /**
     * Duplicate warnings are shown only while the row is editable.
     */
    protected void showDuplicatedToast() {
        if (mEditable) {
            Context context = getContext();
            HwUtils.showToastSpecial(context, context.getString(R.string.duplicate_recipient),
                    true);
        }
    }

    /**
     * Empty means no chips and no typed text still waiting to be committed.
     */
    public boolean isEmpty() {
        return mList.isEmpty() && mChipsEditText.length() == 0;
    }

    public void shrink() {
        int size = mList.size();
        // The row stays expanded when there are no chips or when the edit field shows an error, so
        // the error stays visible.
        boolean shrink = (size > 0 && TextUtils.isEmpty(mChipsEditText.getError()));
        mChipsEditLayout.setVisibility(shrink ? View.GONE : View.VISIBLE);
        mChipsFirst.setVisibility(shrink ? View.VISIBLE : View.GONE);
        if (shrink) {
            StringBuilder dispalyText = new StringBuilder();
            dispalyText.append(mList.get(0).getDisplayPersonal());
            // Editable rows count only their own extra chips; for example, three chips show the
            // first name plus the plural text for 2.
            if (mEditable && size > 1) {
                dispalyText.append(" ").append(getShrinkSuffixText(size - 1));
            }
            // Read-only rows also count the other recipients; for example, one chip with
            // mOtherRecipientSize 2 shows the first name plus the plural text for 2.
            if (!mEditable && mOtherRecipientSize + size > 1) {
                dispalyText.append(" ").append(getShrinkSuffixText(mOtherRecipientSize + size - 1));
            }
            mChipsFirst.setText(dispalyText.toString());
        }
    }

    /**
     * In read-only mode both the edit layout and the summary are hidden after expanding.
     */
    public void expand() {
        mChipsEditLayout.setVisibility(mEditable ? View.VISIBLE : View.GONE);
        mChipsFirst.setVisibility(View.GONE);
        if (mEditable) {
            // Focus is requested and the cursor moved to the end only when the layout lacks focus,
            // so an existing cursor position is kept.
            if (!mChipsEditLayout.hasFocus()) {
                mChipsEditLayout.requestFocus();
                mChipsEditText.setSelection(mChipsEditText.length());
            }

            showSoftInput();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Returns null for a null entry or when no element could be built, the destination text for an
     * invalid entry, and an empty string once the element was added.
     */
    @Override
    public String commitOneEntry(RecipientEntry entry) {
        if (null == entry) {
            return null;
        }

        if (!entry.isValid()) {
            return entry.getDestination();
        }

        E object = constructNewObject(entry);
        if (null != object) {
            addElement(object);

            // The GAL side is notified with the destination even when addElement rejected the
            // element as a duplicate.
            mHwChipsContaionerEx.commitOneEntry(entry.getDestination());
            return "";
        }
        return null;
    }

    @Override
    public void doUpdateUi() {
        mHwChipsContaionerEx.updateEncUi();
    }

    protected E constructNewObject(RecipientEntry entry) {
        return null;
    }

    /**
     * Losing focus commits any pending typed text before shrinking, so the new chip is included in
     * the summary.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mEditable) {
            if (hasFocus) {
                expand();
            } else {
                if (mChipsEditText.needCommitChips()) {
                    mChipsEditText.commitDefault();
                }

                shrink();
            }

        }
        // The refresh runs on every focus change, in editable and read-only mode alike.
        mHwChipsContaionerEx.updateEncUi();

    }

    @Override
    public int getAddressQuantity() {
        return null == mList ? 0 : mList.size();
    }

    /**
     * start input method
     */
    protected void showSoftInput() {
        HwUtils.showSoftInput(getContext(), mChipsEditText);
    }

    /**
     * Sets the number of other recipients counted in the shrunk summary text.
     *
     * @param otherRecipientSize number of other recipients
     */
    public void setOtherRecipientSize(int otherRecipientSize) {
        mOtherRecipientSize = otherRecipientSize;
    }

    @Override
    public int getLabelWidth() {
        return 0;
    }

    /**
     * The count is passed both as the plural quantity and as the format argument, so the text
     * matches the number shown.
     */
    private String getShrinkSuffixText(int originalNumber) {
        Context context = getContext();
        String shrinkSuffixText = context.getResources().getQuantityString(
                R.plurals.plus_num, originalNumber, originalNumber);
        return shrinkSuffixText;
    }

    /**
     * Delegates with the live list and edit field, so the helper works on this row's current
     * chips.
     */
    public void clearAddressSmime() {
        mHwChipsContaionerEx.clearAddressSmime(mList, mChipsEditText);
    }

    public void setChipColor(boolean hasSetColor) {
        mHwChipsContaionerEx.setChipColor(mChipsFirst, hasSetColor);
    }

}
