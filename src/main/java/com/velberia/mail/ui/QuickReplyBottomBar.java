/*
 * A quick-reply bottom bar that inflates its layout into itself. It lets the user choose reply-all
 * or reply-only, fills in and sizes the to and cc lines for a message, and fades a given icon
 * while it expands or collapses the input panel. animateIconAlpha starts animateReplyPanel, so the
 * two 300 ms animations run together. The button clicks update the selection, the input hint and
 * an optional listener. The panel height and the to/cc line heights are cached in fields once
 * known. The bar's height goes into a static field that every instance shares.
 */
package com.velberia.mail.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.providers.Account;
import com.android.email.providers.Message;
import com.norvavio.multiwindow.utils.KeyboardUtil;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.mail.utils.AddressUtils;
import com.velberia.mail.utils.ReplyRecipientUtils;

import java.util.ArrayList;

import statistics.StatisticsTracker;

public class QuickReplyBottomBar extends RelativeLayout implements View.OnClickListener {
    private Context context;

    public TextView toText;
    public TextView ccText;
    public TextView expandIcon;

    /** 是否全部回复 */
    private boolean replyAll = true;

    /**
     * Holds the current mode in its low four bits and the previous mode in the next four bits; see
     * setMode.
     */
    private int replyMode;

    public TextView replyButton;
    public View bottomDivider;
    public View normalOthersView;
    public   EditText replyInput;

    private View openPanel;

    /** The bar's forward button (this layout has none: null), reply-all and reply buttons, and its input panel. */
    public TextView mForwardTv;
    public TextView mReplyAll;
    public View mReply;
    public View quick_replay;

    private TextView replyAllButton;
    private TextView replyOnlyButton;

    private ReplyAllSelectedListener replyAllListener;
    private IInputBoxHintUpdater hintUpdater;

    /**
     * -1 means not yet known; each value is filled once and then reused.
     */
    private int openHeight = -1;
    private int toHeight = -1;
    private int ccHeight = -1;

    /** The bar's last laid-out height (0 before its first layout): the "more" panel's rows share it. */
    public static int sQuickReplyBottomHeight;

    /**
     * These are kept in fields so that a new run can cancel the old one and cancelAnimations can
     * stop both on detach.
     */
    private android.animation.ValueAnimator expandAnimator;
    private android.animation.ObjectAnimator alphaAnimator;
    /** True while alphaAnimator fades the icon out. */
    private boolean alphaHiding;

    /**
     * context is stored before initView because updateHints, reached through bindViews, reads
     * strings through it.
     */
    public QuickReplyBottomBar(Context context, AttributeSet attrs){
        super(context, attrs);

        this.context = context;

        initView(context);
    }

    /**
     * This must run after the layout is inflated. replyInput is looked up in initView before this
     * call, because updateHints here sets its hint.
     */
    private void bindViews(){
        toText = findViewById(R.id.quick_reply_to_text);
        ccText = findViewById(R.id.quick_reply_cc_text);
        expandIcon = findViewById(R.id.quick_reply_icon_expand);
        replyAllButton = findViewById(R.id.reply_all_btn);
        replyOnlyButton = findViewById(R.id.reply_btn);

        //动态计算reply_btn宽度
        String txtReplyAll = replyAllButton.getText().toString();
        float widthReplyAll = replyAllButton.getPaint().measureText(txtReplyAll);
        // The reply-only button's width becomes the pixel width of the reply-all label's text,
        // truncated to an int.
        ViewGroup.LayoutParams lp = replyOnlyButton.getLayoutParams();
        lp.width = (int) widthReplyAll;
        replyOnlyButton.setLayoutParams(lp);


        updateHints();

        replyAllButton.setOnClickListener(this);
        replyOnlyButton.setOnClickListener(this);
        mReplyAll = replyAllButton;
        mReply = replyOnlyButton;
    }

    /**
     * Keeps only the low four bits: for a replyMode of 20 (4 | 1 << 4) it returns 4.
     */
    private int getMode() {
        return this.replyMode & 0xF;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.quick_reply, this, true);

        replyButton = findViewById(R.id.reply);
        bottomDivider = findViewById(R.id.quick_bottom_divider);
        normalOthersView = findViewById(R.id.quick_replay_normal_others);
        replyInput = findViewById(R.id.reply_message);

        openPanel = findViewById(R.id.quick_reply_open);
        quick_replay = openPanel;

        bindViews();
    }
    /**
     * Each frame writes the animated int into the one captured LayoutParams and applies it again,
     * so the panel's height follows the animation.
     */
    private void onExpandUpdate(ViewGroup.LayoutParams lp, android.animation.ValueAnimator animation){
        int height = (int) animation.getAnimatedValue();

        lp.height = height;
        openPanel.setLayoutParams(lp);
        openPanel.requestLayout();
    }

    /**
     * This is the same as onExpandUpdate, but it runs while the height falls from openHeight to 0.
     */
    private void onCollapseUpdate(ViewGroup.LayoutParams lp, android.animation.ValueAnimator animation){
        int height = (int) animation.getAnimatedValue();
        lp.height = height;
        openPanel.setLayoutParams(lp);
        openPanel.requestLayout();
    }

    /**
     * cancel() delivers the end callbacks first, so a pending fade-out still sets its view to GONE
     * before the listeners are removed.
     */
    private void cancelAnimations(){
        if(expandAnimator != null){
            expandAnimator.cancel();
            expandAnimator.removeAllUpdateListeners();
            expandAnimator.removeAllListeners();
        }

        if(alphaAnimator!= null){
            alphaAnimator.cancel();
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator.removeAllListeners();
        }
    }

    /** 更新全部回复／回复按钮的状态和 输入框提示语的状态 */
    private void updateHints(){
        replyAllButton.setSelected(replyAll);
        replyOnlyButton.setSelected(!replyAll);

        replyInput.setHint(replyAll ? context.getResources().getString(R.string.reply_all) : context.getResources().getString(R.string.reply));
    }

    /**
     * Only types 1 and 4 are stored, and the old low nibble moves up four bits. Example: replyMode
     * is 1 and setMode(4) is called; mode is 1, so replyMode becomes 4 | 16 = 20. Any other type
     * leaves replyMode unchanged.
     */
    public void setMode(int type) {
        int mode = getMode();
        if (type == 1 || type == 4) {
            replyMode = type | mode << 4;
        }
    }

    /**
     * The saved mode is written first, so setMode shifts its low nibble into bits 4 to 7 and puts
     * the saved type in the low bits.
     */
    public void restoreState(int savedQuickReplayMode, int savedQuickReplayType) {
        replyMode = savedQuickReplayMode;
        setMode(savedQuickReplayType);
    }

    public boolean getReplyAllSelected() {
        return replyAll;
    }


    /** 根据收件人数量决定是否展示全部回复按钮, 至少2个收件人时展示 */
    public boolean updateReplyAllVisibility(Account acct, Message msg) {
        // AddressUtils adds the from, cc and to addresses into one list. The button is shown only
        // when more than one address was collected, and the same result is returned to the caller.
        ArrayList recipients = new ArrayList<>();
        AddressUtils.addAddresses(acct, recipients, msg.getFromAddresses());
        AddressUtils.addAddresses(acct, recipients, msg.getCcAddresses());
        AddressUtils.addAddresses(acct, recipients, msg.getToAddresses());
        boolean showReplyAll = recipients.size() > 1;
        replyAllButton.setVisibility(showReplyAll ? VISIBLE : GONE);
        return showReplyAll;
    }


    public void animateIconAlpha(final boolean show, final ImageView view) {
        // Runs only when the visibility would actually change, so repeated calls do not restart
        // the fade. A running fade-out is cancelled first, so its end callback hides the view.
        if (show && alphaHiding && alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        // This passes only when showing a view that is not visible or hiding one that is. A null
        // view skips both the fade and the panel animation.
        if (view != null && (show && view.getVisibility() != VISIBLE || !show && view.getVisibility() == VISIBLE)) {
            float startAlpha;
            float endAlpha;
            if (show) {
                startAlpha = 0.0F;
                endAlpha = 1.0F;
            } else {
                KeyboardUtil.hideSoftInput(this);
                startAlpha = 1.0F;
                endAlpha = 0.0F;
            }

            this.alphaAnimator = android.animation.ObjectAnimator.ofFloat(view, "alpha", new float[]{startAlpha, endAlpha});
            this.alphaAnimator.setDuration(300L);
            // This is recorded so that a later show call can tell that the running fade is a hide
            // and cancel it.
            this.alphaHiding = !show;
            this.alphaAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                    // A fade-in has to be visible from its start so that the rise from alpha 0 can
                    // be seen. A fade-out stays visible until onAnimationEnd sets it to GONE.
                    if (show) {
                        view.setVisibility(View.VISIBLE);
                    }

                }

                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }
            });
            this.alphaAnimator.start();
            // The panel expands or collapses alongside the fade, over the same 300 ms.
            animateReplyPanel(show);
        }

    }

    /**
     * In reply-only mode the to line also takes the cc line's height, for example 40 + 30 = 70 px.
     * In reply-all mode it keeps its own height. updateRecipients calls this only once both
     * heights are known.
     */
    private void updateToTextHeight() {
        ViewGroup.LayoutParams lp = toText.getLayoutParams();
        if (replyAll) {
            lp.height = toHeight;
        } else {
            lp.height = toHeight + ccHeight;
        }
        toText.setLayoutParams(lp);
    }

    private void animateReplyPanel(final boolean show) {
        // A running expand or collapse is cancelled so that two animators never write the panel
        // height at the same time.
        if(expandAnimator != null && expandAnimator.isRunning()){
            expandAnimator.cancel();
        }

        if (show) {
            bottomDivider.setVisibility(View.VISIBLE);
            replyButton.setVisibility(View.VISIBLE);
            // The panel is made visible before the height animates up from 0, so that each frame's
            // height shows.
            openPanel.setVisibility(View.VISIBLE);

            if(openHeight == -1) {
                // The panel is measured once, with AT_MOST and the largest size a MeasureSpec can
                // hold (2^30 - 1). The result is cached in openHeight, so later changes to the
                // content do not measure it again.
                openPanel.measure(View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1 ,View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1 ,View.MeasureSpec.AT_MOST));
                openHeight = openPanel.getMeasuredHeight();
            }

            ViewGroup.LayoutParams lp = openPanel.getLayoutParams();
            expandAnimator = android.animation.ValueAnimator.ofInt(0, openHeight).setDuration(300L);
            expandAnimator.addUpdateListener((android.animation.ValueAnimator animation)-> onExpandUpdate(lp, animation));
            expandAnimator.addListener(new SimpleAnimatorListener(){
                public void onAnimationEnd(Animator animation) {
                    expandAnimator.removeAllListeners();
                    expandAnimator.removeAllUpdateListeners();
                }
            });
            expandAnimator.start();
            updateHints();

        }
        else {
            bottomDivider.setVisibility(View.GONE);
            normalOthersView.setVisibility(View.GONE);
            replyButton.setVisibility(View.GONE);
            // Each collapse records a PageClickEvent through StatisticsTracker before the
            // animation starts.
            StatisticsTracker.getInstance().track(new PageClickEvent("body","cshort"));

            ViewGroup.LayoutParams lp = openPanel.getLayoutParams();
            expandAnimator = android.animation.ValueAnimator.ofInt(openHeight, 0).setDuration(300L);
            expandAnimator.addUpdateListener((android.animation.ValueAnimator animation)-> onCollapseUpdate(lp, animation));
            expandAnimator.addListener(new SimpleAnimatorListener(){
                // GONE is set only after the height reaches 0, so the panel shrinks visibly first.
                public void onAnimationEnd(Animator animation) {
                    openPanel.setVisibility(View.GONE);
                    expandAnimator.removeAllListeners();
                    expandAnimator.removeAllUpdateListeners();
                }
            });
            expandAnimator.start();
        }
    }

    /**
     * This does nothing until setInputBoxHintUpdater has supplied an updater.
     */
    public void notifyHintUpdater() {
        if (hintUpdater != null) {
            hintUpdater.updateHint();
        }
    }

    @Override
    public void onClick(View view) {
        if(view == null){
            return;
        }
        switch (view.getId()){
            case R.id.reply_all_btn:
            case R.id.reply_btn:
                // Both buttons share this branch, and the clicked id decides the new choice.
                // Clicking the button that is already selected changes nothing and does not call
                // the listener. Otherwise the state and hint are updated before the listener
                // receives the new value.
                boolean currReplyAllSelected = view.getId() == R.id.reply_all_btn;
                boolean preReplyAllSelected = getReplyAllSelected();
                if (preReplyAllSelected != currReplyAllSelected) {
                    setReplyAllSelected(currReplyAllSelected);
                    updateHints();
                    if (replyAllListener != null) {
                        replyAllListener.onReplyAllSelected(currReplyAllSelected);
                    }
                }
                break;
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This field is static, so when there are several bars, the last one resized sets the
        // value for everyone who reads it.
        sQuickReplyBottomHeight = h;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //取消动画
        cancelAnimations();
    }

    public void updateRecipients(Message msg, Account account2) {
        if (msg == null) {
            return;
        }

        ArrayList toAddresses = new ArrayList<>();
        ArrayList ccAddresses = new ArrayList<>();
        // 1 when reply-all is selected, otherwise 0. The same value goes to the collect call and
        // to both show calls.
        int addressType = getReplyAllSelected() ? 1 : 0;
        // Fills the two lists, then writes the to list into toText (true) and the cc list into
        // ccText (false).
        ReplyRecipientUtils.collectRecipients(context, msg, account2, toAddresses, ccAddresses, addressType);
        ReplyRecipientUtils.showRecipients(context, true, toAddresses, toText, addressType);
        ReplyRecipientUtils.showRecipients(context, false, ccAddresses, ccText, addressType);

        String[] ccArray = msg.getCcAddresses();

        // The heights are read only once, as soon as they are known.
        if (toHeight == -1 && toText.getHeight() != 0) {
            toHeight = toText.getHeight();
        }
        if (ccHeight == -1 && ccText.getHeight() != 0) {
            ccHeight = ccText.getHeight();
        }
        // Resizing needs a message with at least one cc address and both cached heights.
        if (!(ccArray == null || ccArray.length <= 0 || toHeight == -1 || ccHeight == -1)) {
            updateToTextHeight();
        }

    }

    public void setInputBoxHintUpdater(IInputBoxHintUpdater hintUpdater) {
        this.hintUpdater = hintUpdater;
    }

    public void setOnReplyAllSelectedListener(ReplyAllSelectedListener listener){
        this.replyAllListener = listener;
    }

    /**
     * This only stores the flag. The buttons and the hint follow it at the next updateHints call,
     * which onClick and an expanding panel both make.
     */
    public void setReplyAllSelected(boolean selected){
        replyAll = selected;
    }

    public interface ReplyAllSelectedListener {
        void onReplyAllSelected(boolean isSelected);
    }

    /**
     * Update text input box hint.
     */
    public interface IInputBoxHintUpdater {
        void updateHint();
    }

    /**
     * onAnimationEnd is left abstract, so each anonymous subclass here has to supply it.
     */
    private static abstract class SimpleAnimatorListener implements Animator.AnimatorListener{

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }



    /** While the reply box has the focus, the layer that dims the page behind the bar shows. */
    public void onQuickReplyLayerVisible(boolean visible, View layer) {
        // A null layer is ignored.
        if (layer != null) {
            layer.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** Lays the bar out again (a new configuration: width, orientation). */
    public void showQuickReply() {
        requestLayout();
    }
}
