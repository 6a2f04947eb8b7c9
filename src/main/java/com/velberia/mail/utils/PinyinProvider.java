package com.velberia.mail.utils;

import com.email.sdk.customUtil.sdk.HanZiToPinYinDelegate;

/**
 * The pinyin conversion that the WPS application hands to the mail SDK's PinyinHelper when it sets
 * the SDK up: full pinyin and initials, through this package's HanZiToPinYin.
 */
public class PinyinProvider implements HanZiToPinYinDelegate {
    @Override
    public String toPinyin(String source) {
        return HanZiToPinYin.toPinYin(source);
    }

    @Override
    public String toPinyinInitials(String source) {
        return HanZiToPinYin.getFirstHanyuPinyin(source);
    }
}
