package com.amazon.pim.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.amazon.pim.platform.api.AccountChipViewInterface;

/**
 * Stand-in for the Amazon PIM platform's widget factory, which makes the platform's widgets in
 * the device's theme. Its account chip here is a plain one: a solid circle in the account's
 * colour (the device's 3D style is not drawn).
 */
public class WidgetFactory {
    private static final WidgetFactory sInstance = new WidgetFactory();

    public static WidgetFactory getInstance() {
        return sInstance;
    }

    public AccountChipViewInterface createAccountChipView(Context context, boolean enable3d) {
        return new AccountChipView(context);
    }

    private static class AccountChipView extends View implements AccountChipViewInterface {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        AccountChipView(Context context) {
            super(context);
            int size = (int) (24 * context.getResources().getDisplayMetrics().density);
            setMinimumWidth(size);
            setMinimumHeight(size);
            mPaint.setColor(0);
        }

        @Override
        public void updateIcon(int color, boolean animate) {
            mPaint.setColor(color);
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        }
    }

    /** The inflater of the platform's widgets in the context's theme. */
    public android.view.LayoutInflater createLayoutInflater(Context context) {
        return android.view.LayoutInflater.from(context);
    }
}
