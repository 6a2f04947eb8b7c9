/*
 * Tidies mail body text for chat previews in one pass over the text. getBetterBodytext first
 * deletes carriage returns and turns no-break spaces into spaces, then trims it. It then walks the
 * text, collapsing runs of "&nbsp;", newlines, spaces, backspaces, tabs and the picture
 * placeholder, and removing blank-only lines after each newline. Unless all text is wanted, it
 * stops at the tenth line or past 200 characters and returns the text as cleaned up to that point.
 * init must have set a non-empty placeholder before getBetterBodytext runs, as the loop reads its
 * first character.
 */
package com.velberia.mail.chat;

import android.util.Pair;

/**
 * Cleans mail body text for chat display by collapsing runs of blanks, "&nbsp;" and picture
 * placeholders, and by dropping blank lines.
 */
public class ChatBetterText {

    public final static int NBSP = 160; // \u00A0 即 &nbsp;的unicode码

    /**
     * 邮件体介绍10行或200个字符之内
     */
    public final static int BETTER_BODYTEXT_MAXLINE = 10;
    public final static int BETTER_BODYTEXT_MAXCHAR = 200;
    public final static String BETTER_BODYTEXT_DEL_STR1 = "&nbsp;";

    private String mPicInBodyStr;

    /**
     * Single shared instance, created on the first getInstance call; it holds the placeholder
     * string passed to init.
     */
    private static ChatBetterText mInstance = null;

    private ChatBetterText() {

    }

    public static ChatBetterText getInstance() {
        if (mInstance == null) {
            mInstance = new ChatBetterText();
        }
        return mInstance;
    }

    /**
     * Only the first non-null value is kept; later calls leave the placeholder unchanged.
     */
    public void init(String picInBodyStr) {
        if (mPicInBodyStr == null) {
            mPicInBodyStr = picInBodyStr;
        }
    }

    public String getBetterBodytext(String bodytext, boolean showAllText) {
        // Null or empty input gives null, not an empty string.
        if (bodytext == null || bodytext.length() == 0) {
            return null;
        }
        // 先删除\r,\u00A0转空格
        String cleanedText = eraseSpecialStr(bodytext);
        cleanedText = cleanedText.trim();

        int charIndex = 0;
        char ch;
        int line = 0;

        while (charIndex < cleanedText.length()) {
            ch = cleanedText.charAt(charIndex);
            // Three or more back-to-back "&nbsp;" collapse to one and the index jumps its 6
            // characters, e.g. "x&nbsp;&nbsp;&nbsp;y" becomes "x&nbsp;y"; a shorter run only
            // advances one character at the loop end.
            if (ch == '&') { // 先处理异常字符串再处理正常字符串
                Pair<Boolean, String> specPair = eraseRepeatStr(cleanedText,
                        BETTER_BODYTEXT_DEL_STR1, 3, charIndex);
                if (specPair != null) {
                    cleanedText = specPair.second;
                    charIndex += 6;
                    continue;
                }
            } else if (ch == '\n') { // line计数
                // Two or more newlines collapse to one, e.g. "a\n\n\nb" becomes "a\nb"; then
                // blank-only lines right after it are removed.
                Pair<Boolean, String> repeatPair = eraseRepeatStr(cleanedText, "\n", 2, charIndex);
                if (repeatPair != null) {
                    cleanedText = repeatPair.second;
                }

                charIndex += 1;
                cleanedText = eraseDeadLine(cleanedText, charIndex);

                line++;
                // Each newline counts one line, so the tenth one ends the walk early when the
                // preview is limited.
                if (!showAllText && (line == BETTER_BODYTEXT_MAXLINE)) {
                    return cleanedText;
                }
                continue;
            } else if (ch == ' ') { // 空格
                // Three or more spaces collapse to one; a pair of spaces is kept.
                Pair<Boolean, String> repeatPair = eraseRepeatStr(cleanedText, " ", 3, charIndex);
                if (repeatPair != null) {
                    cleanedText = repeatPair.second;
                }
            } else if (ch == mPicInBodyStr.charAt(0)) {
                Pair<Boolean, String> repeatPair = eraseSpecialRepeatStr(cleanedText, mPicInBodyStr,
                        charIndex);
                if (repeatPair != null) {
                    cleanedText = repeatPair.second;
                    charIndex += mPicInBodyStr.length();
                    continue;
                }
            } else if (ch == '\b') { // 退格
                Pair<Boolean, String> repeatPair = eraseRepeatStr(cleanedText, "\b", 3, charIndex);
                if (repeatPair != null) {
                    cleanedText = repeatPair.second;
                }
            } else if (ch == '\t') { // table
                Pair<Boolean, String> repeatPair = eraseRepeatStr(cleanedText, "\t", 3, charIndex);
                if (repeatPair != null) {
                    cleanedText = repeatPair.second;
                }
            } else {
                // charIndex counts positions in the cleaned text, so the walk stops once an
                // ordinary character at index 200 or beyond is passed.
                charIndex += 1;
                if (!showAllText && (charIndex > (BETTER_BODYTEXT_MAXCHAR))) {
                    return cleanedText;
                } else {
                    continue;
                }
            }
            charIndex += 1;

        }
        return cleanedText;
    }

    /**
     * Each '\r' is deleted and each U+00A0 replaced by a space; after a deletion the index stays,
     * so the character that moved into that slot is checked too.
     */
    public String eraseSpecialStr(String bodytext) {
        StringBuilder sb = new StringBuilder(bodytext);
        char ch;
        int i = 0;
        while (i < sb.length()) {
            ch = sb.charAt(i);
            if (ch == '\r') {
                sb.deleteCharAt(i);
                continue;
            } else if (ch == '\u00A0') {
                sb.deleteCharAt(i);
                sb.insert(i, ' ');
            }
            i++;
        }
        return sb.toString();
    }

    /**
     * charIndex is just after a newline. If blanks then another newline follow, both are cut: "a\n
     * \nb" at 2 becomes "a\nb". If only blanks run to the end, the text is cut before the
     * preceding newline. An ordinary character first leaves the text unchanged.
     */
    private String eraseDeadLine(String bodytext, int charIndex) {
        int len = bodytext.length();
        char ch;
        Boolean isNewLine = null;
        int i = charIndex;
        while (i < len) {
            ch = bodytext.charAt(i);
            if (ch == '\b' || ch == '\t' || ch == ' ' || ch == '\u00A0') {
                if (isNewLine == null) {
                    isNewLine = false;
                }
            } else if (ch == '\n') {
                if (!isNewLine) {
                    isNewLine = true;
                }
                i++;
                break;
            } else { // undefine
                break;
            }

            i++;
        }
        if (isNewLine == null) {
            // 至少还有一个普通字符
            return bodytext;
        }
        if (isNewLine) {
            // 是新行,不同的方法返回
            if (i == len) {
                // 文本结束
                bodytext = bodytext.substring(0, charIndex - 1);
            } else {
                // 前面的字符+后面的字符
                bodytext = bodytext.substring(0, charIndex) + bodytext.substring(i, len);
            }
        } else {
            // 不是新行
            if (!isNewLine && i == len) {
                bodytext = bodytext.substring(0, charIndex - 1);
            }
        }
        return bodytext;
    }

    /**
     * Strips backspace, tab, space and newline from one end; text made only of these becomes "".
     */
    private String eraseUselessStr(String bodytext, boolean eraseFromLeft) {
        int maxLen = bodytext.length();
        int charIndex = (eraseFromLeft ? 0 : maxLen - 1);
        char ch;
        String tempStr = bodytext;
        boolean delUseless = false;

        while (eraseFromLeft ? charIndex < maxLen : charIndex >= 0) {
            ch = tempStr.charAt(charIndex);
            if (ch == '\b' || ch == '\t' || ch == ' ' || ch == '\n') {
                charIndex = (eraseFromLeft ? charIndex + 1 : charIndex - 1);
                if (!delUseless) {
                    delUseless = true;
                }
            } else {
                break;
            }
        }
        if (delUseless) {
            bodytext = (eraseFromLeft ? bodytext.substring(charIndex) : bodytext.substring(0,
                    charIndex + 1));
        }
        return bodytext;
    }

    /**
     * Counts copies of sStr back to back from index; at maxRepeat or more the whole run is
     * replaced by a single copy, otherwise null. The Boolean in a returned pair is always true.
     */
    private Pair<Boolean, String> eraseRepeatStr(String bodytext, String sStr, int maxRepeat,
            int index) {
        int startCharNum = sStr.length();
        int i = index;
        int count = 0;
        boolean delNum = false;

        while (bodytext.startsWith(sStr, i)) {
            i += startCharNum;
            count++;
            if (count == maxRepeat) {
                delNum = true;
            }
        }

        if (delNum) {
            return Pair.create(true, bodytext.substring(0, index) + sStr
                    + bodytext.substring(i, bodytext.length()));
        }
        return null;
    }

    /**
     * Like eraseRepeatStr with a threshold of two, but blanks after a copy are skipped when
     * another copy follows. With sStr "P", "P \nPx" becomes "Px".
     */
    private Pair<Boolean, String> eraseSpecialRepeatStr(String bodytext, String sStr, int index) {
        int startCharNum = sStr.length();
        int i = index;
        int count = 0;
        boolean delNum = false;
        int tempNum = 0;

        while (bodytext.startsWith(sStr, i)) {
            i += startCharNum;
            tempNum = getUselessCharCount(bodytext, sStr, i);
            i += tempNum;

            count++;
            if (count == 2) {
                delNum = true;
            }
        }

        if (delNum) {
            return Pair.create(true, bodytext.substring(0, index) + sStr
                    + bodytext.substring(i, bodytext.length()));
        }
        return null;
    }

    // 返回连续的重复空白字符数
    private int getUselessCharCount(String bodytext, String sStr, int index) {
        int tempCharIndex = index;
        int tempNum = 0;

        char startChar = sStr.charAt(0);
        int tempMaxLen = bodytext.length();
        char ch;
        boolean isIt = false;

        while (tempCharIndex < tempMaxLen) {
            // 防止越上限
            ch = bodytext.charAt(tempCharIndex);

            switch (ch) {
                case '\n':
                case ' ':
                case '\t':
                case '\b':
                    tempCharIndex++;
                    tempNum++;
                    continue;
                default:
                    if (ch == startChar) {
                        if (bodytext.startsWith(sStr, tempCharIndex)) {
                            isIt = true;
                        } else {
                            isIt = false;
                        }
                    } else {
                        isIt = false;
                    }
                    // 不是重复的字符
                    break;
            }

            break;
        }

        if (!isIt) {
            return 0;
        }

        return tempNum;
    }

}
