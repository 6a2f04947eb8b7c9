/*
 * Animator listener that toggles the account manage view between expanded and collapsed when an
 * animation ends, and keeps the view's running flag current.
 */
package com.android.email.activity;

import android.animation.Animator;
import android.view.View;

class AccountListManageView$1 implements Animator.AnimatorListener {
    AccountListManageView manageView;

            @Override
    public void onAnimationCancel(Animator animation) {
                manageView.setAnimIsRunning(false);
            }

            @Override
    public void onAnimationEnd(Animator animation) {
                if (null != manageView.listener) {
                    // The state before the animation decides its direction. A view that was
                    // expanded has just collapsed, so it reports 3 and becomes invisible;
                    // otherwise it reports 2.
                    if (manageView.isExpanded()) {
                        manageView.expanded = false;
                        manageView.listener.onStateChanged(3);
                        manageView.setVisibility(View.INVISIBLE);
                    } else {
                        manageView.expanded = true;
                        manageView.listener.onStateChanged(2);
                    }
                }
                // This is cleared on end as well as on cancel, so isAnimating stops returning true
                // after either one.
                manageView.setAnimIsRunning(false);
            }

            @Override
    public void onAnimationRepeat(Animator animation) {
                manageView.setAnimIsRunning(true);
            }

            @Override
    public void onAnimationStart(Animator animation) {
            }
        }
