// Stand-in for the AOSP bitmap library's DecodeTask (served by no registry): only its Request, the key a decoded
// bitmap is cached under.
package com.android.bitmap;

public class DecodeTask {

    /** What a bitmap is decoded from. */
    public interface Request {
    }
}
