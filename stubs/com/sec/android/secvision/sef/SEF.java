package com.sec.android.secvision.sef;

/**
 * Stand-in for the Samsung vision library's SEF, its native reader and writer of the extra data
 * (sound, tour pictures) that the camera appends to a picture file. This host has no such
 * library: no file holds data it can read, and no data can be added.
 */
public class SEF {

    /** The sound data a picture holds: the offset and length of each part. */
    public static class QdioJPEGData {
        private final int[] mStartOffsets;
        private final int[] mLengths;

        public QdioJPEGData(int[] startOffsets, int[] lengths) {
            mStartOffsets = startOffsets;
            mLengths = lengths;
        }

        public int getStartOffset(int index) {
            return mStartOffsets[index];
        }

        public int getLength(int index) {
            return mLengths[index];
        }
    }

    /** The library's version: none here. */
    public static String getVersion() {
        return "";
    }

    /** The picture's sound data; none can be read here. */
    public static QdioJPEGData checkAudioInJPEG(String path) {
        return null;
    }

    /** Adds the data file to the picture under the key; 1 on success, never here (0). */
    public static int addSEFDataFile(String path, String keyName, String dataFilePath, int dataType,
            int option) {
        return 0;
    }
}
