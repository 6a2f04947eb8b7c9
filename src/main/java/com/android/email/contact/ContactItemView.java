/*
 * A list row that shows a contact's name, email, a letter in a generated avatar, and an optional
 * divider. findViews has to run before bindContact or setDividerVisible, since both use the child
 * views it looks up. onVipRemoved zeroes the contact's frequency and then writes the change on a
 * thread-pool job. The job zeroes every contact found for that email, or writes the bound contact
 * if none are found. It then notifies the contact and folder URIs.
 */
package com.android.email.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.android.email.R;
import com.android.email.bitmap.util.ImageUtils;
import com.android.email.provider.EmailDatabase;
import com.android.email.provider.EmailProvider;
import com.android.email.threadpool.ThreadPool;
import com.android.email.utils.ResourcesUtils;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class ContactItemView extends RelativeLayout {

    @VisibleForTesting
    TextView nameView;

    @VisibleForTesting
    TextView mailView;

    @VisibleForTesting
    TextView letterView;

    @VisibleForTesting
    FrameLayout headView;

    /**
     * Set by bindContact; onVipRemoved and the background update both read it.
     */
    @VisibleForTesting
    Contact contact;

    @VisibleForTesting
    View dividerView;

    public ContactItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * 清除与该邮箱匹配的所有联系人的状态
     */
    private Object updateVipContact(String email, ThreadPool.JobContext jc) {
        // Runs on a thread-pool worker submitted by onVipRemoved, and looks up contacts by passing
        // the email to findContactsByName.
        ContactDao contactDao = EmailDatabase.Companion.getInstance().getContactDao();
        List<Contact> contactList = contactDao.findContactsByName(email);
        // When matches exist, they are written back with frequency 0. When there are none, the
        // bound contact is written instead; onVipRemoved has already set its frequency to 0.
        if (!contactList.isEmpty()) {
            contactDao.insertContactList(clearVipStatus(contactList));
        } else {
            contactDao.updateContact(contact);
        }
        //刷新联系人列表
        ResourcesUtils.getContentResolver().notifyChange(EmailProvider.CONTACT_NOTIFIER_URI, null, 0);
        // Both the contact and the folder notifier URIs are notified so their observers reload;
        // the job has no result, so it returns null.
        ResourcesUtils.getContentResolver().notifyChange(EmailProvider.FOLDER_NOTIFIER_URI, null, 0);
        return null;
    }

    /**
     * 清除vip状态
     *
     * @param originList 原始数据
     */
    private List<Contact> clearVipStatus(List<Contact> originList) {
        // Sets frequency 0 on the original objects themselves, so the caller's list is changed as
        // well as the returned copy.
        List<Contact> contacts = new ArrayList<>();
        for (Contact originContact : originList) {
            originContact.setFrequency(0);
            contacts.add(originContact);
        }
        return contacts;
    }

    /**
     * 初始化联系人
     *
     * @param contact 联系人
     */
    public void bindContact(Contact contact) {
        // The letter view first shows the display name and is overwritten below only when the name
        // is non-empty.
        this.contact = contact;
        letterView.setFontVariationSettings(ResourcesUtils.getString(R.string.font_weight_extra_regular));
        mailView.setText(this.contact.getEmail());
        letterView.setText(this.contact.getDisplayName());
        nameView.setText(this.contact.getName());

        String name = this.contact.getName();
        // With an empty name, the letter view keeps the display name and the head's background is
        // not set.
        if (!TextUtils.isEmpty(name)) {
            //取首字母
            String showLetter = Utility.getInitialUpperCase(name);
            letterView.setText(showLetter);
            //生成头像
            headView.setBackground(ImageUtils.createAvatarDrawable(this.contact.getEmail()));
        }
    }

    /**
     * 查找子view
     */
    public void findViews() {
        // All five views are null until this runs.
        nameView = findViewById(R.id.tv_name);
        mailView = findViewById(R.id.tv_mail);
        letterView = findViewById(R.id.tv_letter);
        headView = findViewById(R.id.cv_head);
        dividerView = findViewById(R.id.contact_item_div);
    }

    /**
     * 移除联系人的vip状态
     */
    @SuppressLint("WrongConstant")
    public void onVipRemoved() {
        // The frequency is zeroed before the job is submitted so the updateContact path writes 0.
        // The email is copied into a local so the job uses the value from submit time.
        contact.setFrequency(0);
        String clickedUsername = contact.getEmail();
        //更新数据
        ThreadPool.getInstance().submit(jc -> updateVipContact(clickedUsername, jc), "ContactItemView-contactVipRemoved" + contact.getEmail(), true);
    }

    /**
     * 是否显示分割线
     */
    public void setDividerVisible(boolean visible) {
        // GONE also drops the divider's space from the layout, unlike INVISIBLE.
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }

}
