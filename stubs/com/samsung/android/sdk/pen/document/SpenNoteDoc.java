package com.samsung.android.sdk.pen.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Stand-in for Samsung's pen SDK note document (no registry serves it): its pages, written to a stream by save (this
 * stand-in's own form: a marker, then each page's size, background and pictures) and read back from a file that
 * holds it after other bytes (a picture the note was saved after).
 */
public class SpenNoteDoc {
    private static final byte[] MARKER = "\nSPEN-NOTE-DOC\n".getBytes(StandardCharsets.US_ASCII);

    private final int mWidth;
    private final int mHeight;
    private final ArrayList<SpenPageDoc> mPages = new ArrayList<>();
    private int mLastEditedPage;
    private String mAppName;

    /** A new note of that size (orientation 0 portrait, 1 landscape), without pages. */
    public SpenNoteDoc(Context context, int orientation, int width, int height) throws IOException {
        mWidth = width;
        mHeight = height;
    }

    /** The note saved in that file (the width: the canvas's, which the saved pages keep their own size for). */
    public SpenNoteDoc(Context context, String filePath, int width, int mode) throws IOException {
        byte[] file = Files.readAllBytes(Paths.get(filePath));
        int start = lastIndexOf(file, MARKER);
        if (start < 0) {
            throw new IOException("no note in " + filePath);
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(file, start + MARKER.length,
                file.length - start - MARKER.length));
        mWidth = in.readInt();
        mHeight = in.readInt();
        mLastEditedPage = in.readInt();
        int pages = in.readInt();
        for (int p = 0; p < pages; p++) {
            SpenPageDoc page = appendPage();
            page.setBackgroundColor(in.readInt());
            page.setBackgroundImageMode(in.readInt());
            String background = in.readUTF();
            page.setBackgroundImage(background.isEmpty() ? null : background);
            int objects = in.readInt();
            for (int o = 0; o < objects; o++) {
                SpenObjectImage image = new SpenObjectImage();
                image.setRect(new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()), false);
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
                if (bitmap != null) {
                    image.setImage(bitmap);
                    page.appendObject(image);
                }
            }
            page.clearHistory();
        }
    }

    private static int lastIndexOf(byte[] data, byte[] part) {
        for (int i = data.length - part.length; i >= 0; i--) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    public void setAppName(String name) {
        mAppName = name;
    }

    public SpenPageDoc appendPage() {
        SpenPageDoc page = new SpenPageDoc(mWidth, mHeight);
        mPages.add(page);
        mLastEditedPage = mPages.size() - 1;
        return page;
    }

    public SpenPageDoc getPage(int index) {
        return mPages.get(index);
    }

    public int getLastEditedPageIndex() {
        return mLastEditedPage;
    }

    /** Writes the note to the stream (after what it holds already); the stream stays open. */
    public void save(OutputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(MARKER);
        out.writeInt(mWidth);
        out.writeInt(mHeight);
        out.writeInt(mLastEditedPage);
        out.writeInt(mPages.size());
        for (SpenPageDoc page : mPages) {
            out.writeInt(page.getBackgroundColor());
            out.writeInt(page.getBackgroundImageMode());
            out.writeUTF(page.getBackgroundImagePath() == null ? "" : page.getBackgroundImagePath());
            ArrayList<SpenObjectImage> images = new ArrayList<>();
            for (SpenObjectBase object : page.getObjectList()) {
                if (object instanceof SpenObjectImage) {
                    images.add((SpenObjectImage) object);
                }
            }
            out.writeInt(images.size());
            for (SpenObjectImage image : images) {
                RectF rect = image.getRect();
                out.writeFloat(rect.left);
                out.writeFloat(rect.top);
                out.writeFloat(rect.right);
                out.writeFloat(rect.bottom);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                image.getImage().compress(Bitmap.CompressFormat.PNG, 100, png);
                out.writeInt(png.size());
                png.writeTo(out);
            }
        }
        out.flush();
        bytes.writeTo(stream);
    }

    /** Drops the changes not saved: the note has no other copy to keep in step. */
    public void discard() {
    }

    public void close() throws IOException {
        mPages.clear();
    }
}
