/*
 * Provides a base list item that shows a dismissible tip card inside the conversation list and can
 * shrink itself away. Subclasses call checkViews to inflate the card layout into this frame once,
 * which wires the card body and close button to onClick; a close tap goes to dismiss and a body
 * tap goes to onTipsClick, both empty hooks here. The list adapter passes state in through the
 * ConversationSpecialItemView callbacks, which store the loader manager, folder, adapter and
 * position for subclasses. startDestroyAnimation drives setAnimatedHeight through an
 * ObjectAnimator, and onMeasure then reports that height instead of the measured one.
 */
package com.android.mail.ui;

import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.email.browse.ConversationCursor;
import com.android.email.preferences.MailPrefs;
import com.android.email.providers.Folder;
import com.android.email.ui.AdapterCallback;

/**
 * Base class for embedded tips in the conversation list.
 * 中文名称：内嵌提示
 */
public class ConversationTipsView extends FrameLayout implements View.OnClickListener,
        ConversationSpecialItemView {

    protected boolean mShown;
    /**
     * 持有 LoaderManager
     */
    protected LoaderManager mLoaderManager;
    /**
     * Obtained from MailPrefs.get in the constructor, so it is set before any list callback
     * reaches the instance.
     */
    protected MailPrefs mMailPrefs;
    /**
     * Set by setAdapter and stays null until the list adapter calls it.
     */
    protected AdapterCallback mAdapter;
    /**
     * Filled by initViews from tips_text; it may stay null if the layout lacks that view, and
     * initViews allows for that.
     */
    protected TextView mText;
    /**
     * Also serves as the inflate-once flag: checkViews inflates the layout only while this is
     * null.
     */
    protected View mSwipeableContent;
    /**
     * 动画高度
     */
    private int mAnimatedHeight = -1;
    /**
     * Shared by all instances; 0 means not yet loaded, so the first constructor reads it from
     * resources unless setShrinkAnimationDuration already stored a nonzero value.
     */
    private static int sShrinkAnimationDuration;

    /**
     * Folder on cursor update, subclasses are expected to initialize value here
     */
    protected Folder mFolder = null;
    protected int mPosition = 0;

    public ConversationTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConversationTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources res = context.getResources();
        // Only the first construction does the resource lookup; later instances reuse the static
        // value.
        if(sShrinkAnimationDuration == 0) {
            setShrinkAnimationDuration(res.getInteger(R.integer.conversation_tips_view_0005));
        }

        mMailPrefs = MailPrefs.get(context);
    }

    public ConversationTipsView(Context context) {
        this(context, null);
    }

    /**
     * 确保mSwipeableContent和布局都存在
     * @see #checkViews()
     * @see #initViews()
     * 由 {@link #mSwipeableContent} 为空决定是否新建
     */
    protected void checkViews() {
        if (mSwipeableContent == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Inflates with this frame as the root, attaching the card's views as children so the
            // findViewById calls in initViews can find them.
            layoutInflater.inflate(R.layout.conversation_tips_view_0050, this);
            initViews();
        }
    }

    /**
     * @return the String res id to display
     * 中文名称：返回要显示的字符串id
     */
    protected int getTipsTextResId() {
        // The base tip has no text, because initViews sets text only for ids above 0; subclasses
        // override this to return a string resource.
        return -1;
    }

    protected void initViews() {
        // swipe_content and close_button must exist in the inflated layout, since both are used
        // without a null check; tips_text is optional.
        mSwipeableContent = findViewById(R.id.swipe_content);
        mSwipeableContent.setOnClickListener(this);

        mText = (TextView) findViewById(R.id.tips_text);

        if(mText != null) {
            final int tipsTextResId = getTipsTextResId();
            if(tipsTextResId > 0) {
                mText.setText(tipsTextResId);
            }
        }

        final View closeButton = this.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * When we want to animate the closing of the conversation tips view,
         * we want to slowly decrease its height to 0. To do this, we override the height
         * that onMeasure gives us and instead set it to a value that starts at the inital
         * height and animates down to 0, as set by the method below.
         * 中文名称：当我们要为对话提示视图的关闭设置动画时，我们希望将其高度缓慢减小到0。 为此，
         * 我们覆盖onMeasure提供给我们的高度，而是将其设置为从初始值开始，然后将其减小到0，如下面的方法所设置。
         */
        if (mAnimatedHeight == -1) {
            /**
             * mAnimatedHeight未初始化时,调用默认实现测量
             * @see android.view.View#onMeasure(int, int)
             */
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // 设定值
            this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mAnimatedHeight);
        }
    }

    /**
     * Called by the ObjectAnimator in startDestroyAnimation through the property name
     * animatedHeight, so renaming this setter stops the animation from reaching it. Each call
     * requests layout, which runs onMeasure with the new height.
     */
    public void setAnimatedHeight(int animatedHeight) {
        mAnimatedHeight = animatedHeight;
        requestLayout();
    }

    /**
     * Animate this tips card to zero height.
     * 中文名称：将此提示卡设置为零高度。
     */
    protected void startDestroyAnimation() {
        // Starting from the laid-out height, for example 120 px, the animator steps the height
        // from 120 down to 0 over sShrinkAnimationDuration milliseconds, slowing toward the end
        // with a deceleration factor of 2. Setting mAnimatedHeight first switches onMeasure to the
        // override before the first frame. Nothing here resets it to -1, so the view keeps
        // measuring at 0 afterwards.
        final int currentHeight = this.getHeight();
        mAnimatedHeight = currentHeight;
        final ObjectAnimator shrinkAnimator = ObjectAnimator.ofInt(this,
                "animatedHeight", currentHeight, 0);
        final Interpolator decelerate = new DecelerateInterpolator(2.0f);
        shrinkAnimator.setInterpolator(decelerate);
        shrinkAnimator.setDuration(sShrinkAnimationDuration);
        shrinkAnimator.start();
    }

    /**
     * Overrides the shared duration for every instance; a nonzero value set before the first
     * construction also skips the resource read.
     */
    public static void setShrinkAnimationDuration(final int shrinkAnimationDuration) {
        sShrinkAnimationDuration = shrinkAnimationDuration;
    }

    @Override
    public void onGetView() {
    }

    /**
     * Records the position, then returns false, so the base tip is never listed and subclasses
     * decide visibility.
     */
    @Override
    public boolean getShouldDisplayInList(int position) {
        mPosition = position;
        return false;
    }

    /**
     * Keeps the loader manager for subclasses; the saved state is ignored here.
     */
    @Override
    public void bindFragment(LoaderManager loaderManager, Bundle savedInstanceState) {
        mLoaderManager = loaderManager;
    }

    /**
     * Keeps the latest folder for subclasses; the cursor is not used here.
     */
    @Override
    public void onUpdate(Folder folder, ConversationCursor c) {
        mFolder = folder;
    }

    @Override
    public void setAdapter(AdapterCallback adapter) {
        mAdapter = adapter;
    }

    @Override
    public void cleanup() {
    }

    /**
     * Returning true lets taps reach this item, so onClick can receive them from the card.
     */
    @Override
    public boolean acceptsUserTaps() {
        return true;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
    }

    @Override
    public void onCabModeEntered() {
    }

    @Override
    public void onCabModeExited() {
    }

    @Override
    public void onConversationListVisibilityChanged(boolean visible) {
    }

    @Override
    public void onConversationSelected() {
    }

    protected void onTipsClick() {
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // Routes by view id: the close button calls dismiss, the card body calls onTipsClick, and
        // any other view is ignored.
        switch (id) {
            case R.id.close_button:
                dismiss();
                break;
            case R.id.swipe_content:
                onTipsClick();
                break;
            default:
                break;
        }
    }

    /**
     * Called when the close button is tapped; it is empty here, so tapping close does nothing
     * unless a subclass overrides it.
     */
    public void dismiss() {

    }

}
