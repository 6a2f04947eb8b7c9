/*
 * Guesses the charset of a byte stream. Buffers are only checked while they stay ASCII; after that
 * they go to the Mozilla detector, whose observer writes the reported charset name into
 * decodedText. getJavaCharset ends the stream and maps that name to a Java charset when decoding
 * is supported. Otherwise it falls back to the detector's first probable charset. reset readies
 * the object for another stream.
 */
package com.android.emailcommon.utility;

import com.android.email.utils.LogUtils;

import org.apache.james.mime4j.util.CharsetUtil;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public class CharsetDetector {
    private boolean isAscii = true;
    private nsDetector detector = new nsDetector(0);
    public final StringBuffer decodedText = new StringBuffer();

    class charsetDetectionObserver implements nsICharsetDetectionObserver {
        charsetDetectionObserver() {
        }

        @Override
        public void Notify(String charset) {
            CharsetDetector.this.decodedText.append(charset);
        }
    }

    public CharsetDetector() {
        this.detector.Init(new charsetDetectionObserver());
    }

    public void feedData(byte[] buffer, int length) {
        if (this.isAscii) {
            this.isAscii = this.detector.isAscii(buffer, length);
        }
        // Feeding stops once the observer has reported a charset.
        if (!this.isAscii && this.decodedText.length() == 0) {
            this.detector.DoIt(buffer, length, false);
        }
    }

    public String getJavaCharset() {
        if (this.isAscii) {
            LogUtils.debug("CharsetDetector", "getJavaCharset is Ascii.");
            return "ASCII";
        }
        String resultCharset = null;
        this.detector.DataEnd();
        String charset = this.decodedText.toString();
        if (!charset.isEmpty()) {
            resultCharset = CharsetUtil.toJavaCharset(charset);
            if (resultCharset != null && CharsetUtil.isDecodingSupported(resultCharset)) {
                return resultCharset;
            }
        }
        // Without a usable reported name, the first probable charset is used. If there is none,
        // the unsupported mapped name or null is returned.
        String[] probableCharsets = this.detector.getProbableCharsets();
        if (probableCharsets == null || probableCharsets.length <= 0) {
            return resultCharset;
        }
        resultCharset = probableCharsets[0];
        LogUtils.debug("CharsetDetector", "Try to use possible charset -> %s", resultCharset);
        // The detector's "nomatch" answer becomes null.
        if ("nomatch".equals(resultCharset)) {
            return null;
        }
        return resultCharset;
    }

    public void reset() {
        this.detector.Reset();
        this.decodedText.setLength(0);
        this.isAscii = true;
    }
}
