/*
 * Guesses the character set of a byte stream fed in chunks, using the Mozilla chardet detector.
 * consume first checks whether the data is still pure ASCII. It feeds the detector only after
 * non-ASCII bytes appear, and only until a name is reported. getCharset then ends detection and
 * maps the name to a Java charset, and reset clears the state so an instance can be reused.
 */
package com.velberia.emailcommon.utility;

import org.apache.james.mime4j.util.CharsetUtil;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public class CharsetDetector {
    private final StringBuffer charset;
    private nsDetector detector;
    private boolean isAscii;

    public CharsetDetector() {
        detector = new nsDetector(3);
        // Appends each name the detector reports, so an empty buffer means no result yet.
        detector.Init(new nsICharsetDetectionObserver() {
            @Override
            public void Notify(String str) {
                charset.append(str);
            }
        });
        charset = new StringBuffer();
        isAscii = true;
    }

    public void reset() {
        detector.Reset();
        charset.setLength(0);
        isAscii = true;
    }

    public void consume(byte[] pBuf, int len) {
        if (isAscii) {
            isAscii = detector.isAscii(pBuf, len);
        }
        // The chunk that first fails the ASCII check is fed too, and feeding stops once a name has
        // been reported.
        if (!isAscii && charset.length() == 0) {
            detector.DoIt(pBuf, len, false);
        }
    }

    /**
     * 完成探测，并返回 java.nio.charset.Charset 支持的编码名称
     * 
     * @return Java 支持的字符集名称，如结果为空，则返回null
     */
    public String getCharset() {
        // Also true when nothing was consumed.
        if (isAscii) {
            return "ASCII";
        }
        detector.DataEnd();
        String chsetStr = charset.toString();
        if (chsetStr.isEmpty()) {
            return null;
        }

        // A name Java cannot map or decode gives null.
        String encoding = CharsetUtil.toJavaCharset(chsetStr);
        if (encoding != null && CharsetUtil.isDecodingSupported(encoding)) {
            return encoding;
        }
        return null;
    }
}
