package com.android.email.service.imap;

import com.android.email.service.ImapInputStream;

import java.io.IOException;

/**
 * Reads the line of a FETCH or APPEND answer that a sync thread waits for, handing the other
 * untagged lines that come first to the thread, and the rest of a FETCH answer after its part.
 */
public class ImapPartUtilities {

    /** Tells the awaited line apart and takes the untagged lines that come before it. */
    public interface ImapLineReader {
        boolean isExpected(String line);

        boolean handleUntagged(String line);
    }

    /**
     * The first line that the reader expects, or a line that is neither expected nor untagged
     * (a tagged answer: the command failed).
     */
    public static String readBodyLine(ImapInputStream in, ImapLineReader reader) throws IOException {
        while (true) {
            String line = in.readBodyLine();
            if (reader.isExpected(line)) {
                return line;
            }
            if (line.startsWith("*")) {
                reader.handleUntagged(line);
            } else if (line.length() > 0) {
                return line;
            }
        }
    }

    /**
     * Reads past the rest of a FETCH answer: what followed the part's literal, if it came as one,
     * and the lines up to and with the tagged answer.
     */
    public static void endPart(ImapInputStream in, boolean literal, String tag) throws IOException {
        String tagPrefix = tag.trim().toLowerCase();
        while (true) {
            String line = in.readBodyLine();
            if (line.toLowerCase().startsWith(tagPrefix)) {
                return;
            }
        }
    }
}
