/*
 * Base for compose-screen input rows. The subclass supplies a content layout, which is inflated
 * first, and a shared divider is appended below it. Focus changes arrive through onFocusChange and
 * pass to setViewStateByFocus, which subclasses extend; the base part restyles the divider. A
 * focused row gets the selected height and the theme's primary color, an unfocused one the normal
 * height and the divider color.
 */
package com.android.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.android.email.R;
import com.android.email.utils.ResourcesUtils;
import com.garberex.appcompat.contextutil.COUIContextUtil;

/**
 * 邮件编写页面，通用的EditText布局
 */
public abstract class ComposeEditTextLayout extends LinearLayout implements View.OnFocusChangeListener {

    /**
     * 分割线
     */
    private final View divider;

    public ComposeEditTextLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComposeEditTextLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ComposeEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(LinearLayout.VERTICAL);
        // getContentLayoutResId is called during construction, before subclass fields are
        // assigned, so implementations must return a value that does not depend on their own
        // fields.
        LayoutInflater.from(context).inflate(getContentLayoutResId(), this);
        // Inflated after the content, so the divider is the last child and sits below it.
        LayoutInflater.from(context).inflate(R.layout.compose_common_divider, this);
        this.divider = findViewById(R.id.divider_compose);
    }

    /**
     * @return 内容布局的LayoutId
     */
    @LayoutRes
    public abstract int getContentLayoutResId();

    @Override
    public void onFocusChange(View view, boolean focused) {
        setViewStateByFocus(focused);
    }

    /**
     * 根据当前控件的focus状态设置对应的展示内容
     *
     * @param focused true：focused
     *                false：blurred
     */
    protected void setViewStateByFocus(boolean focused) {
        // Subclasses override the enclosing method to add their own changes and call super so the
        // divider stays in step.
        setDividerState(focused);
    }

    /**
     * 根据当前控件的focus状态设置属性
     *
     * @param focused true：focused
     *                false：blurred
     */
    protected void setDividerState(boolean focused) {
        // Height is changed on the existing params and then reassigned, so the next layout pass
        // uses it.
        ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
        layoutParams.height = focused ?
                getResources().getDimensionPixelSize(R.dimen.compose_recipient_divider_height_selected) :
                getResources().getDimensionPixelSize(R.dimen.compose_recipient_divider_height);
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(focused ? COUIContextUtil.getAttrColor(getContext(), com.oplus.sauaar.R.attr.couiColorPrimary) : ResourcesUtils.getColor(com.oplus.sauaar.R.color.coui_color_divider));
    }

}
