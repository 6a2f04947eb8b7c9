/*
 * Holds a process-wide list of supported translation languages and builds spinner lists and
 * default choices from it. Callers fill the static list with addLanguageToList, usually after
 * clearLanguageList, and can sort it before reading it through getSourceSpinnerList,
 * getTargetSpinnerList and getDefaultTargetLanguage. Each spinner list is a new ArrayList, but its
 * LocaleInfo entries are the same objects held in the static list. Each entry keeps the raw
 * language code as its label and a Locale parsed from that code, and getTargetLanguagePos finds
 * entries by label.
 */
package com.huawei.aitranslation;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class LocaleHelper {
    private static final String TAG = "aitanslate->LocaleHelper";
    public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
    /**
     * Shared static state read by every list and default method. Adding the same code twice keeps
     * both entries.
     */
    private static ArrayList<LocaleInfo> sSupportLanguageList = new ArrayList<>();
    public static class LocaleInfo implements Comparable<LocaleInfo> {
        String label;
        final Locale locale;

        public LocaleInfo(String label, Locale locale) {
            this.label = label;
            this.locale = locale;
        }
        public String getLabel() {
            return label;
        }
        /**
         * Orders by the raw code label, not the display name, so "de" sorts before "en" whatever
         * the UI language is.
         */
        public int compareTo(LocaleInfo another) {
            return this.label.compareTo(another.label);
        }

        @Override
        public String toString() {
            // Spinners show this text. When the parsed Locale has no display name, the raw code
            // label is shown instead.
            String displayName = locale.getDisplayName();
            if (TextUtils.isEmpty(displayName)) {
                return label;
            }
            return displayName;
        }
    }

    public static void addLanguageToList(String language) {
        Locale locale = toLocale(language);
        LocaleInfo li = new LocaleInfo(language, locale);
        sSupportLanguageList.add(li);
    }
    public static void clearLanguageList() {
        sSupportLanguageList.clear();
    }

    //sort language list by label
    public static void sortLanguageToList() {
        Collections.sort(sSupportLanguageList);
        int size = sSupportLanguageList.size();
        for (int i = 0; i < size; i++) {
            LocaleInfo info = sSupportLanguageList.get(i);
            LogUtils.d(TAG, "sortLanguageToList->info：" + info.getLabel());
        }
    }

    private static Locale toLocale(String lang) {
        Locale locale;
        // Empty or null codes map to English and never reach langToLocale, which calls indexOf on
        // the code.
        if (TextUtils.isEmpty(lang)) {
            locale = DEFAULT_LOCALE;
        } else {
            locale = langToLocale(lang);
        }
        return locale;
    }

    private static Locale langToLocale(String lang) {
        if ("zh-CHS".equalsIgnoreCase(lang)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if ("zh-CHT".equalsIgnoreCase(lang)) {
            return Locale.TRADITIONAL_CHINESE;
        }
        // Splits on up to two hyphens into language, country and the rest as variant. For example,
        // "pt-br" gives language "pt" and country "br".
        String language = lang;
        String country = "";
        String variant = "";
        int i = lang.indexOf("-");
        if (i < 0) {
            language = lang;
        } else {
            language = lang.substring(0, i);
            int n = i + 1;
            i = lang.indexOf("-", n);
            if (i < 0) {
                country = lang.substring(n);
            } else {
                country = lang.substring(n, i);
                variant = lang.substring(i + 1);
            }
        }
        LogUtils.i(TAG, "langToLocale language： " + language + " country: " + country + " variant: " + variant);
        // Only two-letter parts survive. "pt-br" becomes pt_BR, while a three-letter language such
        // as "yue" becomes empty and the Locale has no language.
        if (language.length() == 2) {
            language = language.toLowerCase();
        } else {
            language = "";
        }
        if (country.length() == 2) {
            country = country.toUpperCase();
        } else {
            country = "";
        }
        // A variant is kept, upper-cased, only if a two-letter language or country survived.
        // "en-us-x" yields en_US_X.
        if ((variant.length() > 0) && ((language.length() == 2) || (country.length() == 2))){
            variant = variant.toUpperCase();
        } else {
            variant = "";
        }
        return new Locale(language, country, variant);
    }

    /*
     * Get Selected Source Language List
     * The first one is the "choose source language" entry
     */
    public static ArrayList<LocaleInfo> getSourceSpinnerList(Context context) {
        ArrayList<LocaleInfo> resultList = new ArrayList<LocaleInfo>();
        // A null context yields an empty list, without the supported languages.
        if (context == null) {
            LogUtils.w(TAG, "context is null, return!");
            return resultList;
        }
        String aitranslate_choose_source = context.getResources().getString(R.string.aitranslate_choose_source);
        // Position 0 is the localized prompt with Locale.ROOT, so the supported languages start at
        // index 1 of this list.
        LocaleInfo chooseLanguage = new LocaleInfo(aitranslate_choose_source, Locale.ROOT);
        resultList.add(chooseLanguage);
        resultList.addAll(sSupportLanguageList);
        LogUtils.i(TAG, "getSourceSpinnerList size " + resultList.size());
        return resultList;
    }

    public static ArrayList<LocaleInfo> getTargetSpinnerList() {
        ArrayList<LocaleInfo> resultList = new ArrayList<>();
        resultList.addAll(sSupportLanguageList);

        // With no supported languages loaded, English labelled "en" is added, so the returned
        // target list is never empty.
        if (resultList.isEmpty()) {
            LocaleInfo chooseLanguage = new LocaleInfo(DEFAULT_LOCALE.getLanguage(), DEFAULT_LOCALE);
            resultList.add(0,chooseLanguage);
        }
        LogUtils.i(TAG, "getTargetSpinnerList size " + resultList.size());
        return resultList;
    }

    public static int getTargetLanguagePos(ArrayList<LocaleInfo> targetSpinnerList, String languageCode) {
        if (targetSpinnerList == null || targetSpinnerList.isEmpty()) {
            LogUtils.w(TAG, "getTargetLanguagePos targetList is empty, retrurn.");
            return -1;
        }
        if (TextUtils.isEmpty(languageCode)) {
            LogUtils.w(TAG, "getTargetLanguagePos languageCode is empty, retrurn");
            return -1;
        }

        int listSize = targetSpinnerList.size();
        for (int i = 0; i < listSize; i++) {
            LocaleInfo info = targetSpinnerList.get(i);
            // The match is case-insensitive on the label, so "ZH-chs" finds a "zh-CHS" entry. -1
            // means no match, a null or empty list, or an empty code.
            if (languageCode.equalsIgnoreCase(info.getLabel())) {
                return i;
            }
        }
        return -1;
    }

    public static String getDefaultTargetLanguage(boolean isEditting) {
        // While editing, the target is English whatever the device locale is.
        if (isEditting) {
            return DEFAULT_LOCALE.getLanguage();
        }
        Locale defLocale = Locale.getDefault();
        String language = defLocale.getLanguage();
        String script = defLocale.getScript();
        String country = defLocale.getCountry();
        int size = sSupportLanguageList.size();
        for (int i = 0; i < size; i++) {
            LocaleInfo info = sSupportLanguageList.get(i);
            // An exact label match on the device language wins only if it comes before the zh and
            // en rules fire.
            if (language.equalsIgnoreCase(info.getLabel())) {
                return info.getLabel();
            }
            // The zh and en rules do not look at the entry, so they decide on the first entry
            // whose label differs from the device language. For a zh Hans locale and the list [de,
            // zh-CHS], "zh-CHS" is returned on the first pass. These rules run only when the list
            // has at least one entry.
            if (language.equalsIgnoreCase("zh")) {
                // Locale.getScript returns "Hans" or "Hant" only when the locale carries a script.
                // A plain zh_CN locale matches neither and goes on to the next entry.
                if ("HANS".equalsIgnoreCase(script)) {
                    return "zh-CHS";
                } else if ("HANT".equalsIgnoreCase(script)) {
                    return "zh-CHT";
                }
            }
            if (language.equalsIgnoreCase("en")){
                if ("US".equalsIgnoreCase(country)) {
                    return "en-US";
                }
            }
        }
        // Reached with an empty list or when no rule matched for any entry.
        return DEFAULT_LOCALE.getLanguage();
    }
}
