/*
 * Builds the email experience tutorial header: one shared factory fills a new TutorialHeaderView
 * with a title and two bullet strings from resources and wires the given dismiss listener.
 */
package com.android.email.view;

import android.content.Context;
import android.view.View;

import com.android.email.R;

public class TutorialHeaderFactory {
    private static final TutorialHeaderFactory sInstance = new TutorialHeaderFactory();

    public static TutorialHeaderFactory getInstance() {
        return sInstance;
    }

    public TutorialHeaderView createEmailExperienceTutorialHeaderView(final Context context,
            final View.OnClickListener dismissListener) {
        final TutorialHeaderView emailHeaderView = new TutorialHeaderView(context);

        emailHeaderView.setTitle(context.getResources().getString(
                R.string.email_experience_tooltip_title));
        emailHeaderView.setFirstBullet(
                context.getResources().getString(R.string.email_experience_tooltip_first_bullet));
        emailHeaderView.setSecondBullet(
                context.getResources().getString(R.string.email_experience_tooltip_second_bullet));
        // This replaces the view's own dismiss handler that hides the header, so hiding is left to
        // dismissListener.
        emailHeaderView.setOnDismissButtonClickedListener(dismissListener);

        return emailHeaderView;
    }
}
