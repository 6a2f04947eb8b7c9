package com.velberia.mail.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.velberia.mail.photomanager.PhotoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact image of a conversation row, divided among up to four senders: one sender fills it,
 * two share it in halves, three give the first a half and the others a quarter each, four take a
 * quarter each. Each division shows a plain tile in a colour drawn from its sender's id.
 */
public class DividedImageCanvas {

    public interface InvalidateCallback {
        void invalidate();
    }

    private static final int MAX_DIVISIONS = 4;

    private final InvalidateCallback callback;
    private final ArrayList<String> divisionIds = new ArrayList<>();
    private final ArrayList<PhotoManager.ContactInfo> contacts = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;

    public DividedImageCanvas(Context context, InvalidateCallback callback) {
        this.callback = callback;
    }

    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setDivisionIds(List<Object> ids) {
        divisionIds.clear();
        for (int i = 0; i < ids.size() && i < MAX_DIVISIONS; i++) {
            divisionIds.add(String.valueOf(ids.get(i)));
        }
        callback.invalidate();
    }

    public ArrayList<String> getDivisionIds() {
        return divisionIds;
    }

    public void reset() {
        divisionIds.clear();
    }

    /** One division for each contact, keyed by its contact key. */
    public void setContacts(List<PhotoManager.ContactInfo> list) {
        contacts.clear();
        contacts.addAll(list);
        List<Object> ids = new ArrayList<>();
        for (PhotoManager.ContactInfo contact : list) {
            ids.add(contact.getKey());
        }
        setDivisionIds(ids);
    }

    public ArrayList<PhotoManager.ContactInfo> getContacts() {
        return contacts;
    }

    public void clear() {
        contacts.clear();
        reset();
    }

    /** Shows the tile of key in division index, where the canvas has that division. */
    public void setDivision(int index, String key) {
        if (index < divisionIds.size()) {
            divisionIds.set(index, key);
            callback.invalidate();
        }
    }

    public void draw(Canvas canvas) {
        int count = divisionIds.size();
        for (int i = 0; i < count; i++) {
            // Fractions of the image: left, top, right, bottom of division i among count.
            float[] box = count == 1 ? new float[] {0, 0, 1, 1}
                    : count == 2 ? new float[] {i * 0.5f, 0, 0.5f + i * 0.5f, 1}
                    : count == 3 && i == 0 ? new float[] {0, 0, 0.5f, 1}
                    : count == 3 ? new float[] {0.5f, (i - 1) * 0.5f, 1, i * 0.5f}
                    : new float[] {(i % 2) * 0.5f, (i / 2) * 0.5f, (i % 2) * 0.5f + 0.5f, (i / 2) * 0.5f + 0.5f};
            float[] hsv = {(divisionIds.get(i).hashCode() & 0x7fffffff) % 360, 0.45f, 0.75f};
            paint.setColor(Color.HSVToColor(hsv));
            canvas.drawRect(box[0] * width, box[1] * height, box[2] * width, box[3] * height, paint);
        }
    }
}
