/*
 * Declares three operations, one taking a note id, that a notes host can implement.
 */
package com.android.exchange.notes;

public interface NotesOperatorManagerInterface {

    public void requestList();

    public void showLeft();

    public void showNoteViewNewAcivity(long NoteId);
    
}
