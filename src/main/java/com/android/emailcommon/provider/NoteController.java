package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Reads and writes the notes of the Note table for the notes screens. A change made here marks
 * the note with the operation the next sync sends: 0 added, 1 changed, 2 deleted.
 */
public final class NoteController {
    public static final int OPERATION_DELETE = 2;

    private NoteController() {
    }

    /** The note with this id, or null when there is none. */
    public static Note getNote(Context context, long noteId) {
        return EmailContent.restoreContentWithId(context, Note.class, Note.CONTENT_URI,
                Note.CONTENT_PROJECTION, noteId);
    }

    /** Inserts a new note and keeps its new id. */
    public static void saveNote(Context context, Note note) {
        note.save(context);
    }

    /** Writes every field of a saved note. */
    public static void updateNote(Context context, Note note) {
        note.update(context, note.toContentValues());
    }

    public static void setNoteOperation(Context context, long noteId, int operation) {
        ContentValues values = new ContentValues();
        values.put(Note.OPERATION, operation);
        context.getContentResolver().update(
                ContentUris.withAppendedId(Note.CONTENT_URI, noteId), values, null, null);
    }

    /**
     * The notes of the folder that are not deleted, newest first; selection and its arguments,
     * when given, narrow them further.
     */
    public static Cursor getNonDeletedNotes(Context context, long folderId, String selection,
            String[] selectionArgs) {
        StringBuilder where = new StringBuilder(Note.OPERATION + "<>" + OPERATION_DELETE
                + " and " + Note.FOLDER_ID + "=?");
        String[] args = {Long.toString(folderId)};
        if (selection != null) {
            where.append(" and (").append(selection).append(')');
            if (selectionArgs != null) {
                String[] all = new String[1 + selectionArgs.length];
                all[0] = args[0];
                System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
                args = all;
            }
        }
        return context.getContentResolver().query(Note.CONTENT_URI, Note.CONTENT_PROJECTION,
                where.toString(), args, Note.LAST_MODIFIED_DATE + " DESC");
    }
}
