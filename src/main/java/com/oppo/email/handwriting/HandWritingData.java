/*
 * Holds a handwritten note: the background width and height plus an ordered list of word records.
 * It writes the note to a file and reads it back as a binary stream. The stream has three
 * big-endian ints (width, height, word count), followed by each word in list order through
 * HandWritingWordData's stream methods. getStorageSize predicts the size from the same header and
 * the per-word sizes.
 */
package com.oppo.email.handwriting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;

public class HandWritingData implements Serializable {
    private static final long serialVersionUID = 7209380212324026056L;
    /**
     * Each word record stores its type, which hasHandWriteWord checks.
     */
    public static final int START_VERSION_CODE = 150;
    public static final char SPACE_CHAR = ' ';
    public static final char ENTER_CHAR = '\n';
    private int bgWidth;
    private int bgHeight;
    private LinkedList<HandWritingWordData> wordsData = new LinkedList<HandWritingWordData>();

    /**
     * Sizes the 12-byte header plus the storage size of each word. For example, two words
     * reporting 20 bytes each give 12 + 40 = 52.
     */
    public int getStorageSize() {
        int len = wordsData.size();
        // bgWidth, bgHeight, data-length
        int out = 4 + 4 + 4;
        for (int i = 0; i < len; i++) {
            out += wordsData.get(i).getStorageSize();
        }
        return out;
    }
    
    /**
     * I/O errors are only printed, so callers get no sign of a failed write.
     */
    public void saveNoteData(String filepath) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        DataOutputStream dos = null;
        try {
            fos = new FileOutputStream(filepath);
            bos = new BufferedOutputStream(fos);
            dos = new DataOutputStream(bos);
            // write body size
            dos.writeInt(bgWidth);
            dos.writeInt(bgHeight);
            int length = this.getWordsData().size();
            dos.writeInt(length);
            HandWritingWordData word;
            for (int i = 0; i < length; i++) {
                word = this.getWordsData().get(i);
                word.toOutputStream(dos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the outer data stream also flushes and closes the buffered and file streams
            // under it; when the file cannot be opened, dos is still null and nothing is closed.
            if (null != dos) {
                try {
                    dos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false on any exception. Fields already read stay set, and after a failure past the
     * header the list holds only the words read so far.
     */
    public boolean readNoteData(String filepath) {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        DataInputStream dis = null;
        boolean noExcption = true;
        try {
            fis = new FileInputStream(filepath);
            bis = new BufferedInputStream(fis);
            dis = new DataInputStream(bis);
            this.bgWidth = dis.readInt();
            this.bgHeight = dis.readInt();
            // The old words are dropped only after both dimensions have been read, so a file too
            // short for the header leaves the list untouched.
            this.getWordsData().clear();
            int length = dis.readInt();
            // A negative count reads no words and still returns true.
            for (int i = 0; i < length; i++) {
                this.getWordsData().add(
                        HandWritingWordData.getDataFromInputStream(dis));
            }
        } catch (Exception e) {
            noExcption = false;
            e.printStackTrace();
        } finally {
            if (null != dis) {
                try {
                    dis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return noExcption;
    }

    public int getBgWidth() {
        return bgWidth;
    }

    public void setBgWidth(int bgWidth) {
        this.bgWidth = bgWidth;
    }

    public int getBgHeight() {
        return bgHeight;
    }

    public void setBgHeight(int bgHeight) {
        this.bgHeight = bgHeight;
    }

    public void clear() {
        if (this.getWordsData() != null) {
            this.getWordsData().clear();
        }
    }

    /**
     * Multiplies each word's text width and truncates toward zero, e.g. 15 × 0.5 = 7.5 becomes 7.
     */
    public void scaleTextWidth(float scale) {
        int length = 0;
        if (wordsData != null) {
            length = wordsData.size();
            int width = 0;
            for (int i = 0; i < length; i++) {
                width = wordsData.get(i).getTextWidth();
                wordsData.get(i).setTextWidth((int) (width * scale));
            }
        }
    }

    public LinkedList<HandWritingWordData> getWordsData() {
        return wordsData;
    }

    /**
     * Stores the given list itself, so later changes to it through either reference show up in
     * both.
     */
    public void setWordsData(LinkedList<HandWritingWordData> wordsData) {
        this.wordsData = wordsData;
    }

    public boolean hasHandWriteWord() {
        boolean hasHWWord = false;
        int size = wordsData.size();
        for (int i = 0; i < size; i++) {
            // type 0 marks a handwritten word
            if (wordsData.get(i).getType() == 0) {
                hasHWWord = true;
                break;
            }
        }
        return hasHWWord;
    }
}
