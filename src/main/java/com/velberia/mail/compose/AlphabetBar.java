/*
 * Draws a vertical column of index letters, read from the view's styled attributes, and lets the
 * user select one by touch or from code. Touches map the vertical position to a letter index,
 * which then goes through the same update path as selecting by index from code. That path stores
 * the selection, redraws, calls the listener and shows the letter in an optional toast view. A
 * shared handler hides that view one second after a touch ends, or after a code update that asks
 * for auto-hide.
 */
package com.velberia.mail.compose;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.log.utils.LogUtils;

import java.util.HashMap;

/**
 * 字母索引栏，
 * 触摸或指定字符时选中对应字母，并回调字母改变事件
 */
public class AlphabetBar extends View{
    /***********************************Interface*****************************************/
    public interface OnTouchingLetterChangedListener{
        void onTouchingLetterChanged(String s);
    }

    private CharSequence[] mIndexChars;
    private Paint paint = new Paint();
    /**
     * Index of the highlighted letter; -1 means nothing is selected yet.
     */
    private int choose = -1;
    /**
     * Maps each letter to its position so a char can be turned into an index; a repeated letter
     * keeps only its last position.
     */
    private HashMap<CharSequence, Integer> mIndexCharsMap = new HashMap<CharSequence, Integer>();;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    private Handler mHandler = new Handler();

    private TextView mAlphabetToast;

    private int mTextSize;

    /**
     * Uses INVISIBLE rather than GONE, so the toast view keeps its place in the layout.
     */
    private Runnable mHiddenToastViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAlphabetToast != null) {
                mAlphabetToast.setVisibility(View.INVISIBLE);
            }
        }
    };

    public AlphabetBar(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.alphabet);
        // Takes the first attribute of the alphabet styleable as the ordered list of letters.
        mIndexChars = a.getTextArray(0);
        a.recycle();
        for (int i = 0; i < mIndexChars.length; i++) {
            mIndexCharsMap.put(mIndexChars[i], i);
        }

        // Converts 8sp into pixels for the current display density.
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,8,context.getResources()
                .getDisplayMetrics());
    }

    public void setAlphabetToast(TextView tv){
        mAlphabetToast = tv;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Each letter gets an equal slot; for example, height 260 and 26 entries give 10px per
        // slot.
        int singleHeight = height / mIndexCharsMap.size();
        for (int i = 0; i < mIndexCharsMap.size(); i++) {
            paint.setColor(getResources().getColor(R.color.alphabet_item_normal));
            paint.setAntiAlias(true);
            paint.setTextSize(mTextSize);
            if (i == choose) {
                paint.setColor(getResources().getColor(R.color.alphabet_item_select));
                paint.setFakeBoldText(true);
            }
            // Centres the letter horizontally by subtracting half its measured width from the
            // middle of the view.
            float xPos = width / 2 - paint.measureText((String) mIndexChars[i]) / 2;
            // Places the text baseline at the bottom of slot i; with 10px slots, letter 2 is drawn
            // at y=30.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText((String) mIndexChars[i], xPos, yPos, paint);
            // Clears the colour and bold settings so that only the chosen letter is highlighted.
            paint.reset();
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // Scales the touch position to a letter index; with height 260, 26 letters and y=95, the
        // result is 9.5, truncated to 9. Positions outside the bar give out-of-range indexes,
        // which updateCurrentSection ignores.
        final int c = (int) (y / getHeight() * mIndexChars.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
                invalidate();
                //隐藏toast
                if (mAlphabetToast != null) {
                    mHandler.removeCallbacks(mHiddenToastViewRunnable);
                    // Hides the toast one second after the finger lifts, replacing any hide that
                    // is already pending; the selection stays.
                    mHandler.postDelayed(mHiddenToastViewRunnable, 1000);
                }
                break;
            default:
                if (oldChoose != c) {
                    updateCurrentSection(c,true,false);
                }
                break;
        }
        // Consumes every touch event, so this view keeps receiving the whole gesture.
        return true;
    }

    /**
     * 修改字母栏选中字母
     * @param chooseIndex 字母在索引字符数组中的索引
     * @param isInvokeListener  是否回调字母改变事件
     * @param isAutoHideToastView 是否自动隐藏Toast
     */
    public void updateCurrentSection(int chooseIndex,boolean isInvokeListener,boolean isAutoHideToastView) {
        // Does nothing when the index is unchanged or out of range, so a drag fires the listener
        // once per letter.
        if (choose != chooseIndex) {
            if (chooseIndex >=0 && chooseIndex < mIndexChars.length) {
                if (isInvokeListener && onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged((String) mIndexChars[chooseIndex]);
                }
                if (mAlphabetToast != null) {
                    mAlphabetToast.setText(mIndexChars[chooseIndex]);
                    mAlphabetToast.setVisibility(View.VISIBLE);
                }
                choose = chooseIndex;
                invalidate();
                // Cancels a pending hide so the newly shown toast is not hidden early.
                mHandler.removeCallbacks(mHiddenToastViewRunnable);
                if (isAutoHideToastView) {
                    //自动隐藏Toast
                    mHandler.postDelayed(mHiddenToastViewRunnable, 1000);
                }
            }
        }
    }

    /**
     * 修改字母栏选中项
     * 直接通过字符让字母栏定位到相应字符
     * @param chooseChar 要选中的字符
     * @param isInvokeListener 是否回调字母改变事件
     * @param isAutoHideToastView 是否自动隐藏Toast
     */
    public void updateCurrentSection(char chooseChar,boolean isInvokeListener,boolean isAutoHideToastView){
        if (null == String.valueOf(chooseChar)){
            LogUtils.e("AlphabetBar","String.valueOf(secChar) == null");
            return;
        }
        // Letters not in the index list are logged and ignored.
        if (null == mIndexCharsMap.get((String.valueOf(chooseChar)))){
            LogUtils.e("AlphabetBar","mIndexCharsMap.get((String.valueOf(secChar))) == null" +
                    " and secChar is "+chooseChar);
            return;
        }
        updateCurrentSection(mIndexCharsMap.get((String.valueOf(chooseChar))),isInvokeListener,isAutoHideToastView);
    }

    /**
     * 设置字母改变事件监听器
     * @param mListener 字母改变事件监听器
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener mListener) {
        onTouchingLetterChangedListener = mListener;
    }
}
