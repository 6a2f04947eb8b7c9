package com.amazon.nitro.note.view;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Amazon device's note library (Nitro notes): the controller of a NoteView's note. The notes
 * of the book are kept in memory by id; a note's content here is its image clippings (no pen ink on this host).
 */
public class NoteController {
    private final Map<String, List<Uri>> mBook = new HashMap<String, List<Uri>>();
    private List<Uri> mModel = new ArrayList<Uri>();
    private String mNoteId;

    public synchronized void createBook() {
        mBook.clear();
    }

    public synchronized void clearNoteModel() {
        mModel = new ArrayList<Uri>();
        mNoteId = null;
    }

    public synchronized void loadNote(String id) {
        final List<Uri> note = mBook.get(id);
        mModel = note != null ? new ArrayList<Uri>(note) : new ArrayList<Uri>();
        mNoteId = id;
    }

    /** Saves the shown note as a new note of the book; its id. */
    public synchronized String createNote() {
        mNoteId = UUID.randomUUID().toString();
        mBook.put(mNoteId, new ArrayList<Uri>(mModel));
        return mNoteId;
    }

    /** Saves the shown note under its id. */
    public synchronized void saveNote() {
        if (mNoteId != null) {
            mBook.put(mNoteId, new ArrayList<Uri>(mModel));
        }
    }

    public synchronized void addImageClipping(Uri image, int x, int y) {
        if (image != null) {
            mModel.add(image);
        }
    }

    /** Takes back the last change of the shown note: its last clipping. */
    public synchronized void undo() {
        if (!mModel.isEmpty()) {
            mModel.remove(mModel.size() - 1);
        }
    }
}
