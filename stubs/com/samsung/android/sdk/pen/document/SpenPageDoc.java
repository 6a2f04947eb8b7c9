package com.samsung.android.sdk.pen.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * Stand-in for Samsung's pen SDK page (no registry serves it): the objects on a page, its background (colour, and a
 * picture file with its mode) and the undo history of the changes to them.
 */
public class SpenPageDoc {
    /** One step of the history, undone or redone. */
    public static class HistoryUpdateInfo {
    }

    /** Told of each change committed to the page and of whether it can be undone or redone. */
    public interface HistoryListener {
        void onCommit(SpenPageDoc page);

        void onUndoable(SpenPageDoc page, boolean undoable);

        void onRedoable(SpenPageDoc page, boolean redoable);
    }

    private static final class State {
        final ArrayList<SpenObjectBase> objects;
        final String backgroundPath;
        final int backgroundMode;

        State(ArrayList<SpenObjectBase> objects, String backgroundPath, int backgroundMode) {
            this.objects = new ArrayList<>(objects);
            this.backgroundPath = backgroundPath;
            this.backgroundMode = backgroundMode;
        }
    }

    private final int mWidth;
    private final int mHeight;
    private ArrayList<SpenObjectBase> mObjects = new ArrayList<>();
    private ArrayList<SpenObjectBase> mSelected = new ArrayList<>();
    private String mBackgroundImagePath;
    private Bitmap mBackgroundImage;
    private int mBackgroundImageMode;
    private int mBackgroundColor;
    private final Deque<State> mUndo = new ArrayDeque<>();
    private final Deque<State> mRedo = new ArrayDeque<>();
    private HistoryListener mListener;

    SpenPageDoc(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        return new ArrayList<>(mObjects);
    }

    public void setHistoryListener(HistoryListener listener) {
        mListener = listener;
    }

    public void appendObject(SpenObjectBase object) {
        commitBefore();
        mObjects.add(object);
        commitAfter();
    }

    public void removeAllObject() {
        commitBefore();
        mObjects.clear();
        mSelected.clear();
        commitAfter();
    }

    public void selectObject(ArrayList<SpenObjectBase> objects) {
        mSelected = new ArrayList<>(objects);
    }

    /** The page's picture, from that file (null: none). */
    public void setBackgroundImage(String path) {
        commitBefore();
        loadBackground(path);
        commitAfter();
    }

    public Bitmap getBackgroundImage() {
        return mBackgroundImage;
    }

    public String getBackgroundImagePath() {
        return mBackgroundImagePath;
    }

    public void setBackgroundImageMode(int mode) {
        mBackgroundImageMode = mode;
    }

    public int getBackgroundImageMode() {
        return mBackgroundImageMode;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /** The rectangle around all objects on the page (empty when there are none). */
    public RectF getDrawnRectOfAllObject() {
        RectF all = null;
        for (SpenObjectBase object : mObjects) {
            if (all == null) {
                all = object.getRect();
            } else {
                all.union(object.getRect());
            }
        }
        return all == null ? new RectF() : all;
    }

    public boolean isUndoable() {
        return !mUndo.isEmpty();
    }

    public boolean isRedoable() {
        return !mRedo.isEmpty();
    }

    public HistoryUpdateInfo[] undo() {
        return step(mUndo, mRedo);
    }

    public HistoryUpdateInfo[] redo() {
        return step(mRedo, mUndo);
    }

    public void undoAll() {
        while (isUndoable()) {
            undo();
        }
    }

    public void clearHistory() {
        mUndo.clear();
        mRedo.clear();
        notifyHistory();
    }

    private HistoryUpdateInfo[] step(Deque<State> from, Deque<State> to) {
        if (from.isEmpty()) {
            return new HistoryUpdateInfo[0];
        }
        to.push(current());
        State state = from.pop();
        mObjects = new ArrayList<>(state.objects);
        mSelected.clear();
        mBackgroundImageMode = state.backgroundMode;
        loadBackground(state.backgroundPath);
        notifyHistory();
        return new HistoryUpdateInfo[] {new HistoryUpdateInfo()};
    }

    private void loadBackground(String path) {
        mBackgroundImagePath = path;
        mBackgroundImage = path == null ? null : BitmapFactory.decodeFile(path);
    }

    private State current() {
        return new State(mObjects, mBackgroundImagePath, mBackgroundImageMode);
    }

    private void commitBefore() {
        mUndo.push(current());
        mRedo.clear();
    }

    private void commitAfter() {
        if (mListener != null) {
            mListener.onCommit(this);
        }
        notifyHistory();
    }

    private void notifyHistory() {
        if (mListener != null) {
            mListener.onUndoable(this, isUndoable());
            mListener.onRedoable(this, isRedoable());
        }
    }
}
