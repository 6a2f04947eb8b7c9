/*
 * An AppCompat edit text that draws a fixed "static hint" label in front of the editable text. The
 * constructor reads the hint's text, color, width, size, gravity and padding from styled
 * attributes into a StaticHint, then builds its StaticLayout. getCompoundPaddingLeft widens the
 * left padding by the hint's width so typed text starts after it, and onDraw paints the hint into
 * that strip. Setters change one hint property and rebuild or invalidate only when the value
 * really changed. The view can also refuse input connections, and it offers private IME commands
 * to a listener before the default handling.
 */
package com.meizu.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.email.R;

public class EmailEditTextEx extends AppCompatEditText {
    /**
     * When set, this listener gets first chance at each private IME command in
     * onPrivateIMECommand.
     */
    private OnPrivateIMECommandListener privateImeCommandListener;
    private StaticHint staticHint = new StaticHint();
    /**
     * This flag and cursorAlwaysVisible are only stored by their setters and returned by the
     * getDefault... hooks.
     */
    private boolean optionsVisible = true;
    private boolean cursorAlwaysVisible = false;
    /**
     * When false, onCreateInputConnection returns null, so no input method connection is created.
     */
    private boolean inputMethodEnabled = true;

    public interface OnPrivateIMECommandListener {
        boolean handlePrivateIMECommand(String action, Bundle data);
    }

    public EmailEditTextEx(Context context) {
        this(context, null);
    }

    public EmailEditTextEx(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.editTextExStyle);
    }

    public EmailEditTextEx(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // The hint uses the edit text's own text size unless the size attribute overrides it.
        int textSize = (int) getTextSize();
        // Collects the hint padding. Any side whose attribute is absent stays 0.
        Rect rect = new Rect();
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.EmailEditTextEx, defStyle, 0);
        int count = array.getIndexCount();
        // Indexes into R.styleable.EmailEditTextEx
        for (int i = 0; i < count; i++) {
            // getIndex yields only the attributes actually present, so every hint property that is
            // not listed keeps its default.
            int index = array.getIndex(i);
            if (index == 5) {
                this.staticHint.setText(TextUtils.stringOrSpannedString(array.getText(index)));
            } else if (index == 7) {
                this.staticHint.setTextColor(array.getColorStateList(index));
            } else if (index == 6) {
                this.staticHint.setWidth(array.getDimensionPixelSize(index, 0));
            } else if (index == 8) {
                textSize = array.getDimensionPixelSize(index, 0);
            } else if (index == 0) {
                this.staticHint.setGravity(array.getInt(index, -1));
            } else if (index == 2) {
                rect.left = array.getDimensionPixelSize(index, 0);
            } else if (index == 3) {
                rect.right = array.getDimensionPixelSize(index, 0);
            } else if (index == 4) {
                rect.top = array.getDimensionPixelSize(index, 0);
            } else if (index == 1) {
                rect.bottom = array.getDimensionPixelSize(index, 0);
            }
        }
        // The TypedArray must not be used after it is recycled.
        array.recycle();
        // The Rect object itself is handed over, so the padding setters later change this same
        // instance.
        this.staticHint.setPadding(rect);
        this.staticHint.setTextSize(textSize);
        // The layout is built only after every property is set, because it depends on the text
        // size, width and padding.
        refreshStaticLayout();
    }

    private void refreshStaticLayout() {
        StaticHint hint = this.staticHint;
        if (hint != null) {
            hint.rebuildLayout();
        }
    }

    @Override
    public int getCompoundPaddingLeft() {
        // Makes the typed text start after the hint. For example, a base padding of 10 plus a hint
        // width of 40 starts the text at 50. An empty hint adds 0.
        return super.getCompoundPaddingLeft() + this.staticHint.getWidth();
    }

    protected boolean getDefaultCursorAlwaysVisible() {
        return this.cursorAlwaysVisible;
    }

    protected boolean getDefaultOptionsVisible() {
        return this.optionsVisible;
    }

    public int getStaticHintGravity() {
        return this.staticHint.getGravity();
    }

    public int getStaticHintPaddingBottom() {
        return this.staticHint.getPadding().bottom;
    }

    public int getStaticHintPaddingLeft() {
        return this.staticHint.getPadding().left;
    }

    public int getStaticHintPaddingRight() {
        return this.staticHint.getPadding().right;
    }

    public int getStaticHintPaddingTop() {
        return this.staticHint.getPadding().top;
    }

    public final int getStaticHintTextColor() {
        ColorStateList staticHintTextColor = this.staticHint.getTextColor();
        // Without a static color, or when the state has no match, this falls back to the current
        // hint color.
        return staticHintTextColor == null ? getCurrentHintTextColor() : staticHintTextColor.getColorForState(getDrawableState(), getCurrentHintTextColor());
    }

    public final int getStaticHintTextSize() {
        return this.staticHint.getTextSize();
    }

    public final int getStaticHintWidth() {
        return this.staticHint.getWidth();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (this.inputMethodEnabled) {
            return super.onCreateInputConnection(outAttrs);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        StaticHint hint = this.staticHint;
        if (hint != null && !hint.isTextEmpty()) {
            // Takes the base padding, without the hint width added, so the hint is drawn in the
            // strip to the left of the text.
            int padding = super.getCompoundPaddingLeft();
            int paddingTop = getExtendedPaddingTop();
            int[] drawableState = getDrawableState();
            // The edit text's hint color is only a fallback; StaticHint.draw uses its own color
            // list when one is set.
            ColorStateList textColor = getHintTextColors();
            int currentColor = textColor == null ? getCurrentHintTextColor() : textColor.getColorForState(drawableState, getCurrentHintTextColor());
            // save/restore keep this translation from affecting any later drawing.
            canvas.save();
            // Adding the scroll offsets keeps the hint in a fixed place while the text content
            // scrolls.
            canvas.translate((float) (getScrollX() + padding), (float) (getScrollY() + paddingTop));
            // The last argument is the height between the top and bottom padding. For example, a
            // height of 100 with padding 10 and 10 gives 80.
            this.staticHint.draw(canvas, drawableState, currentColor, (getHeight() - getExtendedPaddingBottom()) - paddingTop);
            canvas.restore();
        }
    }

    @Override
    public boolean onPrivateIMECommand(String action, Bundle data) {
        OnPrivateIMECommandListener onPrivateIMECommandListener = this.privateImeCommandListener;
        // Returns true if the listener handles the command. The superclass is asked only when
        // there is no listener or the listener declines.
        if ((onPrivateIMECommandListener == null || !onPrivateIMECommandListener.handlePrivateIMECommand(action, data)) && !super.onPrivateIMECommand(action, data)) {
            return false;
        }
        return true;
    }

    public void setCursorAlwaysVisible(boolean visible) {
        this.cursorAlwaysVisible = visible;
    }

    public void setMagnifierVisible(boolean visible) {
    }

    public final void setInputMethodEnabled(boolean enabled) {
        this.inputMethodEnabled = enabled;
    }

    public final void setOnPrivateIMECommandListener(OnPrivateIMECommandListener listener) {
        this.privateImeCommandListener = listener;
    }

    public void setOptionsVisible(boolean visible) {
        this.optionsVisible = visible;
    }

    public final void setStaticHint(int hintId) {
        // Resolves the string resource and then follows the same change check as the CharSequence
        // overload.
        setStaticHint(getContext().getResources().getText(hintId));
    }

    public final void setStaticHint(CharSequence hint) {
        // setText compares with TextUtils.equals, so setting equal text skips the rebuild and the
        // redraw.
        if (this.staticHint.setText(hint)) {
            this.staticHint.rebuildLayout();
            invalidate();
        }
    }

    public final void setStaticHintGravity(int gravity) {
        if (this.staticHint.setGravity(gravity)) {
            this.staticHint.rebuildLayout();
            invalidate();
        }
    }

    public void setStaticHintPaddingBottom(int paddingBottom) {
        // The padding setters change the shared Rect without a rebuild or invalidate, so a change
        // shows only after a later rebuild and redraw.
        this.staticHint.getPadding().bottom = paddingBottom;
    }

    public void setStaticHintPaddingLeft(int paddingLeft) {
        this.staticHint.getPadding().left = paddingLeft;
    }

    public void setStaticHintPaddingRight(int paddingRight) {
        this.staticHint.getPadding().right = paddingRight;
    }

    public void setStaticHintPaddingTop(int paddingTop) {
        this.staticHint.getPadding().top = paddingTop;
    }

    public final void setStaticHintTextColor(int color) {
        // The color is applied to the paint only at draw time, so no layout rebuild is needed.
        if (this.staticHint.setTextColor(ColorStateList.valueOf(color))) {
            invalidate();
        }
    }

    public final void setStaticHintTextSize(int textSize) {
        // The text size changes glyph metrics, so the layout must be rebuilt.
        if (this.staticHint.setTextSize(textSize)) {
            this.staticHint.rebuildLayout();
            invalidate();
        }
    }

    public final void setStaticHintWidth(int width) {
        // The width sets how wide the layout is, so the layout is rebuilt.
        if (this.staticHint.setWidth(width)) {
            this.staticHint.rebuildLayout();
            invalidate();
        }
    }

    /**
     * Holds the hint's properties, its paint and its cached StaticLayout. Each setter returns
     * whether the value changed.
     */
    private static final class StaticHint {
        /**
         * A shared metrics object passed to isBoring. getWidth checks the returned metrics against
         * it by identity.
         */
        private static final BoringLayout.Metrics DEFAULT_METRICS = new BoringLayout.Metrics();
        private CharSequence text;
        private int textSize;
        private ColorStateList textColor;
        /**
         * A value of 0 or less means the width is measured from the text.
         */
        private int width;
        /**
         * Stays null until a rebuild runs with non-empty text.
         */
        private StaticLayout layout;
        private BoringLayout.Metrics metrics = DEFAULT_METRICS;
        /**
         * setPadding replaces this Rect with the caller's own instance.
         */
        private Rect padding = new Rect();
        private TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        /**
         * By default the hint is left-aligned and centered vertically.
         */
        private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        public StaticHint() {
        }

        /**
         * With a fixed width above 0, that value is returned as is. Otherwise it is the measured
         * text width plus the horizontal padding, for example 30 + 4 + 6 = 40. An empty text gives
         * 0.
         */
        private int getWidth() {
            CharSequence hintText = this.text;
            if (TextUtils.isEmpty(hintText)) {
                return 0;
            }
            int ret = this.width;
            if (ret > 0) {
                return ret;
            }
            int desire;
            // isBoring returns null for text that needs full layout; otherwise it returns filled
            // metrics.
            BoringLayout.Metrics boring = BoringLayout.isBoring(hintText, this.paint, this.metrics);
            if (boring != null) {
                this.metrics = boring;
            }
            // Measures the text directly unless isBoring returned metrics other than the shared
            // default object.
            if (boring == null || boring == DEFAULT_METRICS) {
                desire = (int) Math.ceil((double) Layout.getDesiredWidth(hintText, this.paint));
            } else {
                desire = boring.width;
            }
            return this.padding.left + desire + this.padding.right;
        }

        public void draw(Canvas canvas, int[] stateSet, int defaultTextColor, int layoutHeight) {
            StaticLayout staticLayout = this.layout;
            // Builds the layout lazily on first draw. It stays null while the text is empty.
            if (staticLayout == null) {
                rebuildLayout();
            }
            if (this.layout != null) {
                ColorStateList color = this.textColor;
                if (color == null) {
                    this.paint.setColor(defaultTextColor);
                } else {
                    this.paint.setColor(color.getColorForState(stateSet, defaultTextColor));
                }
                // Gives state-aware spans the view's current drawable state.
                this.paint.drawableState = stateSet;
                int y = this.padding.top;
                // Any vertical gravity other than CENTER_VERTICAL and BOTTOM uses padding.top.
                int vgravity = this.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (vgravity == Gravity.CENTER_VERTICAL) {
                    // Centers the layout in the available height, ignoring padding. For example,
                    // (80 - 20) >> 1 = 30.
                    y = (layoutHeight - this.layout.getHeight()) >> 1;
                } else if (vgravity == Gravity.BOTTOM) {
                    // Aligns the layout to the bottom, less the bottom padding. For example, 80 -
                    // 20 - 5 = 55.
                    y = (layoutHeight - this.layout.getHeight()) - this.padding.bottom;
                }
                // Adds to the translation the caller already applied, so the hint lands at the
                // padded origin.
                canvas.translate((float) this.padding.left, (float) y);
                this.layout.draw(canvas);
            }
        }

        public int getGravity() {
            return this.gravity;
        }

        public Rect getPadding() {
            return this.padding;
        }

        public int getTextSize() {
            return this.textSize;
        }

        public ColorStateList getTextColor() {
            return this.textColor;
        }

        public boolean isTextEmpty() {
            return TextUtils.isEmpty(this.text);
        }

        public boolean setTextColor(ColorStateList newTextColor) {
            // Compares by identity, not equals, so an equal but distinct list counts as a change.
            if (this.textColor == newTextColor) {
                return false;
            }
            this.textColor = newTextColor;
            return true;
        }

        public boolean setGravity(int newGravity) {
            if (this.gravity == newGravity) {
                return false;
            }
            this.gravity = newGravity;
            return true;
        }

        public boolean setTextSize(int newTextSize) {
            if (this.textSize == newTextSize) {
                return false;
            }
            this.textSize = newTextSize;
            return true;
        }

        public boolean setText(CharSequence newText) {
            if (TextUtils.equals(this.text, newText)) {
                return false;
            }
            this.text = newText;
            return true;
        }

        public boolean setWidth(int newWidth) {
            if (this.width == newWidth) {
                return false;
            }
            this.width = newWidth;
            return true;
        }

        public void setPadding(Rect newPadding) {
            // Keeps the caller's Rect rather than a copy.
            this.padding = newPadding;
        }

        public void rebuildLayout() {
            Layout.Alignment alignment;
            // With empty text the previous layout stays, but onDraw skips drawing when the text is
            // empty.
            if (!TextUtils.isEmpty(this.text)) {
                // CENTER_HORIZONTAL centers, RIGHT aligns to the opposite edge, and anything else
                // aligns normally.
                switch (this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        alignment = Layout.Alignment.ALIGN_CENTER;
                        break;
                    case Gravity.RIGHT:
                        alignment = Layout.Alignment.ALIGN_OPPOSITE;
                        break;
                    default:
                        alignment = Layout.Alignment.ALIGN_NORMAL;
                        break;
                }
                this.paint.setTextSize((float) this.textSize);
                // The inner width is the hint width minus the horizontal padding, for example 50 -
                // 4 - 6 = 40. With a measured width this equals the text width. The line spacing
                // multiplier is 1 and no extra spacing is added.
                this.layout = new StaticLayout(this.text, this.paint, (getWidth() - this.padding.left) - this.padding.right, alignment, 1.0f, 0.0f, true);
            }
        }
    }
}
