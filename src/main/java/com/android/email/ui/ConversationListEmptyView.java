/*
 * Shows the conversation list's empty state: an animated icon, a title, scrollable tips and an
 * action button. It can also load VIP contacts on a pool thread and switch to a VIP-specific empty
 * state when none exist. Setup methods set the texts, put views in an INVISIBLE placeholder state
 * and record the intended visibility in boolean flags. layoutEmptyContent then runs on a posted
 * callback, once sizes are measured. It checks the available height, sizes and centres the
 * content, and only then turns each view VISIBLE or GONE from those flags.
 */
package com.android.email.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.android.email.R;
import com.android.email.contact.Contact;
import com.android.email.provider.EmailDatabase;
import com.android.email.threadpool.Future;
import com.android.email.threadpool.ThreadPool;
import com.android.email.utils.EmptyStateUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.NetworkUtils;
import com.android.email.utils.ResourcesUtils;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.oplus.anim.EffectiveAnimationView;

import java.util.List;

public class ConversationListEmptyView extends LinearLayout {
    @VisibleForTesting
    TextView titleView;

    @VisibleForTesting TextView tipsView;

    @VisibleForTesting View tipsFooter;

    @VisibleForTesting
    Button actionButton;

    @VisibleForTesting
    EffectiveAnimationView animationView;

    private View contentView;
    private OnAddContactsListener addContactsListener;
    /**
     * Pending VIP contact query, kept so onDetachedFromWindow can cancel it; onContactsLoaded
     * clears it.
     */
    private Future<List<Contact>> contactsFuture;
    /**
     * True while the VIP-specific empty state is on screen; it decides whether the button adds
     * contacts or opens Wi-Fi settings.
     */
    private boolean vipEmptyShown;

    /**
     * Result of the last layout pass; showEmptyView uses it to pick VISIBLE or INVISIBLE for views
     * it re-enables.
     */
    private boolean hasEnoughSpace = false;
    /**
     * Intended visibility of each part, applied by layoutEmptyContent; while a part waits for
     * layout its view sits INVISIBLE.
     */
    private boolean buttonVisible = false;
    private boolean iconVisible = false;
    private boolean titleVisible = false;
    private boolean tipsVisible = false;
    private boolean needsAnimation = false;

    public ConversationListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Submits queryVipContacts to the shared thread pool; the completion callback carries
     * appBarHeight through to the layout step.
     */
    private void loadContacts(final int appBarHeight) {
        contactsFuture = ThreadPool.getInstance().submit(
                jc -> queryVipContacts(jc), future -> {
                    onContactsLoaded(appBarHeight, future);
                }, "ConversationListEmptyView-getData", true);
    }

    /**
     * Runs on a pool thread and reads VIP contacts through the application database's contact DAO.
     */
    private static List queryVipContacts(ThreadPool.JobContext jc) {
        return EmailDatabase.Companion.getAppContext().getContactDao().getVipContacts();
    }

    /**
     * Online with zero VIPs selects the VIP state: VIP title and tips, and an "add VIP" button
     * styled as text in the primary colour. Otherwise the button appears only when offline,
     * labelled as settings, and the tips are hidden. For example, online with 3 VIPs takes the
     * else branch, so buttonVisible is false and the button is GONE.
     */
    private void updateEmptyState(List<Contact> vipContacts, int appBarHeight) {
        if (NetworkUtils.isNetworkConnected() && vipContacts.size() == 0) {
            if (!vipEmptyShown) {
                vipEmptyShown = true;
                titleView.setText(R.string.no_vips_title);
                titleView.setVisibility(INVISIBLE);
                this.tipsView.setVisibility(INVISIBLE);
                this.tipsView.setText(R.string.no_vips_content);
                this.actionButton.setVisibility(INVISIBLE);
                this.actionButton.setText(R.string.add_vip_btn);
                this.actionButton.setBackground(null);
                this.actionButton.setTextColor(COUIContextUtil.getAttrColor(getContext(), com.oplus.sauaar.R.attr.couiColorPrimary));
                this.animationView.setVisibility(INVISIBLE);

                EmptyStateUtils.showEmptyState(animationView, true);

                buttonVisible = true;
                iconVisible = true;
                titleVisible = true;
                tipsVisible = true;
                needsAnimation = true;
            } else {
                if (this.animationView.getVisibility() == GONE) {
                    this.animationView.setVisibility(VISIBLE);
                }
            }
        } else {
            vipEmptyShown = false;
            buttonVisible = !NetworkUtils.isNetworkConnected();
            this.actionButton.setText(R.string.menu_settings);
            this.actionButton.setVisibility(buttonVisible ? INVISIBLE : GONE);
            titleVisible = true;
            titleView.setVisibility(INVISIBLE);
            tipsVisible = false;
            this.tipsView.setVisibility(GONE);
            EmptyStateUtils.setEmptyText(titleView);
            iconVisible = true;
            this.animationView.setVisibility(INVISIBLE);

            EmptyStateUtils.showEmptyState(animationView, true, vipContacts.size() > 0);
            needsAnimation = true;
        }
        // Zero delay still queues the layout behind the current frame, so measured sizes are
        // available when it runs.
        postLayout(false, appBarHeight, 0);
    }

    /**
     * Called when the query finishes; views may only be touched on the UI thread, so the state
     * update is posted there.
     */
    private void onContactsLoaded(int appBarHeight, Future future) {
        List<Contact> vipContacts = (List<Contact>) future.get();

        ThreadPool.runOnUiThread(() -> {
            updateEmptyState(vipContacts, appBarHeight);
        });
        contactsFuture = null;
    }

    /**
     * The add-contacts path needs both the VIP state and a listener; every other case, including
     * the offline "settings" button, opens Wi-Fi settings.
     */
    private void onAddContactsClicked(View view) {
        if (vipEmptyShown && addContactsListener != null) {
            addContactsListener.onAddContacts();
        } else {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            getContext().startActivity(intent);
        }
    }

    /**
     * emptyHeight is the space below topMargin. If it is under the minimum, the icon is hidden and
     * only the text is offset. In the delayed case, with emptyHeight 400 and the subtracted
     * dimension 60, the margin becomes topMargin + 140; a non-positive offset leaves topMargin.
     * The undelayed branch can place the content above topMargin.
     */
    private void layoutEmptyContent(int topMargin, boolean postDelayed) {
        updateTipsFooter();
        int minEmptyHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.min_empty_height_with_icon);
        int emptyHeight = this.getMeasuredHeight() - topMargin;
        View wrapView = this.getContentView();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)wrapView.getLayoutParams();
        if (emptyHeight < minEmptyHeight) {
            //not enough space: hide the icon
            hasEnoughSpace = false;
            this.setEmptyVisibility(GONE);
            if (postDelayed) {
                int deltaTop = emptyHeight/2 - ResourcesUtils.getDimensionPixelSize(R.dimen.minus_vip_empty_text_height);
                LogUtils.debug("ConversationListEmptyView", "postDelayDraw deltaTop: %d appBarHeight: %d",deltaTop, topMargin);
                if (deltaTop > 0) {
                    lp.topMargin = topMargin + deltaTop;
                } else {
                    lp.topMargin = topMargin;
                }
            } else {
                int deltaTopMargin = emptyHeight/2 + topMargin - ResourcesUtils.getDimensionPixelSize(R.dimen.minus_empty_text_height);
                LogUtils.debug("ConversationListEmptyView", "postDelayDraw topMargin: %d appBarHeight: %d emptyHeight: %d",deltaTopMargin, topMargin, emptyHeight);
                lp.topMargin = deltaTopMargin;
            }

        } else {
            hasEnoughSpace = true;
            // The icon is re-shown only if the current mode wants it; a GONE setting from an
            // earlier short layout is undone here.
            if (iconVisible) {
                this.setEmptyVisibility(VISIBLE);
            }
            int midEmptyHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.mid_empty_height_with_icon);
            int midEmptyWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.mid_empty_width_with_icon);

            int iconWidth, iconHeight;
            // Narrow or short space shrinks the icon to three fifths, so a 200 px default width
            // becomes 120 px.
            if (this.getMeasuredWidth() < midEmptyWidth || emptyHeight < midEmptyHeight) {
                iconWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_width) * 3 / 5;
                iconHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_height) * 3 / 5;
            } else {
                iconWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_width);
                iconHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_height);
            }
            LayoutParams iconLp = (LayoutParams) this.animationView.getLayoutParams();
            iconLp.width = iconWidth;
            iconLp.height = iconHeight;
            this.animationView.setLayoutParams(iconLp);

            lp.topMargin = calculateContentTop(emptyHeight, iconHeight) + topMargin;
        }

        // Placeholders become final here, after margins are set, so content appears already
        // positioned.
        this.actionButton.setVisibility(buttonVisible ? VISIBLE : GONE);
        this.titleView.setVisibility(titleVisible ? VISIBLE : GONE);
        this.tipsView.setVisibility(tipsVisible ? VISIBLE : GONE);
        wrapView.setLayoutParams(lp);

        // needsAnimation is not cleared here, so later layouts restart the animation until
        // showEmptyView resets the flag.
        if (needsAnimation) {
            startIconAnimation();
        }
    }

    /**
     * stop before start makes the animation replay from its first frame; drawables that are not
     * AnimatedVectorDrawable are left alone.
     */
    private void startIconAnimation() {
        if (animationView != null) {
            Drawable drawable = animationView.getDrawable();
            if (drawable instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;
                avd.stop();
                avd.start();
            }
        }
    }

    /**
     * Sums the heights of every part that is not GONE: the given icon height, the measured title,
     * the tips capped at the scroll maximum, and the button plus its top margin. It then centres
     * that block at 45% of the space. For emptyHeight 1000 and content 400, that gives 450 - 200 =
     * 250. The network-unavailable title shifts the block down by a fixed dimension.
     */
    @VisibleForTesting
    int calculateContentTop(int emptyHeight, int iconHeight) {
        int emptyContentHeight = animationView.getVisibility() == GONE ? 0 : iconHeight;
        if (titleView.getVisibility() != GONE) {
            emptyContentHeight += titleView.getMeasuredHeight();
        }
        if (tipsView.getVisibility() != GONE) {
            int tipsMaxHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.conversation_list_empty_scroll_view_max_height);
            emptyContentHeight += Math.min(tipsView.getMeasuredHeight(), tipsMaxHeight);
        }
        if (actionButton.getVisibility() != GONE) {
            int buttonMarginTop = ResourcesUtils.getDimensionPixelSize(R.dimen.conversation_list_empty_button_margin_top);
            emptyContentHeight += buttonMarginTop + actionButton.getMeasuredHeight();
        }
        int contentTop = (int) (emptyHeight * 0.45f - emptyContentHeight/2);
        if (TextUtils.equals(titleView.getText(), ResourcesUtils.getString(R.string.no_mail_network_unavailable))) {  //network unavailable
            contentTop += ResourcesUtils.getDimensionPixelSize(R.dimen.minus_empty_text_height);
        }
        LogUtils.debug("ConversationListEmptyView", "calculateContentTop emptyHeight: %d emptyContentHeight: %d contentTop: %d", emptyHeight, emptyContentHeight, contentTop);
        return contentTop;
    }

    public View getContentView() {
        return this.contentView;
    }

    /**
     * Runs layoutEmptyContent after currentTimerTime milliseconds on this view's message queue;
     * postDelayed picks the short-space margin formula.
     */
    public void postLayout(boolean postDelayed, int topMargin, long currentTimerTime) {
        this.postDelayed(() -> layoutEmptyContent(topMargin, postDelayed), currentTimerTime);
    }

    /**
     * Sets up the generic empty state without a layout. Views stay INVISIBLE until
     * layoutEmptyContent applies the flags, so postLayout is needed to show them. The animation is
     * queued only when the icon was GONE or autoPlay is set.
     */
    public void setEmptyMode(boolean visibleAnimation, boolean visibleTips, boolean autoPlay) {
        buttonVisible = !NetworkUtils.isNetworkConnected();
        iconVisible = visibleAnimation;
        titleVisible = true;
        tipsVisible = visibleTips;

        this.actionButton.setVisibility(buttonVisible ? INVISIBLE : GONE);
        titleView.setVisibility(INVISIBLE);
        this.tipsView.setVisibility(visibleTips ? INVISIBLE : GONE);

        if (iconVisible) {
            EmptyStateUtils.showEmptyState(animationView, false);
            if (this.animationView.getVisibility() == GONE || autoPlay) {
                this.animationView.setVisibility(INVISIBLE);

                needsAnimation = true;
            }
        } else {
            this.animationView.setVisibility(GONE);
        }

        EmptyStateUtils.setEmptyText(titleView);
    }

    /**
     * Restores the click listener that onDetachedFromWindow removes.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        actionButton.setOnClickListener(view -> onAddContactsClicked(view));
    }

    /**
     * Drops the click listener and cancels any pending contact load, clearing the reference.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        actionButton.setOnClickListener(null);
        if (contactsFuture != null) {
            contactsFuture.cancel();
            contactsFuture = null;
        }
    }

    /**
     * Binds child views by id once inflation ends; every other method relies on these fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.empty_view_content);

        animationView = findViewById(R.id.empty_icon);
        titleView = findViewById(R.id.empty_text);
        tipsView = findViewById(R.id.empty_text_tips);
        tipsFooter = findViewById(R.id.empty_text_tips_footer);

        actionButton = findViewById(R.id.empty_btn);
        COUIChangeTextUtil.adaptFontSize(actionButton, 4);
        actionButton.setOnClickListener(view -> onAddContactsClicked(view));
    }

    /**
     * Zero resource ids hide a part and clear its text. A shown part is VISIBLE when the last
     * layout found enough space, otherwise an INVISIBLE placeholder. The button needs both
     * showButton and no network. It returns early when children are not bound yet, and clears
     * needsAnimation so later layouts do not restart the icon.
     */
    public void showEmptyView(boolean showButton, int iconId, int minNameId, int minHintId) {
        if (actionButton == null || animationView == null || titleView == null || tipsView == null) {
            LogUtils.debug("ConversationListEmptyView", "showEmptyView view is null");
            return;
        }

        needsAnimation = false;

        buttonVisible = showButton && !NetworkUtils.isNetworkConnected();
        if (buttonVisible) {
            this.actionButton.setVisibility(hasEnoughSpace ? VISIBLE : INVISIBLE);
        } else {
            this.actionButton.setVisibility(GONE);
        }

        iconVisible = iconId != 0;
        if (iconVisible) {
            this.animationView.setVisibility(hasEnoughSpace ? VISIBLE : INVISIBLE);
            this.animationView.setImageResource(iconId);
        } else {
            animationView.setVisibility(GONE);
        }

        titleVisible = minNameId != 0;
        if (titleVisible) {
            titleView.setVisibility(hasEnoughSpace ? VISIBLE : INVISIBLE);
            titleView.setText(minNameId);
        } else {
            titleView.setText(null);
            titleView.setVisibility(GONE);
        }

        tipsVisible = minHintId != 0;
        if (tipsVisible) {
            this.tipsView.setVisibility(hasEnoughSpace ? VISIBLE : INVISIBLE);
            this.tipsView.setText(minHintId);
        } else {
            tipsView.setText(null);
            this.tipsView.setVisibility(GONE);
        }
    }

    /**
     * Shows the footer only when the tips overflow the scroll maximum by more than 10 px. With a
     * 300 px maximum, 311 shows it and 310 hides it. GONE tips leave the footer as it was.
     */
    @VisibleForTesting
    void updateTipsFooter() {
        if (this.tipsView.getVisibility() != GONE) {
            int textTipsHeight = tipsView.getMeasuredHeight();
            int maxHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.conversation_list_empty_scroll_view_max_height);
            LogUtils.debug("ConversationListEmptyView", "updateEmptyTips textTipsHeight: %d maxHeight: %d", textTipsHeight, maxHeight);

            if (textTipsHeight > maxHeight + 10) {
                //show tips footer view
                this.tipsFooter.setVisibility(VISIBLE);
            } else {
                //hide tips footer view
                this.tipsFooter.setVisibility(GONE);
            }
        }
    }

    /**
     * Affects only the icon; the null check covers calls made before inflation binds it.
     */
    public void setEmptyVisibility(int visibility) {
        if (animationView != null) {
            animationView.setVisibility(visibility);
        }
    }

    public interface OnAddContactsListener {
        void onAddContacts();
    }

    public void setOnSelectContactsListener(OnAddContactsListener listener) {
        this.addContactsListener = listener;
    }

    /**
     * Entry point for the VIP empty state: the layout follows asynchronously once contacts load.
     */
    public void setupVipEmptyText(int appBarHeight) {
        loadContacts(appBarHeight);
    }

}
