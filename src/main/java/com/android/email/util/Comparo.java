package com.android.email.util;

import android.annotation.SuppressLint;

import com.android.emailcommon.utility.TextUtilities;

/**
 * A tool for performing detailed comparisons of strings, e.g. to see if
 * search text "abc" matches quoted text "ababc".
 *
 * A string is broken into characters with compaction of various other rules:
 *    all white space reduced to single spaces
 *    all repetition of -== (horizontal lines) reduced to one character
 *    simple XML (removal of unescaped, unquoted <...> blocks)
 *    known HTML entities (like &copy;) converted to native characters
 *
 * This then allows us to walk the text in a normalized manner, counting
 * just those characters that we want to match.
 *
 * (note: not a thread safe class, non-static variables form working data)
 */
@SuppressLint("DefaultLocale")
public class Comparo {

    /** Returned when one string does not contain another */
    public static final int NO_MATCH = -1;

    /** The text under consideration */
    private final String text;
    private final int length;

    /** One character buffer to allow access to skipCount from the text parser */
    private final int[] skipCount = new int[1];
    /** Current character position in text string */
    private int pos = 0;
    /** Last character returned (for eliding repetition) */
    private char last = ' ';
    /**
     * True from a '<' that opened a tag until the next '>'; it carries across nextChar calls.
     */
    private boolean inTag = false;

    /** Construct the parser with text to compare */
    public Comparo(final String text) {
        this.text = text;
        this.length = this.text.length();
    }

    /**
     * Rewind the parser, resetting the position and cleaning up any internal
     * state like whether we were in a tag.
     */
    public void reset() {
        pos = 0;
        last = ' ';
        inTag = false;
    }

    /**
     * Get the current position of the parser, in original string characters.
     */
    public int getPosition() {
        return pos;
    }

    /**
     * Not bounds-checked; a position at or past the end makes nextChar return 0.
     */
    public void setPosition(final int position) {
        this.pos = position;
    }

    /**
     * Return the next normalized target character, or 0 at the end.
     * When stripping out tags (or other elements like whitespace) we loop
     * until we have a character.
     */
    @SuppressLint("DefaultLocale")
    public char nextChar() {
        char c;
        while (pos < length) {
            c = text.charAt(pos);
            // '<' starts a tag only when followed by '!', '-', '/' or a letter, so "a < b" keeps
            // its '<'; a '<' as the last character is also kept.
            if (!inTag && c == '<') {
                // verify that the < is not the start of a < > or <->< (false tag)
                // and that the next character is not = or whitespace etc
                if (pos < length - 1) {
                    // check the next character over
                    final char next = text.charAt(pos + 1);
                    // allow for !-- and comments intended to be tags
                    if (next == '!' ||
                        next == '-' ||
                        next == '/' ||
                        Character.isLetter(next)) {
                        inTag = true;
                        // at this point we're inside a tag, look ahead for tags whose content is stripped
                        if (pos < length - 8) {
                            String tag = text.substring(pos + 1, pos + 6 + 1);
                            String checker = tag.toLowerCase();
                            boolean found = false;
                            for (final String stripTag : TextUtilities.STRIP_TAGS) {
                                if (checker.startsWith(stripTag)) {
                                    found = true;
                                    // Keeps the original case, trimmed to the matched name, for
                                    // the end-tag search.
                                    tag = tag.substring(0, stripTag.length());
                                    break;
                                }
                            }
                            if (found) {
                                // found; jump out
                                final int i = TextUtilities.findTagEnd(text, tag, pos);
                                // With no end tag, the loop stops and 0 is returned, so the rest
                                // of the text reads as ended.
                                if (i == -1) {
                                    // no end tag to match, stop parsing
                                    break;
                                } else {
                                    // advance the parser
                                    pos = i;
                                }
                            }
                        }
                    }
                }
            } else if (inTag && c == '>' ) {
                // finished eating the tag, so skip this character and proceed forward
                inTag = false;
                pos++;
                continue;
            }
            // not inside a tag (a '<' that did not start one is kept), check for special characters
            if (!inTag) {
                // single characters replace multiple, to allow matching text with and without white space
                if (c == '&' ) {
                    // strip out any HTML entities
                    c = TextUtilities.stripHtmlEntity(text, pos, skipCount);
                    // advance past the entity
                    pos += skipCount[0];
                }

                // match white space (html non-breaking space)
                if (Character.isWhitespace(c) || c == '\u00A0') {
                    // if we have not just matched white space
                    if (last != ' ') {
                        // A whitespace run becomes one space; since last starts as ' ', leading
                        // whitespace is dropped.
                        c = ' ';
                    } else {
                        pos++;  // don't return multiple white space characters in succession
                        continue;
                    }
                }
                // match horizontal rules (repeated - or =) (many ---- in text matches as one)
                else if ((c == '-' || c == '=') && last == c) {
                    pos++;  // don't return repeated characters (fall through)
                    continue;
                }
                // match simple (incorrect for < alone in text) XML eating
                else if (c == '>') {
                    pos++;  // don't return quoted >...
                    continue;
                }
                // record the last character
                last = c;

                // move forward
                pos++;

                // return this character
                return c;
            }
            // Reached only inside a tag: the character is consumed, not returned.
            pos++;
        }
        return 0;
    }

    /**
     * Find the match position by calling nextChar on both comparison objects.
     *
     * @param target the text to look for; it is reset by this call
     * @return the position in this text where {@code target} matches, or NO_MATCH
     */
    public int findMatch(final Comparo target) {
        // A plain restart search: each attempt compares target from its start against this text
        // from mark onward.
        if (target == null) {
            throw new IllegalArgumentException("target cannot be null");
        }

        // reset to end any tag suppression state
        reset();
        target.reset();

        char co = 1, ct = 1;
        int mark = -1;
        boolean match = false;
        // Both checks test the same end marker, 0.
        while (co != 0 && ct != '\0') {
            // store the current position
            mark = getPosition();

            // re-parse with a comparison check for termination
            co = nextChar();
            ct = target.nextChar();

            // characters match and neither text has ended
            if (co != 0 && ct != 0 && co == ct) {
                // gather successive matching characters
                do {
                    co = nextChar();
                    ct = target.nextChar();
                } while (co == ct && co != 0 && ct != 0);

                // the target ended while matching, so all of it matched
                if (ct == 0) {
                    match = true;
                    break;
                }

                // restart one character after the mark
                setPosition(mark + 1);
            }
            target.reset();
        }
        // mark is a raw position taken before the first matched character was read, so it can
        // point at whitespace or a tag skipped before that character.
        return (match ? mark : NO_MATCH);
    }
}
