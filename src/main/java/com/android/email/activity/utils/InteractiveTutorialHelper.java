/*
 * Tracks which tasks are running the interactive help tutorial and shows the tutorial's toasts.
 * Tutorial mode is keyed by the activity's task id in a static list, so every activity in the same
 * task sees the same mode until resetInteractiveTutorialMode removes that id. The completion and
 * invalid-action messages share one static toast, and each new toast cancels the previous one
 * before it is shown. The remaining helpers read the launching intent's action and compare it with
 * the two help action strings.
 */
package com.android.email.activity.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.SmartStayActivity;

import java.util.ArrayList;

public class InteractiveTutorialHelper {

    /* task ids of activities running in interactive tutorial mode */
    private static ArrayList<Integer> mTaskId = new ArrayList<Integer>();

    /*
     * flag to check status of help flow. True if user
     * has completed the entire flow
     */
    private static boolean mIsHelpCompleted = false;

    /*
     * flag for Easy Mode
     */
    public static boolean sIsEasyMode;

    /* time delay for updating the Email List in EasyMode */
    public static int HELP_DELAY_FOR_LIST_UPDATION = 900;

    /*
     * flag to check status of help flow
     */
    public static boolean sIsFirst = true;

    /**
     * Only touched inside runOnUiThread runnables, so cancel-then-replace happens on the UI
     * thread; keeping the reference lets a new message cut off the one still on screen.
     */
    private static Toast mHelpToast = null;


    /**
     * Callback interface used in Help
     */
    public interface Callback {

    }

    /**
     * Returns false for a null activity after logging; otherwise returns true when
     * setInteractiveTutorialMode has registered its task id.
     */
    public static boolean isInteractiveTutorialMode(Activity context) {
        boolean isHelpMode = false;
        if (context == null) {
            Log.d("InteractiveTutorialHelper", "context is null");
        } else if (mTaskId.contains(context.getTaskId())) {
            isHelpMode = true;
        }
        return isHelpMode;
    }

    public static void setInteractiveTutorialMode(Activity context) {
        if (context != null) {
            // The contains check keeps each task id in the list at most once, so a single
            // resetInteractiveTutorialMode call leaves tutorial mode.
            if (!mTaskId.contains(context.getTaskId())) {
                mTaskId.add(context.getTaskId());
            }
            // Entering tutorial mode always clears the completed flag, even when the task was
            // already registered.
            mIsHelpCompleted = false;
        }
    }

    public static void showHelpCompleteToast(final Activity activity, final String message) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mHelpToast != null) {
                        mHelpToast.cancel();
                    }
                    mHelpToast = createToast(activity, message);
                    mHelpToast.show();
                }
            });
        }
    }

    /**
     * Smart-stay screens get their own layout, shown at the top for a long duration; every other
     * activity gets the generic tutorial layout at the bottom for a short duration. Needs a
     * non-null activity and the UI thread, as the show methods provide.
     */
    public static Toast createToast(final Activity activity, final String message) {
        //Show custom toast
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout;
        TextView helpText;
        if (activity instanceof SmartStayActivity) {
            layout = inflater.inflate(R.layout.tutorial_smart_stay_toast,null);
            helpText =  (TextView) layout.findViewById(R.id.smart_stay_toast_text);
        } else {
            layout = inflater.inflate(R.layout.tutorial_custom_toast,null);
            helpText =  (TextView) layout.findViewById(R.id.tutorial_popup_toast_text);
        }
        helpText.setText(message);
        Toast toast = new Toast(activity);
        if (activity instanceof SmartStayActivity) {
            toast.setGravity(Gravity.TOP,0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setGravity(Gravity.BOTTOM,0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(layout);
        return toast;
    }

    public static void showInvalidAction(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mHelpToast != null) {
                        mHelpToast.cancel();
                    }
                    mHelpToast = Toast.makeText(activity, R.string.help_invalid_action,
                            Toast.LENGTH_SHORT);
                    mHelpToast.show();
                }
            });
        }
    }

    public static void setHelpTutorialCompleted(boolean isCompleted) {
        mIsHelpCompleted = isCompleted;
    }

    public static boolean isHelpTutorialCompleted() {
        return mIsHelpCompleted;
    }

    public static void resetInteractiveTutorialMode(Activity context) {
        if (context != null) {
            // Integer.valueOf selects remove(Object) rather than remove(int index), so the task id
            // value is removed, not the element at that position; an id that is not in the list
            // leaves it unchanged.
            mTaskId.remove(Integer.valueOf(context.getTaskId()));
        }
    }

    /**
     * An empty action is turned into null, so callers need only a null check; the activity itself
     * must not be null.
     */
    public static String getIntentAction(Activity activity) {
        Intent intent = activity.getIntent();
        String action;
        if (intent == null) {
            action = null;
        } else {
            action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                action = null;
            }
        }
        return action;
    }

    public static boolean isHelpPrioritySenderAction(String action) {
        // A null action yields false instead of throwing.
        return action == null ? false : action.equals("com.android.email.help.PRIORITY_SENDER");
    }

    public static boolean isHelpSignatureAction(String action) {
        return action == null ? false : action.equals("com.android.email.help.CONFIGURE_SIGNATURE");
    }
}
