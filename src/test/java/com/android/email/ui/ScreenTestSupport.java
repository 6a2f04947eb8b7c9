package com.android.email.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import com.android.email.R;
import com.android.email.utils.FragmentStatePagerAdapter2;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.PopupListItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** What the screen tests do on every screen: wait for the loaders, read the texts shown, tap. */
public final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /**
     * Ends each activity that the test started and left alive (paused, stopped and destroyed as
     * leaving it does): none stays registered with the static listeners, such as the
     * LocalBroadcastManager, to hear a later test's broadcasts. The tests' @After calls it.
     */
    public static void destroyActivities() {
        List<Activity> alive = new ArrayList<>();
        for (Stage stage : Stage.values()) {
            if (stage != Stage.DESTROYED) {
                alive.addAll(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage));
            }
        }
        for (Activity activity : alive) {
            ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
            controller.close();
        }
    }

    /** Runs the main looper until the loaders' background work has reported. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper by the clock (frames included), letting the background work in. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(25);
        }
    }

    /** Idles the main looper until the condition holds, for up to twenty seconds of real time. */
    public static void await(BooleanSupplier condition, String message) {
        await(condition, () -> message);
    }

    /** As above, with the message made when the wait fails (what the screen shows then). */
    public static void await(BooleanSupplier condition, Supplier<String> message) {
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); ) {
            assertTrue(message.get(), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            sleep(25);
        }
    }

    /**
     * A second of the wall clock, past the rapid-click window (600 ms) of ClickEventUtils, which
     * reads the real clock: the tap after it is not dropped.
     */
    public static void waitOutRapidClick() {
        sleep(1000);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds the texts of the visible text views under the view, in the order they show. */
    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The text view under the view that shows the text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of the conversation list, laid out on a screen tall enough for all its rows (then
     * handed back to the window's layout); none while the list's fragment has not made its view yet.
     */
    public static List<String> listRows(MailActivity activity) {
        RecyclerView list = activity.findViewById(R.id.conversation_list_view);
        if (list == null) {
            return new ArrayList<>();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        collectTexts(list, rows);
        list.requestLayout();
        return rows;
    }

    /** Opens the drawer, whose entries it answers, and taps the folder of that name. */
    public static List<String> openFolder(MailActivity activity, String name) {
        activity.getDrawerController().open();
        idle();
        ListView drawer = (ListView) activity.getActivityController().getFolderListFragment()
                .requireView();
        drawer.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 800, 2000);
        List<String> entries = new ArrayList<>();
        collectTexts(drawer, entries);

        View row = findText(drawer, name);
        while (row.getParent() != drawer) {
            row = (View) row.getParent();
        }
        int position = drawer.getPositionForView(row);
        drawer.performItemClick(row, position, drawer.getItemIdAtPosition(position));
        idle();
        return entries;
    }

    /** The view shows below the other on the screen, as the user sees the page. */
    public static void assertBelow(View above, View view) {
        int[] top = new int[2];
        int[] at = new int[2];
        above.getLocationOnScreen(top);
        view.getLocationOnScreen(at);
        assertTrue(view + " at y " + at[1] + " over " + above + " ending at y " + (top[1] + above.getHeight()),
                at[1] >= top[1] + above.getHeight());
    }

    /** Taps the view, which must be shown and enabled, as a user can tap it. */
    public static void tap(View view) {
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
    }

    /** A finger slides up the list, from its foot, through the activity's window; the list has scrolled. */
    public static void slideUp(Activity activity, RecyclerView list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float foot = at[1] + list.getHeight() - 10;
        long start = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 9; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 16 * i, action, x, foot - 30 * i, 0));
        }
        assertTrue(list.computeVerticalScrollOffset() > 0);
    }

    /** Taps the list's row that shows the text. */
    public static void tapRow(MailActivity activity, String text) {
        listRows(activity);
        View row = findText(activity.findViewById(R.id.conversation_list_view), text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
    }

    /** Long-presses the list's row that shows the text, as a user starts selecting. */
    public static void longPressRow(MailActivity activity, String text) {
        listRows(activity);
        View row = findText(activity.findViewById(R.id.conversation_list_view), text);
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        idle();
    }

    /**
     * The page of the reading pane that shows: the pane's pager laid out on a phone's screen
     * makes its pages, whose messages then load.
     */
    public static Fragment readingPage(MailActivity activity) {
        ViewPager pager = (ViewPager) activity.getSupportFragmentManager()
                .findFragmentByTag(AbstractActivityController.TAG_CONVERSATION_PAGER).requireView();
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 4000);
        idle();
        return ((FragmentStatePagerAdapter2) pager.getAdapter()).getFragment(pager.getCurrentItem());
    }

    /** The reading screen that shows, laid out on a phone's screen. */
    public static View readingView(MailActivity activity) {
        View reading = readingPage(activity).requireView();
        reading.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        reading.layout(0, 0, 1080, 4000);
        return reading;
    }

    /** The titles of the popup list shown last, and a tap on the one of the title. */
    public static List<String> tapPopupItem(String title) {
        COUIPopupListWindow popup = (COUIPopupListWindow) shadowOf(
                RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<String> titles = new ArrayList<>();
        for (PopupListItem item : popup.getItemList()) {
            titles.add(item.getTitle());
        }
        int position = titles.indexOf(title);
        assertTrue(titles.toString(), position >= 0);
        ListView list = popup.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return titles;
    }

    /** Whether the reading screen (the conversation pager) is on the mail screen. */
    public static boolean readingScreenShows(MailActivity activity) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag(AbstractActivityController.TAG_CONVERSATION_PAGER) != null;
    }
}
