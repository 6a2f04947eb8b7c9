package com.android.email.service;

import java.util.ArrayList;

/**
 * Reads the items of a POP3, IMAP or SMTP response line from a position on: atoms, numbers,
 * quoted strings, literals ({n} followed by a line break and n characters, as the sync threads join
 * them to the line), parenthesized lists and NIL.
 */
public class PopImapParser {
    private final String mLine;
    private final int mLength;
    private int mPos;

    public PopImapParser(String line) {
        this(line, 0);
    }

    public PopImapParser(String line, int pos) {
        mLine = line == null ? "" : line;
        mLength = mLine.length();
        mPos = Math.max(0, Math.min(pos, mLength));
    }

    private static boolean isWhite(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    public void skipWhite() {
        while (mPos < mLength && isWhite(mLine.charAt(mPos))) {
            mPos++;
        }
    }

    /** Moves to the next white space and past it. */
    public void skipPastNextWhite() {
        while (mPos < mLength && !isWhite(mLine.charAt(mPos))) {
            mPos++;
        }
        skipWhite();
    }

    /** Moves to the next c; past it too when past is true. */
    public void skipTo(char c, boolean past) {
        int i = mLine.indexOf(c, mPos);
        mPos = i < 0 ? mLength : (past ? i + 1 : i);
    }

    /** The next character that is not white space, or 0 at the end. */
    public char peekChar() {
        skipWhite();
        return mPos < mLength ? mLine.charAt(mPos) : 0;
    }

    /** The next atom; a closing parenthesis is returned as ")". Null at the end. */
    public String parseAtom() {
        skipWhite();
        if (mPos >= mLength) {
            return null;
        }
        char c = mLine.charAt(mPos);
        if (c == '(' || c == ')') {
            mPos++;
            return String.valueOf(c);
        }
        int start = mPos;
        while (mPos < mLength) {
            c = mLine.charAt(mPos);
            if (isWhite(c) || c == '(' || c == ')') {
                break;
            }
            mPos++;
        }
        return mLine.substring(start, mPos);
    }

    /** The next number, or -1 if no digit follows. */
    public int parseInteger() {
        skipWhite();
        int start = mPos;
        while (mPos < mLength && Character.isDigit(mLine.charAt(mPos))) {
            mPos++;
        }
        if (start == mPos) {
            return -1;
        }
        try {
            return Integer.parseInt(mLine.substring(start, mPos));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** All the numbers that follow. */
    public int[] gatherInts() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        while (true) {
            skipWhite();
            if (mPos >= mLength || !Character.isDigit(mLine.charAt(mPos))) {
                break;
            }
            list.add(parseInteger());
        }
        int[] ints = new int[list.size()];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = list.get(i);
        }
        return ints;
    }

    /** All the numbers that follow, boxed. */
    public Integer[] gatherIntegers() {
        int[] ints = gatherInts();
        Integer[] integers = new Integer[ints.length];
        for (int i = 0; i < ints.length; i++) {
            integers[i] = ints[i];
        }
        return integers;
    }

    /** Consumes the next character that is not white space; 0 at the end. */
    public char nextChar() {
        char c = peekChar();
        if (mPos < mLength) {
            mPos++;
        }
        return c;
    }

    /** The next line of the text, without its line break; null at the end. */
    public String parseLine() {
        if (mPos >= mLength) {
            return null;
        }
        int end = mLine.indexOf('\n', mPos);
        if (end < 0) {
            end = mLength;
        }
        String line = mLine.substring(mPos, end);
        mPos = Math.min(end + 1, mLength);
        if (line.endsWith("\r")) {
            line = line.substring(0, line.length() - 1);
        }
        return line;
    }

    private String parseQuoted() {
        StringBuilder sb = new StringBuilder();
        mPos++;
        while (mPos < mLength) {
            char c = mLine.charAt(mPos++);
            if (c == '"') {
                break;
            } else if (c == '\\' && mPos < mLength) {
                c = mLine.charAt(mPos++);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private String parseLiteral() {
        mPos++;
        int length = parseInteger();
        skipTo('}', true);
        if (mPos < mLength && mLine.charAt(mPos) == '\r') {
            mPos++;
        }
        if (mPos < mLength && mLine.charAt(mPos) == '\n') {
            mPos++;
        }
        int end = Math.min(mPos + Math.max(length, 0), mLength);
        String s = mLine.substring(mPos, end);
        mPos = end;
        return s;
    }

    /**
     * The next quoted string, literal or atom; null for NIL, at the end, or before a parenthesis
     * (which is not consumed).
     */
    public String parseString() {
        skipWhite();
        if (mPos >= mLength) {
            return null;
        }
        char c = mLine.charAt(mPos);
        if (c == '"') {
            return parseQuoted();
        } else if (c == '{') {
            return parseLiteral();
        } else if (c == '(' || c == ')') {
            return null;
        }
        String atom = parseAtom();
        return "NIL".equalsIgnoreCase(atom) ? null : atom;
    }

    public String parseStringOrAtom() {
        return parseString();
    }

    /**
     * The content of the next parenthesized list (nested lists, quoted strings and literals kept
     * as they are). Null, with nothing consumed, if no list follows.
     */
    public String parseList() {
        skipWhite();
        if (mPos >= mLength || mLine.charAt(mPos) != '(') {
            return null;
        }
        int start = ++mPos;
        int depth = 1;
        while (mPos < mLength) {
            char c = mLine.charAt(mPos);
            if (c == '"') {
                parseQuoted();
                continue;
            } else if (c == '{') {
                parseLiteral();
                continue;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                if (--depth == 0) {
                    String list = mLine.substring(start, mPos);
                    mPos++;
                    return list;
                }
            }
            mPos++;
        }
        return mLine.substring(start);
    }

    /** The next list; any other item (NIL, a string) is consumed and gives null. */
    public String parseListOrNil() {
        if (peekChar() == '(') {
            return parseList();
        }
        parseString();
        return null;
    }
}
