/*
 * Shows the privacy-consent screen: two link texts, a next button that records acceptance, and a
 * bottom menu that slides in and out. onInflateView2 inflates the binding and calls setupLinks,
 * which wires the click listeners and turns the settings and policy texts into clickable spans.
 * The settings span slides the bottom menu up. The policy span navigates to a web page, passing
 * url_web and actionbar_title_text. toggleBottomMenu keeps its current animator in a field so that
 * onDestroyView can stop it.
 */
package com.norvavio.multiwindow.ui.setting;

import databinding.UserPrivacySettingBinding;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.norvavio.multiwindow.ui.BaseFragment;

import prefs.AccountPrefs;

public class UserPrivacySettingFragment extends BaseFragment implements View.OnClickListener {
    UserPrivacySettingBinding mBinding;
    /**
     * Holds the most recently started slide animation so that onDestroyView can cancel it.
     */
    private ObjectAnimator animator;

    @Override
    protected boolean isMainNav() {
        return true;
    }

    private void setupLinks() {
        mBinding.closeButton.setOnClickListener(this);
        mBinding.nextButton.setOnClickListener(this);
        mBinding.bottomMenu.setOnClickListener(this);

        String aboutString = getString(R.string.user_privacy_settings);

        String aboutsString = getString(R.string.user_privacy_settings);
        // Both strings come from the same resource, so start is 0 and the span covers the whole
        // text.
        int start = aboutString.indexOf(aboutsString);
        if (start != -1) {
            SpannableString spannableString = new SpannableString(aboutString);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Tapping the settings text slides the bottom menu up.
                    toggleBottomMenu(true);
                }
            }, start, start + aboutsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.email_theme_color)), start, start + aboutsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBinding.settingsLinkText.setText(spannableString);

            //链接跳转，必须给LinkMovementMethod方法
            mBinding.settingsLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        //这里解决了部分手机长按ClickableSpan，还反应到Textview背景颜色改变的问题
        mBinding.settingsLinkText.setHighlightColor(android.graphics.Color.TRANSPARENT);

        String privacyPolicy = getString(R.string.privacy_policy);
        // A string always contains itself at index 0, so the span covers the whole policy text.
        start = privacyPolicy.indexOf(privacyPolicy);
        if (start != -1) {
            SpannableString privacyPolicySpnnnable = new SpannableString(privacyPolicy);
            // The URL is read once here and captured by the span's click handler.
            String url = getString(R.string.privacy_policy_url);
            privacyPolicySpnnnable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Bundle args = new Bundle();
                    args.putString("url_web", url);
                    // These are the same argument keys that OnlyWebViewFragment.loadArguments
                    // reads. The title is read again from resources at click time.
                    args.putString("actionbar_title_text", getString(R.string.privacy_policy));
                    navigate(R.id.user_privacy_to_web, args);
                }
            }, start, start + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyPolicySpnnnable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.email_theme_color)), start, start + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBinding.policyLinkText.setText(privacyPolicySpnnnable);

            //链接跳转，必须给LinkMovementMethod方法
            mBinding.policyLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        //这里解决了部分手机长按ClickableSpan，还反应到Textview背景颜色改变的问题
        mBinding.policyLinkText.setHighlightColor(android.graphics.Color.TRANSPARENT);
    }

    private void toggleBottomMenu(boolean show) {
        if (show) {
            // Skipped when the menu is already visible, so repeated taps do not restart the slide.
            if (mBinding.bottomMenu.getVisibility() != View.VISIBLE) {
                // Slides from one menu height below its resting place up to 0. Visibility is set
                // when the animation starts, so the menu can be seen during the whole slide.
                animator = ObjectAnimator.ofFloat(mBinding.bottomMenu, "translationY",
                        getResources().getDimension(R.dimen.bottom_menu_view_height), 0);
                animator.setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mBinding.bottomMenu.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
            }
        } else {
            if (mBinding.bottomMenu.getVisibility() != View.GONE) {
                // The reverse slide sets GONE only when the animation ends, so the menu stays
                // visible while it moves down.
                animator = ObjectAnimator.ofFloat(mBinding.bottomMenu, "translationY",
                        0, getResources().getDimension(R.dimen.bottom_menu_view_height));
                animator.setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mBinding.bottomMenu.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are told apart by view id. The content id hides the menu, the next id stores
        // acceptance and leaves, and ids that match neither branch are ignored.
        if (miuix.waterbox.R.id.content == id) {
            toggleBottomMenu(false);
        } else if (R.id.next == id) {
            // Acceptance is saved to AccountPrefs before the fragment pops.
            AccountPrefs.getInstance(thisActivity).setPrivacyAccepted(true);
            popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
        if (animator != null) {
            // Listeners are removed before cancel because cancel would otherwise call
            // onAnimationEnd, which uses mBinding, and mBinding is already null at this point.
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @Override
    public View onInflateView2(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        mBinding = UserPrivacySettingBinding.inflate(layoutInflater, viewGroup, false);
        setupLinks();
        return mBinding.getRoot();
    }

    @Override
    public void startIconClick(View v) {
        // Leaving through the start icon does not record acceptance.
        popBackStack();
    }
}
