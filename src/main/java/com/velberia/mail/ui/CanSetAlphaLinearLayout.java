/*
 * A LinearLayout that changes its own alpha as it is touched. It reads normal, pressed and
 * disabled values from the SetAlpha styleable, falling back to 1.0, 0.6 and 0.3. It then applies
 * the normal value, or the disabled one if it is not clickable, and registers itself as its own
 * touch listener. While it is clickable, a down event switches to the pressed alpha and an up or
 * cancel restores the normal one; moves leave it unchanged.
 */
package com.velberia.mail.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.email.R;

/**
 * 带设置透明度的LinearLayout，本Layout继承自LinearLayout，当未动作或者被点击时候设置的透明度是不一样的
 */
public class CanSetAlphaLinearLayout extends LinearLayout implements View.OnTouchListener {

    /**
     * Public and writable, but a changed value only shows on the next touch event that applies it,
     * since nothing reapplies alpha when a field changes.
     */
    public float alphaNormal = 1.00f;
    public float alphaPressed = 0.60f;
    public float alphaDisabled = 0.3f;

    public CanSetAlphaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        parseAttribute(context, attrs);

        // Runs once, at construction, so a later change to clickability does not switch to or from
        // the disabled alpha; after this, only touches change alpha.
        setAlpha();
    }

    /**
     * 解析xml里面的属性
     * 
     * @param context
     * @param attrs
     */
    private void parseAttribute(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SetAlpha);
        // R.styleable.SetAlpha indices: 0 is disabled, 1 is normal and 2 is pressed. The current
        // field values serve as defaults when an attribute is absent.
        alphaNormal = a.getFloat(1, alphaNormal);
        alphaPressed = a.getFloat(2, alphaPressed);
        alphaDisabled = a.getFloat(0, alphaDisabled);
        a.recycle();
    }

    private void setAlpha() {
        setAlpha(alphaNormal);
        if (!this.isClickable()) {
            setAlpha(alphaDisabled);
        }
        this.setOnTouchListener(this);
    }

    // 当有touch事件的时候，变更透明度
    private void updateAlpha(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(alphaPressed);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // No break here: UP falls through to the CANCEL case, so both restore the normal
            // alpha.
            case MotionEvent.ACTION_UP:
                // 当用户放开手指的时候，还原透明度
            case MotionEvent.ACTION_CANCEL:
                // 当此事件放生时，代表用户已经滑出内容区域，代表放弃点击
                setAlpha(alphaNormal);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (this.isClickable()) {
            updateAlpha(view, event);
        }
        // Returning false leaves the event unconsumed, so the layout's normal touch and click
        // handling still runs after the alpha change.
        return false;
    }
}
