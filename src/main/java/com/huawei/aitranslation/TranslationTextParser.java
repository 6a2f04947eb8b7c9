package com.huawei.aitranslation;

import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.huawei.hiai.translation.IDesTextBean;
import com.huawei.hiai.translation.ITranslationResponse;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationTextParser {
    /**
     * Matches from the first line feed to the end of the text, because DOTALL lets "." cross any
     * later line feeds. Replacing it keeps only the first line: "Hi\nthere\n!" becomes "Hi".
     */
    public static final Pattern PATTERN_LF = Pattern.compile("(\\n.*)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Any run of whitespace, including tabs and line feeds, is collapsed to one space by
     * getTranslateItems.
     */
    private static final Pattern PATTERN_EMPTY = Pattern.compile("(\\s+)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * The interface of the desText.
     *
     * @param desText The translated text.
     * @return String
     */
    public static String processTranslatedText(String desText) {
        String text = desText;
        Matcher matcher = PATTERN_LF.matcher(text);
        if (matcher.find()) {
            text = matcher.replaceAll("");
        }
        return text;
    }

    /**
     * Obtains all the text list that needs to be translated according to the passed text.
     *
     * @param translateText The text that needs to be translated
     * @return The text that needs to be translated into the list, The returned list capacity does not
     * exceed 100. In the process,you should check the list is empty.
     */
    public static ArrayList<String> getTranslateItems(String translateText) {
        ArrayList<String> itemList = new ArrayList<>();
        if (TextUtils.isEmpty(translateText)) {
            return itemList;
        }

        LogUtils.d("translate->TranslationTextParser", "getTranslateItems translateText : " + translateText);
        // A limit of -1 keeps trailing empty strings, and the loop skips them along with the blank
        // lines.
        String[] items = translateText.split("[\\n]", -1);
        // Put up to 100 items
        int totalLength = 0;
        String omit = "...";
        // When 99 items are already in the list, the next one is added with "..." and the loop
        // stops, so the list holds at most 100 items.
        final int itemLength = 99;
        // Set the maximum value of the length of the text to be translated（the maximum is 2000）
        int maxTranslateLength = 2000 - omit.length();
        for (String item : items) {
            Matcher matcher = PATTERN_EMPTY.matcher(item);
            item = matcher.replaceAll(" ").trim();
            final int length = item.length();
            if (length == 0) {
                continue;
            }
            if (totalLength + length > maxTranslateLength) {
                // Cut off excess text
                int cutLength = (maxTranslateLength - totalLength);
                String cutItem = item.substring(0, cutLength);
                StringBuilder builder = new StringBuilder(cutItem).append("...");
                itemList.add(builder.toString());
                totalLength += builder.length();
                break;
            } else {
                totalLength += length;
            }
            // This item's length is counted before this check, but the "..." appended here is not.
            if (itemList.size() == itemLength) {
                StringBuilder builder = new StringBuilder(item).append("...");
                itemList.add(builder.toString());
                break;
            }
            itemList.add(item);
        }

        LogUtils.i("translate->TranslationTextParser",
                "getTranslateItems totalLength: " + totalLength + " list size: " + itemList.size());
        itemList.trimToSize();
        return itemList;
    }

    /**
     * Obtain the translated text list according to the passed ITranslationResponse .
     *
     * @param response with the translated text list
     * @return The translated text list. In the process,you should check the list is empty.
     */
    public static ArrayList<String> getTranslatedItems(ITranslationResponse response) {
        LogUtils.i("translate->TranslationTextParser", "getTranslatedItems oriLanguage: " + response.getOriLanguage()
                + " desLanguage: " + response.getDesLanguage());

        int size = response.getDesTexts().size();
        LogUtils.i("translate->TranslationTextParser", "getTranslatedItems->size: " + size);

        ArrayList<String> results = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Null entries are skipped, so the result can be shorter than the list sent for
            // translation and its indexes may not line up.
            IDesTextBean destText = response.getDesTexts().get(i);
            if (destText != null) {
                LogUtils.d("translate->TranslationTextParser", "getTranslatedItems destText: " + destText.getDesText());
                results.add(destText.getDesText());
            }
        }
        return results;
    }
}
