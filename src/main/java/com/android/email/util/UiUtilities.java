package com.android.email.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.android.email.Email;
import com.android.email.activity.FragmentInstallable;

/**
 * The view helpers of the Samsung and Amazon builds under the name their util imports use: the
 * look-ups, safe visibility and sizes are activity.UiUtilities'; this adds the fragments' install
 * calls.
 */
public class UiUtilities extends com.android.email.activity.UiUtilities {

    /** Tells the fragment's activity, where it installs fragments, that the fragment is ready. */
    public static void installFragment(Fragment fragment) {
        final Activity activity = fragment.getActivity();
        if (activity instanceof FragmentInstallable) {
            ((FragmentInstallable) activity).installFragment(fragment);
        }
    }

    /** Tells the fragment's activity, where it installs fragments, that the fragment goes away. */
    public static void uninstallFragment(Fragment fragment) {
        final Activity activity = fragment.getActivity();
        if (activity instanceof FragmentInstallable) {
            ((FragmentInstallable) activity).uninstallFragment(fragment);
        }
    }

    /** The same for a platform fragment (the Amazon screens'). */
    public static void installFragment(android.app.Fragment fragment) {
        final Activity activity = fragment.getActivity();
        if (activity instanceof FragmentInstallable) {
            ((FragmentInstallable) activity).installFragment(fragment);
        }
    }

    public static void uninstallFragment(android.app.Fragment fragment) {
        final Activity activity = fragment.getActivity();
        if (activity instanceof FragmentInstallable) {
            ((FragmentInstallable) activity).uninstallFragment(fragment);
        }
    }

    /** Posts the event on the app's event bus once the view is next about to be drawn (at once without a view). */
    public static void fireEventAfterPreDraw(final View view, final Object event) {
        if (view == null) {
            Email.postEvent(event);
            return;
        }
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                Email.postEvent(event);
                return true;
            }
        });
    }
}
