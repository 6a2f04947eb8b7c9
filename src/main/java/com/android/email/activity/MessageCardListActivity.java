/*
 * Hosts the message card list screen. launch puts a message-card-list context into the intent, and
 * onCreate reads it back to set the action bar title and, on first creation only, to add the list
 * fragment built from it. Every touch is also fed to a gesture detector whose fling handler closes
 * the screen on a rightward swipe from the left edge. Page start and end are reported to usage
 * stats in onStart and onStop.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;

import com.android.email.EmailUseful;
import com.android.email.MessageCardListContext;
import com.android.email.MzUtility;
import com.android.email.R;
import com.android.emailcommon.utility.UsageStatsManager;

public class MessageCardListActivity extends EmailUseful.ParentNormalActivity {
    private GestureDetector gestureDetector;
    // A rightward fling starting at the left edge closes the screen.
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean isSwipeBack = true;
            float distanceX = Math.abs(e1.getX() - e2.getX());
            float distanceY = Math.abs(e1.getY() - e2.getY());
            // Only flings that start within 66 pixels of the left edge count. Horizontal travel
            // must exceed vertical travel by more than 200 pixels, move right by more than 100,
            // and have a nonzero horizontal velocity. Example: x 30 to 400 with 50 pixels of
            // vertical travel gives 370 - 50 = 320, so the screen closes.
            if (e1.getX() < 66.0f) {
                boolean isOpenMessageActivity = distanceX > distanceY && distanceX - distanceY > 200.0f;
                boolean isClickRight = isOpenMessageActivity && e1.getX() - e2.getX() > 100.0f && Math.abs(velocityX) > 0.0f;
                if (!isOpenMessageActivity || e2.getX() - e1.getX() <= 100.0f || Math.abs(velocityX) <= 0.0f) {
                    isSwipeBack = false;
                }
                if (!isClickRight && isSwipeBack) {
                    UsageStatsManager.getInstance().submitUsageIfEnabled("detail_Rightback", String.valueOf(1));
                    MessageCardListActivity.this.finish();
                }
            }
            // Returning false leaves the fling unconsumed.
            return false;
        }
    };

    public static void launch(Context context, MessageCardListContext messageCardListContext) {
        Intent intent = new Intent(context, MessageCardListActivity.class);
        intent.putExtra("MESSAGE_CARD_LIST_CONTEXT", messageCardListContext);
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before normal dispatch, and its result is ignored, so child
        // views still receive every touch.
        this.gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(android.R.id.content).setFitsSystemWindows(true);
        // The extra key must match the one written by launch.
        MessageCardListContext messageCardListContext = (MessageCardListContext) getIntent().getParcelableExtra("MESSAGE_CARD_LIST_CONTEXT");
        MzUtility.setActionBarTitle(getSupportActionBar(), messageCardListContext.label, null);
        // On re-creation the fragment manager restores the existing fragment, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            MessageCardListFragment fragment = MessageCardListFragment.newInstance(messageCardListContext);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, fragment);
            ft.commit();
        }
        this.gestureDetector = new GestureDetector(this.gestureListener);
        Window win = getWindow();
        win.addFlags(Integer.MIN_VALUE);
        win.setNavigationBarColor(getResources().getColor(R.color.message_card_view_background));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        UsageStatsManager.getInstance().pageStart("MessageCardListActivity");
    }

    @Override
    public void onStop() {
        super.onStop();
        UsageStatsManager.getInstance().pageEnd("MessageCardListActivity");
    }
}
