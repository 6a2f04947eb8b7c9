// Stand-in for the BASE64Decoder of the old JDK-internal Base64 codec, repackaged as `Decoder` (served by no
// registry): it decodes Base64 text, line breaks and all, with the JDK's MIME decoder.
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
