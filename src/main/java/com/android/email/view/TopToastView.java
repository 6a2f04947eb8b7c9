package com.android.email.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.email.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Meizu main screen's top toast (written from UIController, which feeds it): a bar over the top of the screen
 * telling of the mail just sent (kind 0), of mail that could not be sent (kind 2; kind 3 the server's quota) and of
 * the network being off. A tap on a failed message opens it as a draft, a tap on the network notice opens the
 * device's settings, a long tap dismisses the bar with its items.
 */
public class TopToastView extends TextView {

    public interface Listener {
        void onDraftClicked(long messageId);

        void onDismissed();

        void onSettingsClicked();
    }

    private static final class Item {
        final int kind;
        final long messageId;
        final String subject;

        Item(int kind, long messageId, String subject) {
            this.kind = kind;
            this.messageId = messageId;
            this.subject = subject;
        }
    }

    private final Activity activity;
    private final List<Item> items = new ArrayList<>();
    private boolean networkAvailable = true;
    private Listener listener;

    public TopToastView(Activity activity) {
        super(activity);
        this.activity = activity;
        setGravity(Gravity.CENTER);
        setPadding(24, 24, 24, 24);
        setOnClickListener(v -> onClicked());
        setOnLongClickListener(v -> {
            items.clear();
            hide();
            if (listener != null) {
                listener.onDismissed();
            }
            return true;
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A message's news; a newer one of the same message takes the place of the older. */
    public void addItem(int kind, long messageId, String subject) {
        if (messageId != -1L) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).messageId == messageId) {
                    items.remove(i);
                }
            }
        }
        items.add(new Item(kind, messageId, subject));
        updateText();
    }

    public boolean hasItems() {
        return !items.isEmpty() || !networkAvailable;
    }

    public void setNetworkAvailable(boolean available) {
        networkAvailable = available;
        updateText();
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    /** Put over the top of the screen's content. */
    public void show() {
        if (!isShowing()) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public void hide() {
        if (isShowing()) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private Item lastItem() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    private void updateText() {
        Item item = lastItem();
        if (!networkAvailable) {
            setText(R.string.network_unavailable);
        } else if (item == null) {
            setText(null);
        } else {
            String text = activity.getString(item.kind == 0 ? R.string.compose_sent
                    : item.kind == 3 ? R.string.send_failed_quota_exceeded : R.string.send_failed);
            setText(TextUtils.isEmpty(item.subject) ? text : text + ": " + item.subject);
        }
    }

    private void onClicked() {
        if (listener == null) {
            return;
        }
        Item item = lastItem();
        if (!networkAvailable) {
            listener.onSettingsClicked();
        } else if (item != null && item.kind != 0) {
            items.remove(item);
            updateText();
            listener.onDraftClicked(item.messageId);
        }
    }
}
