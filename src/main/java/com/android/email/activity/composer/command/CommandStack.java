/*
 * A last-in-first-out stack of edit Commands kept in an ArrayList, where the top is the last
 * element. Null pushes are ignored and popping an empty stack yields null. The stack can be
 * written to and read back from a Parcel as one list.
 */
package com.android.email.activity.composer.command;

import android.os.Parcel;

import java.util.ArrayList;

public class CommandStack {
    private ArrayList<Command> commandStack = new ArrayList<Command>();
    private final String STACK_TAG;

    public CommandStack(String STACK_TAG) {
        super();
        this.STACK_TAG = STACK_TAG;
        commandStack.clear();
    }

    public void push(Command stack) {
        if (stack != null) {
            commandStack.add(stack);
        }
    }

    /**
     * Removes and returns the last element, or returns null when the list is empty (size - 1 is
     * then -1).
     */
    public Command pop() {
        Command rtnStack = null;
        int stackSize = commandStack.size() - 1;
        if (stackSize >= 0) {
            rtnStack = commandStack.remove(stackSize);
        }
        return rtnStack;
    }

    /**
     * Lets each command release what it holds before the list is emptied.
     */
    public void clear() {
        for (Command cmd : commandStack) {
            cmd.clear();
        }
        commandStack.clear();
    }

    public boolean isEmpty() {
        return commandStack.isEmpty();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeList(new ArrayList<Command>(commandStack));
    }

    @SuppressWarnings("unchecked")
    public void readFromParcel(Parcel in) {
        // readList appends to the current list, so anything already on the stack stays beneath the
        // restored commands.
        in.readList(commandStack, getClass().getClassLoader());
    }
}
