/*
 * A recipient row, made of a title, a chip input and an add-contacts button, inflated from
 * recipient_base_layout by the base class with the shared divider below. The constructor reads the
 * title text and the button's icon id from styled attributes. Attaching applies the icon and syncs
 * the focus look with the input's current focus. Focus changes on the input restyle the divider
 * and show the button only while focused, and a button tap reports this layout's id to the
 * AddContactsListener.
 */
package com.android.email.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.email.R;
import com.android.email.chips.COUIRecipientEditTextView;

/**
 * 收件人ChipEditText布局，包括标题和加号按钮
 */
public class RecipientLayout extends ComposeEditTextLayout implements View.OnClickListener {
    /**
     * 收件人label的文本
     */
    private TextView titleView;
    /**
     * 收件人输入框
     */
    private COUIRecipientEditTextView recipientEditText;
    /**
     * 设置添加收件人监听
     */
    private AddContactsListener addContactsListener;
    /**
     * Resource id of the add button's icon, read at construction and applied in
     * onAttachedToWindow; 0 if the attribute is unset.
     */
    private int iconResId;
    /**
     * 添加收件人的按钮
     */
    private ImageView addContactsButton;

    public RecipientLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipientLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecipientLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecipientLayout, defStyleAttr, defStyleRes);
        // These views already exist here because the base constructor inflated the content layout.
        this.recipientEditText = findViewById(R.id.recipient_edit_text);
        this.titleView = findViewById(R.id.recipient_title);
        this.addContactsButton = findViewById(R.id.recipient_add_contacts);

        // Attribute index 1 holds the title text and index 0 the icon resource, following the
        // order of the RecipientLayout styleable.
        this.titleView.setText(typedArray.getString(1));
        this.iconResId = typedArray.getResourceId(0, 0);

        this.addContactsButton.setOnClickListener(this);
        // The base class's focus handler routes focus changes to setViewStateByFocus.
        this.recipientEditText.setOnFocusChangeListener(this);
        // Recycled only after both values are read, since a TypedArray must not be used after
        // recycle.
        typedArray.recycle();
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.recipient_base_layout;
    }

    public COUIRecipientEditTextView getRecipientEditTextView() {
        return this.recipientEditText;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the current focus state on attach, since no focus change may arrive before the
        // first draw.
        setViewStateByFocus(this.recipientEditText.hasFocus());
        Drawable addButtonIconDrawable = getContext().getDrawable(iconResId);
        addContactsButton.setImageDrawable(addButtonIconDrawable);
    }

    @Override
    public void onClick(View v) {
        if (this.addContactsListener != null) {
            // Passes this layout's view id so one listener can tell rows apart.
            addContactsListener.onAddContactsRequested(getId());
        }
    }

    /**
     * 设置添加联系人按钮的监听器
     *
     * @param listener      监听器
     */
    public void setAddContactsListener(AddContactsListener listener) {
        this.addContactsListener = listener;
    }

    /**
     * 设置标题文本
     * @param titleText 标题文本
     */
    public void setTitle(String titleText) {
        this.titleView.setText(titleText);
    }

    public void setTitle(int textRes) {
        this.titleView.setText(textRes);
    }

    @Override
    protected void setViewStateByFocus(boolean focused) {
        super.setViewStateByFocus(focused);
        // INVISIBLE rather than GONE keeps the button's space, so the row does not shift as focus
        // moves.
        this.addContactsButton.setVisibility(focused ? VISIBLE : INVISIBLE);
    }

    public interface AddContactsListener {

        /**
         * 添加联系人
         *
         * @param inputLayoutId 输入收件人布局的ID
         */
        void onAddContactsRequested(int inputLayoutId);

    }
}
