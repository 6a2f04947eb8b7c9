package com.samsung.android.transcode;

import java.io.IOException;

/**
 * Stand-in for the Samsung transcoder's encoder of a sound shot (a picture with its recorded sound) into an MP4 video, a
 * device engine that this host does not have: encoding fails with an IOException, as the
 * converters expect of a failed encoding.
 */
public class EncodeSoundNShot {
    private final String mOutputPath;
    private final String mInputPath;

    public EncodeSoundNShot(String outputPath, int quality, String inputPath) {
        mOutputPath = outputPath;
        mInputPath = inputPath;
    }

    /** The picture to lay over the video; none is drawn, as nothing is encoded here. */
    public void setLogo(String logoPath) {
    }

    public void encode() throws IOException {
        throw new IOException("No transcoder on this device for " + mInputPath + " to " + mOutputPath);
    }
}
