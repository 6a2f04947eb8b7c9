/*
 * Undo/redo history for the composer, kept in two CommandStacks. saveCommand pushes a snapshot of
 * a text range. updateCommand adds a second range to the top entry for types 113 and 114, and
 * correctDropCommand retypes a top 114 entry to 111. undo moves the top entry from the undo stack
 * to the redo stack, and redo moves it back. Any new history other than a pending 113/114 save
 * clears the redo stack. Both stacks go into a Parcel in undo-then-redo order, and reading must
 * use the same order.
 */
package com.android.email.activity.composer.command;

import android.os.Parcel;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.android.email.activity.composer.htmlspancontroller.Image;
import com.android.email.activity.composer.htmlspancontroller.SpanController;

public class CommandUtil {

    private CommandStack mCommandUndoStack;
    private CommandStack mCommandRedoStack;

    public CommandUtil() {
        onInitialize();
    }

    /**
     * Replaces both stacks with empty ones; commands held by the old stacks are not cleared here.
     */
    public void onInitialize() {
        mCommandUndoStack = new CommandStack("UNDO");
        mCommandRedoStack = new CommandStack("REDO");
    }

    /**
     * A 113/114 entry whose second text is still empty was never completed by updateCommand. It is
     * dropped and the entry below it is undone instead. Returns null when nothing is left.
     */
    public Command undo() {
        Command cmd = mCommandUndoStack.pop();
        if ((cmd != null) && (cmd.mCmdType == 113 || cmd.mCmdType == 114)
            && TextUtils.isEmpty(cmd.mText2)) {
            cmd = mCommandUndoStack.pop();
        }
        if (cmd != null) mCommandRedoStack.push(cmd);
        return cmd;
    }

    public Command redo() {
        Command cmd = mCommandRedoStack.pop();
        if (cmd != null) mCommandUndoStack.push(cmd);
        return cmd;
    }

    public void clearRedo() {
        mCommandRedoStack.clear();
    }

    /**
     * Positions -1 and 0 have no character before them, so there is nothing to inspect.
     */
    public void removeComposingSpan(int pos2, Editable text) {
        if (pos2 == -1 || pos2 == 0) return;
        Object obj = SpanController.getStartSpan(2, text, pos2 - 1, pos2);
        if (obj != null) {
            int mFlag = text.getSpanFlags(obj);
            // 0x100 is the composing span flag
            if ((mFlag & 0x100) != 0) {
                text.removeSpan(obj);
            }
        }
    }

    /**
     * Each half of the command is scanned only when its positions are set (not -1) and its text
     * exists. Image tags go into mImageTags or mImageTags2 without duplicates.
     */
    private void findImageSpan(Command cmd) {
        if (cmd.mPos1 != -1 && cmd.mPos2 != -1 && cmd.mText != null) {
            Image[] iSpans = cmd.mText.getSpans(0, cmd.mText.length(), Image.class);
            for (Image iSpan : iSpans) {
                if (!cmd.mImageTags.contains(iSpan.getImageTag()))
                    cmd.mImageTags.add(iSpan.getImageTag());
            }
        }

        if (cmd.mPos3 != -1 && cmd.mPos4 != -1 && cmd.mText2 != null) {
            Image[] iSpans = cmd.mText2.getSpans(0, cmd.mText2.length(), Image.class);
            for (Image iSpan : iSpans) {
                if (!cmd.mImageTags2.contains(iSpan.getImageTag()))
                    cmd.mImageTags2.add(iSpan.getImageTag());
            }
        }
    }

    /**
     * Equal only when the strings match and both hold the same number of spans, compared pairwise
     * in getSpans order. For example, "ab" with one span versus plain "ab" gives counts 1 and 0,
     * so the result is false.
     */
    public boolean checkEquals(SpannableString ss1, SpannableString ss2) {
        boolean bRet = false;
        if (ss1.length() == ss2.length() && ss1.toString().equals(ss2.toString())) {
            Object[] oSpans1 = ss1.getSpans(0, ss1.length(), Object.class);
            Object[] oSpans2 = ss2.getSpans(0, ss2.length(), Object.class);
            if (oSpans1.length == oSpans2.length) {
                bRet = true;
                for (int ii =0;ii<oSpans1.length;ii++) {
                    if (!oSpans1[ii].equals(oSpans2[ii])) return false;
                }
            }
        }
        return bRet;
    }

    public int saveCommand(int cmdType, int pos1, int pos2, Editable text) {

        // The composing span is removed before copying so that the snapshot does not carry it.
        removeComposingSpan(pos2, text);
        // copy text
        SpannableString _text = new SpannableString(text.subSequence(pos1, pos2));
        Command cmd = new Command(cmdType, pos1, pos2, _text);
        findImageSpan(cmd);
        mCommandUndoStack.push(cmd);
        // 113/114 entries are still pending; updateCommand clears the redo stack once it completes
        // them.
        if (cmdType != 113 && cmdType != 114) clearRedo();
        // For example, saveCommand(112, 3, 7, text) returns 3, and type 111 with the same range
        // returns 7.
        return (cmdType == 112 || cmdType == 113) ? pos1 : pos2;
    }

    /**
     * Only amends the top entry, which must have the same type. Any branch that does not push the
     * popped entry back removes it from the history.
     */
    public void updateCommand(int cmdType, int pos1, int pos2, int pos3, int pos4, Editable text) {
        if (cmdType != 113 && cmdType != 114) return;
        Command cmd = mCommandUndoStack.pop();
        if (cmd == null) return;
        if (cmd.mCmdType == cmdType) {
            if (cmd.mPos1 == pos1 && cmd.mPos2 == pos2 && cmd.mPos3 == -1 && cmd.mPos4 == -1) {
                SpannableString _text2 = new SpannableString(text.subSequence(pos3, pos4));
                // For 113, a second snapshot equal to the first (checkEquals) leaves the entry off
                // the stack, so an unchanged range records no history.
                if (cmdType == 114 || !checkEquals(cmd.mText, _text2)) {
                    removeComposingSpan(pos4, text);
                    cmd.updateCommand(cmdType, pos3, pos4, _text2);
                    findImageSpan(cmd);
                    mCommandUndoStack.push(cmd);
                    clearRedo();
                }
            } else if (pos1 == pos3 && pos2 == pos4) {
                Object[] oSpans1 = cmd.mText.getSpans(0, cmd.mText.length(), Object.class);
                if (oSpans1.length == 1 && (oSpans1[0] instanceof Image)) {
                    Image _im = (Image)oSpans1[0];
                    Object[] oSpans2 = cmd.mText2.getSpans(0, cmd.mText2.length(), Object.class);
                    if (oSpans2.length == 1 && (oSpans2[0] instanceof Image)) {
                        Image _im2 = (Image)oSpans2[0];
                        if (((_im.getCid() != null && _im2.getCid() != null)
                            && _im.getCid().equals(_im2.getCid()))
                            || ((_im.getCid() == null && _im2.getCid() == null)
                                && _im.getSource().equals(_im2.getSource()))) {
                            mCommandUndoStack.push(cmd);
                        }
                    }
                }
            } else {
                mCommandUndoStack.push(cmd);
            }
        } else {
            mCommandUndoStack.push(cmd);
        }
    }

    /**
     * Turns a matching top 114 entry into type 111, refreshes its image tags and clears redo. Any
     * other top entry is put back unchanged.
     */
    public void correctDropCommand(int cmdType, int pos1, int pos2) {
        if (cmdType != 114) return;
        Command cmd = mCommandUndoStack.pop();
        if (cmd == null) return;
        if (cmd.mCmdType == cmdType) {
            if (cmd.mPos1 == pos1 && cmd.mPos2 == pos2) {
                cmd.updateCommandType(111);
                findImageSpan(cmd);
                mCommandUndoStack.push(cmd);
                clearRedo();
            } else {
                mCommandUndoStack.push(cmd);
            }
       } else {
            mCommandUndoStack.push(cmd);
       }
    }

    public boolean isCanUndo() {
        return mCommandUndoStack != null && !mCommandUndoStack.isEmpty();
    }

    public boolean isCanRedo() {
        return mCommandUndoStack != null && !mCommandRedoStack.isEmpty();
    }

    /**
     * The undo stack is written first, and readFromParcel reads the stacks back in that same
     * order.
     */
    public void writeToParcel(Parcel out, int flags) {
        mCommandUndoStack.writeToParcel(out, flags);
        mCommandRedoStack.writeToParcel(out, flags);
    }

    public void readFromParcel(Parcel in) {
        mCommandUndoStack.readFromParcel(in);
        mCommandRedoStack.readFromParcel(in);
    }

    /**
     * Calls clear on every command in both stacks, then empties them.
     */
    public void cleareCommand() {
        mCommandUndoStack.clear();
        mCommandRedoStack.clear();
    }
}
