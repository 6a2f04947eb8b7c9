/*
 * Orders attachments by one named column. The constructor writes a sort key and the original index
 * into each caller-owned bean, then sorts its own list of those beans with this object as the
 * comparator. For file names it then regroups the sorted result by first character. getSortList
 * returns the final list.
 */
package com.velberia.email.mail.attachment;

import android.text.TextUtils;

import com.velberia.log.utils.LogUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SortAttachment implements Comparator<AttachmentBean> {

    private static final String TAG =  SortAttachment.class.getSimpleName();

    private static final String EMAIL_MATCH = "(?<=\\<)[^\\>]+";

    private List<AttachmentBean> sortList = new ArrayList<AttachmentBean>();

    private String strColumnName;

    public SortAttachment(List<AttachmentBean> listData, String strColon) {
        this.strColumnName = strColon;
        int i = 0;
        for (AttachmentBean bean : listData) {
            // getKeyFromColumnName returns "" for missing values, so the regex and toLowerCase
            // below never see a null key.
            bean.key = getKeyFromColumnName(bean, strColon);

            if (strColon.equalsIgnoreCase("senderAddress")) {
                Pattern pattern = Pattern.compile(EMAIL_MATCH);
                Matcher matcher = pattern.matcher(bean.key);
                if (matcher.find()) {
                    bean.key = matcher.group().toLowerCase();
                }
            } else if (strColon.equalsIgnoreCase("fileName")) {
                bean.key = bean.key.toLowerCase();
            } else if (strColon.equalsIgnoreCase("mimeType")) {
                // For mimeType, the key becomes the suffix of the attachment name, not the stored
                // MIME type.
                bean.key = StringUtil.getFileNameSuffix(bean.attachmentName);
            }


            bean.order = i++;
            sortList.add(bean);
        }
        // Collections.sort keeps equal keys in input order, and the regrouping below keeps the
        // sorted order inside each bucket.
        Collections.sort(sortList, this);

        if (strColon.equalsIgnoreCase("fileName")) {
            Iterator<AttachmentBean> sListDataIt = sortList.iterator();
            List<AttachmentBean> listNumber = new ArrayList<>();
            List<AttachmentBean> listEnglish = new ArrayList<>();
            List<AttachmentBean> listChinese = new ArrayList<>();
            List<AttachmentBean> listOther = new ArrayList<>();
            // 按文件名排序时，添加优先级：中文/英文/数字
            while (sListDataIt.hasNext()) {
                AttachmentBean fileBean = sListDataIt.next();
                if (StringUtil.isEmpty(fileBean.key)) {
                    listOther.add(fileBean);
                    continue;
                }

                // Keys are lowercase by now, so the 'a'..'z' test catches every ASCII letter.
                // Digits are tested first, and any other letter, such as a Chinese or accented
                // one, goes to listChinese. Example: keys "报告", "b.doc", "1.txt" and "_x" come out
                // in that order.
                String preOneChar = String.valueOf(fileBean.key.charAt(0));
                char ch = preOneChar.charAt(0);
                if (Character.isDigit(ch)) {
                    listNumber.add(fileBean);
                    LogUtils.d(TAG,"数字:%s",preOneChar);
                } else if ('a' <= ch && ch <= 'z') {
                    listEnglish.add(fileBean);
                    LogUtils.d(TAG,"字母:%s",preOneChar);
                } else if (Character.isLetter(ch)){
                    listChinese.add(fileBean);
                    LogUtils.d(TAG,"汉字:%s",preOneChar);
                } else {
                    listOther.add(fileBean);
                    LogUtils.d(TAG,"其它字符:%s",preOneChar);
                }
            }
            sortList.clear();
            sortList.addAll(listChinese);
            sortList.addAll(listEnglish);
            sortList.addAll(listNumber);
            sortList.addAll(listOther);
        }
    }

    public List<AttachmentBean> getSortList() {
        return sortList;
    }

    /**
     * 根据给定的属性名对附件进行排序
     */
    @Override
    public int compare(AttachmentBean profile1, AttachmentBean profile2) {
        // Keys must parse as longs, or Long.valueOf throws NumberFormatException. The larger value
        // sorts first: keys 100 and 200 give 200 - 100 = 100 > 0, which returns 1 and puts 200
        // ahead.
        if ("recvTime".equals(strColumnName)) {
            Long item1 = Long.valueOf(profile1.key);
            Long item2 = Long.valueOf(profile2.key);
            Long value = item2 - item1;
            if (value > 0) {
                return 1;
            } else if (value == 0) {
                return 0;
            } else {
                return -1;
            }
        } else if (strColumnName.equalsIgnoreCase("fileName")) {
            // Sorts ascending with the Chinese-locale collator; the constructor's bucket pass then
            // sets the order between character groups.
            Collator collator = Collator.getInstance(Locale.CHINA);
            return collator.compare(profile1.key,profile2.key);
        } else {
            // Reverses String order, so senderAddress and mimeType sort descending; for example
            // "zip" comes before "pdf".
            return profile2.key.compareTo(profile1.key);
        }
    }

    private String getKeyFromColumnName(AttachmentBean attachmentBeanTmp, String column) {
        String key = "";
            switch (column) {
                case "senderAddress":
                    key = attachmentBeanTmp.strSenderAddress;
                    break;
                case "recvTime":
                    key = attachmentBeanTmp.recTimeStr;
                    break;
                case "fileName":
                    key = attachmentBeanTmp.attachmentName;
                    break;
                case "mimeType":
                    key = attachmentBeanTmp.mimeType;
                    break;
            }
            // Null or empty values, and column names the case-sensitive switch does not match,
            // become "".
            return !TextUtils.isEmpty(key) ? key : "";
    }
}
