/*
 * Parses one symbol entry of a word-lookup JSON reply into part-of-speech meanings and
 * pronunciation strings, then renders them as views added to a LinearLayout. The constructor
 * builds a KsoPowerParserPart for each element of "parts" and copies up to four known
 * pronunciation keys into a map. addToLinearLayout reads both, using pronumciationKeySwitch to
 * turn each key into a localized label. Either collection can stay null, and addToLinearLayout
 * treats null as empty.
 */
package com.velberia.email.translate;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.mail.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KsoPowerParserSymbol {
    /**
     * Null when the JSON has no "parts" array; otherwise kept in the array's order.
     */
    private List<KsoPowerParserPart> parts;
    /**
     * Null for an empty JSON object; otherwise holds only the keys that are present, and may be
     * empty. HashMap iteration order is not insertion order, so labels may appear in any order.
     */
    private HashMap<String, String> pronunciation;

    public KsoPowerParserSymbol(JSONObject object) throws JSONException {
        // parts
        if (object.has("parts")) {
            JSONArray array = object.getJSONArray("parts");
            parts = new ArrayList<KsoPowerParserPart>();
            int count = array.length();
            for (int i = 0; i < count; i++) {
                // A malformed element throws JSONException out of the constructor, so no partly
                // built symbol is returned.
                KsoPowerParserPart part = new KsoPowerParserPart(array.getJSONObject(i));
                parts.add(part);
            }
        }

        // Any non-empty object gets a map, even one holding only "parts", so callers check size as
        // well as null.
        if (object.length() > 0) {
            pronunciation = new HashMap<String, String>();
            if (object.has("ph_am")) {
                pronunciation.put("ph_am", object.getString("ph_am"));
            }
            if (object.has("ph_en")) {
                pronunciation.put("ph_en", object.getString("ph_en"));
            }
            if (object.has("ph_other")) {
                pronunciation.put("ph_other", object.getString("ph_other"));
            }
            if (object.has("word_symbol")) {
                pronunciation.put("word_symbol", object.getString("word_symbol"));
            }

        }

    }

    /**
     * Maps a pronunciation key to its localized label, ignoring case. Unknown keys come back
     * unchanged and are shown as they are.
     */
    public static String pronumciationKeySwitch(Context context, String key) {
        if (key.equalsIgnoreCase("ph_am")) // 美式发音
        {
            return context.getResources().getString(R.string.translation_pronunciation_am);
        } else if (key.equalsIgnoreCase("ph_en")) // 英式发音
        {
            return context.getResources().getString(R.string.translation_pronunciation_en);
        } else if (key.equalsIgnoreCase("ph_other")) // 其他发音
        {
            return context.getResources().getString(R.string.translation_pronunciation_other);
        } else if (key.equalsIgnoreCase("word_symbol")) // 中文发音
        {
            return context.getResources().getString(R.string.translation_pronunciation_cn);
        }

        return key;
    }

    public HashMap<String, String> getPronunciation() {
        return pronunciation;
    }

    public List<KsoPowerParserPart> getParts() {
        return parts;
    }

    public void addToLinearLayout(Context context, LinearLayout layout, boolean hasSeparator) {
        // A one-pixel, full-width line separates this symbol from whatever was added to the layout
        // before it.
        if (hasSeparator) {
            View divider = new View(context);
            divider.setBackgroundColor(context.getResources().getColor(R.color.translate_divider_color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            divider.setLayoutParams(params);
            layout.addView(divider);
        }

        boolean hasPronunciation = pronunciation != null && pronunciation.size() > 0;
        if (hasPronunciation) {
            // 解析音标合并
            SpannableStringBuilder pronunciationText = new SpannableStringBuilder();
            Iterator<Map.Entry<String, String>> iter = pronunciation.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                // Each entry becomes a colored label, a space and the value in brackets. For
                // example, key "ph_en" with value "x" gives the English label, then " [x]". The
                // label color follows dark mode, while the bracketed value keeps the TextView's
                // own color.
                SpannableString title = new SpannableString(pronumciationKeySwitch(context, entry.getKey()));
                if (Utils.isDarkMode()) {
                    title.setSpan(new ForegroundColorSpan(
                                    context.getResources().getColor(R.color.translate_title_text_color_dark)), 0, title.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    title.setSpan(new ForegroundColorSpan(
                                    context.getResources().getColor(R.color.translate_title_text_color)), 0, title.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                pronunciationText.append(title).append(' ').append('[').append(entry.getValue()).append(']');
                // Four spaces go between entries only, so there are no trailing spaces after the
                // last one.
                if (iter.hasNext()) {
                    pronunciationText.append("    ");
                }
            }
            TextView textPronunciation = new TextView(context);
            textPronunciation.setTextColor(context.getResources().getColor(R.color.translate_hight_text_color));
            // The size is already in pixels, so the px unit stops it being scaled a second time.
            textPronunciation
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.translation_text_content_general));
            textPronunciation.setLineSpacing(0, 1.2f);
            textPronunciation.setText(pronunciationText);
            LinearLayout.LayoutParams textPronunciationLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            textPronunciationLayoutParams.setMargins(0,
                    context.getResources().getDimensionPixelSize(R.dimen.translation_result_padding_tb),
                    0,
                    context.getResources().getDimensionPixelSize(R.dimen.translation_result_padding_m));
            textPronunciation.setLayoutParams(textPronunciationLayoutParams);
            layout.addView(textPronunciation);
        }

        // 解析部分词性意义合并
        StringBuilder partsDesBuilder = new StringBuilder();
        // A null parts list is treated as empty, and the text view below is still added, with no
        // text. Each part gives one line, "part means", or only the means when the part is null or
        // blank.
        for (KsoPowerParserPart part : parts != null ? parts : new ArrayList<KsoPowerParserPart>()) {
            if (part.getPart() == null || part.getPart().trim().length() <= 0) {
                // 无意义的词性，只显示意义
                partsDesBuilder.append(part.getMeans());
            } else {
                partsDesBuilder.append(part.getPart()).append(' ').append(part.getMeans());
            }
            partsDesBuilder.append('\n');
        }
        // 删除最后一个'\n'
        if (partsDesBuilder.length() > 0) {
            // Drops the newline after the last line; skipped when there are no lines, so setLength
            // never gets -1.
            partsDesBuilder.setLength(partsDesBuilder.length() - 1);
        }

        // 解析部分
        TextView textParts = new TextView(context);
        if (Utils.isDarkMode()) {
            textParts.setTextColor(context.getResources().getColor(R.color.translate_title_text_color_dark));
        } else {
            textParts.setTextColor(context.getResources().getColor(R.color.translate_title_text_color));
        }
        textParts.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.translation_text_content_small));

        textParts.setLineSpacing(0, 1.2f);
        // Pads every semicolon with spaces, so "a;b" is shown as "a ; b".
        textParts.setText(partsDesBuilder.toString().replaceAll(";", " ; "));

        LinearLayout.LayoutParams textPartsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // When a pronunciation line sits above, its bottom margin already gives the gap, so only a
        // bottom margin is set; otherwise both top and bottom margins are set.
        if (hasPronunciation) {
            textPartsLayoutParams.setMargins(0, 0, 0,
                    context.getResources().getDimensionPixelSize(R.dimen.translation_result_padding_tb));
        } else {
            textPartsLayoutParams.setMargins(0,
                    context.getResources().getDimensionPixelSize(R.dimen.translation_result_padding_tb),
                    0,
                    context.getResources().getDimensionPixelSize(R.dimen.translation_result_padding_tb));
        }
        textParts.setLayoutParams(textPartsLayoutParams);
        layout.addView(textParts);
    }

}
