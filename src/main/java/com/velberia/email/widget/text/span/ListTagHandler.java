/*
 * Turns ul, ol and dd tags seen during Html.fromHtml into ListSpan ranges, and each closed li into
 * a ListItemSpan, numbering the items of ol lists from 1. Nesting is handled with stacks: opening
 * a list saves the enclosing list span, its item counter and its li start offsets, and closing the
 * list restores them. As a result, numbering in an outer list continues after an inner list ends.
 */
package com.velberia.email.widget.text.span;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.util.Pair;

import com.velberia.email.widget.text.span.ListItemSpan.ListItemSpanBuilder;
import com.velberia.email.widget.text.span.ListSpan.ListSpanBuilder;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {

    private int mIndex = 0;

    private ListSpan mCurrentListSpan;

    /**
     * Holds each open list's tag and the text offset where its content begins, just after the
     * newline appended on opening.
     */
    private Stack<Pair<String, Integer>> mParents = new Stack<Pair<String, Integer>>();

    /**
     * Start offsets of the li elements in the current list. When an item closes, the top entry is
     * peeked, not popped.
     */
    private Stack<Pair<String, Integer>> mSiblings = new Stack<Pair<String, Integer>>();

    private Stack<Pair<ListSpan, Integer>> mOuterLists = new Stack<Pair<ListSpan, Integer>>();

    private Stack<Stack<Pair<String, Integer>>> mOuterSiblings =
            new Stack<Stack<Pair<String, Integer>>>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

        // Taken before anything is appended, so a closing list's span ends at the text produced so
        // far.
        int len = output.length();

        if (tag.equals("ul") || tag.equals("ol") || tag.equals("dd")) {
            if (opening) {
                // Opening a nested list replaces mCurrentListSpan; the outer one and its numbering
                // are saved here and restored when the nested list closes.
                mOuterLists.push(Pair.create(mCurrentListSpan, mIndex));
                mCurrentListSpan = new ListSpanBuilder().setEvery(0).create();
                if (tag.equals("ol")) {
                    mCurrentListSpan.setListType(ListType.NUMBERED);
                }
                output.append("\n");
                mParents.push(Pair.create(tag, output.length()));
                mOuterSiblings.push(mSiblings);
                mSiblings = new Stack<Pair<String, Integer>>();
                // Numbering restarts at 1 whenever a list opens.
                mIndex = 0;
            } else {
                Pair<String, Integer> top = mParents.pop();
                // For <ol><li>a</li></ol>, the list starts at offset 1, after the leading newline,
                // and ends at 3, covering "a\n".
                output.setSpan(mCurrentListSpan, top.second, len, Spannable.SPAN_PARAGRAPH);
                Pair<ListSpan, Integer> outer = mOuterLists.pop();
                mCurrentListSpan = outer.first;
                mIndex = outer.second;
                mSiblings = mOuterSiblings.pop();
            }
        } else if (tag.equals("li")) {
            if (opening) {
                mSiblings.add(Pair.create("li", len));
            } else {
                handleListTag(output);
            }
        }
    }

    /**
     * Expects an enclosing list on mParents, and items directly under dd get no span. In
     * <ol><li>a</li><li>b</li></ol> the counter yields 1 and then 2, and each item span runs from
     * its li start through the newline appended here.
     */
    private void handleListTag(Editable output) {
        Pair<String, Integer> top = mParents.peek();
        if (top.first.equals("ul")) {
            output.append("\n");
            int last = mSiblings.peek().second;
            output.setSpan(new ListItemSpanBuilder().setParent(mCurrentListSpan).setNumber(-1).create(),
                    last, output.length(), Spannable.SPAN_PARAGRAPH);
        } else if (top.first.equals("ol")) {
            mIndex++;
            output.append("\n");
            int last = mSiblings.peek().second;
            output.setSpan(new ListItemSpanBuilder().setParent(mCurrentListSpan).setNumber(mIndex).create(),
                    last, output.length(), Spannable.SPAN_PARAGRAPH);
        }
    }
}
