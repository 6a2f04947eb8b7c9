package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.email.R;
import com.android.email.activity.AccountSelectionSlideView;
import com.android.email.activity.MailboxController;

public class MailboxHeader extends LinearLayout {

    private View vipHeader;
    private View starHeader;
    private View todoHeader;
    private UnReadView vipCount;
    private UnReadView starCount;
    private UnReadView todoCount;
    private View firstDivider;
    private View secondDivider;
    private TextView vipTitle;
    private TextView starTitle;
    private TextView todoTitle;

    public MailboxHeader(Context context) {
        super(context);
    }

    public MailboxHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MailboxHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private String formatCount(int count) {
        String countStr = String.valueOf(count);
        if (count > 999) {
            countStr = "999+";
        }
        return countStr;
    }

    private void alignTitles() {
        int maxHeight = Math.max(Math.max(vipTitle.getMeasuredHeight(), starTitle.getMeasuredHeight()),
                todoTitle.getMeasuredHeight());

        int paddingTop = (maxHeight - vipTitle.getMeasuredHeight()) / 2;
        vipTitle.setPadding(0, paddingTop, 0, paddingTop);
        int starPadding = (maxHeight - starTitle.getMeasuredHeight()) / 2;
        starTitle.setPadding(0, starPadding, 0, starPadding);
        int todoPadding = (maxHeight - todoTitle.getMeasuredHeight()) / 2;
        todoTitle.setPadding(0, todoPadding, 0, todoPadding);

    }

    public boolean isHeaderView(View view) {
        return view.equals(vipHeader) || view.equals(starHeader) || view.equals(todoHeader);
    }

    public void refreshSelection() {
        long currentAccountId = MailboxController.INSTANCE.getCurrentAccountId();
        vipHeader.setActivated(currentAccountId == -4L);
        starHeader.setActivated(currentAccountId == -5L);
        todoHeader.setActivated(currentAccountId == -6L);
        firstDivider.setVisibility(
                (vipHeader.isActivated() || starHeader.isActivated()) ? View.GONE : View.VISIBLE
        );
        secondDivider.setVisibility(
                (starHeader.isActivated() || todoHeader.isActivated()) ? View.GONE : View.VISIBLE
        );

    }

    public void updateUnreadCounts(AccountSelectionSlideView.UnreadData unreadData) {
        int unreadCount = unreadData.getUnreadCount(-4L);
        vipCount.setText(formatCount(unreadCount));
        vipCount.setVisibility(unreadCount > 0 ? View.VISIBLE : GONE);
        unreadCount = unreadData.getUnreadCount(-5L);
        starCount.setText(formatCount(unreadCount));
        starCount.setVisibility(unreadCount > 0 ? View.VISIBLE : GONE);
        unreadCount = unreadData.getUnreadCount(-6L);
        todoCount.setText(formatCount(unreadCount));
        todoCount.setVisibility(unreadCount > 0 ? View.VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        vipHeader = findViewById(R.id.header_vip);
        vipHeader.setTag(Long.valueOf(-4L));
        starHeader = findViewById(R.id.header_star);
        starHeader.setTag(Long.valueOf(-5L));
        todoHeader = findViewById(R.id.header_todo);
        todoHeader.setTag(Long.valueOf(-6L));

        vipCount = findViewById(R.id.count_vip);
        starCount = findViewById(R.id.count_star);
        todoCount = findViewById(R.id.count_todo);

        firstDivider = findViewById(R.id.divider_1);
        secondDivider = findViewById(R.id.divider_2);
        vipTitle = findViewById(R.id.vip_title);
        starTitle = findViewById(R.id.star_title);
        todoTitle = findViewById(R.id.star_todo);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        alignTitles();
    }

    public void setOnclickListener(OnClickListener listener) {
        vipHeader.setOnClickListener(listener);
        starHeader.setOnClickListener(listener);
        todoHeader.setOnClickListener(listener);
    }
}
