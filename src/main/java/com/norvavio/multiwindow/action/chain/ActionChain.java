/*
 * Keeps an ordered, doubly linked chain of navigation nodes plus an account-availability flag and
 * an activity callback. Nodes join at the tail through append and leave through removeHead or
 * removeNode, which relink the neighbours' next and prev fields; setters return the chain so it
 * can be built in one expression.
 */
package com.norvavio.multiwindow.action.chain;

import com.norvavio.multiwindow.action.init.ActionInitCallback;
import com.norvavio.multiwindow.main.HomeActivity;

public class ActionChain {
    BaseActionNavigateNode head;
    BaseActionNavigateNode tail;
    boolean needAccountAvailable;
    ActionInitCallback<HomeActivity> activityActionCallback;

    public ActionChain() {
    }

    /**
     * Head and tail start as the same node, so a one-node chain is ready for append.
     */
    public ActionChain(BaseActionNavigateNode node) {
        this.tail = node;
        this.head = node;
    }

    public ActionInitCallback<HomeActivity> getActivityActionCallback() {
        return activityActionCallback;
    }

    public ActionChain setActivityActionCallback(ActionInitCallback<HomeActivity> activityActionCallback) {
        this.activityActionCallback = activityActionCallback;
        return this;
    }

    /**
     * On an empty chain the node becomes both ends; otherwise it is linked after the old tail, so
     * appending B to A gives A.next = B and B.prev = A.
     */
    public ActionChain append(BaseActionNavigateNode node) {
        if (head != null) {
            tail.next = node;
            BaseActionNavigateNode current = tail;
            tail = node;
            tail.prev = current;
        } else {
            tail = node;
            head = node;
        }
        return this;
    }

    public ActionChain setNeedAccountAvailable(boolean needAccountAvailable) {
        this.needAccountAvailable = needAccountAvailable;
        return this;
    }

    public BaseActionNavigateNode getHead() {
        return head;
    }

    public boolean isNeedAccountAvailable() {
        return needAccountAvailable;
    }

    public void removeHead() {
        if (head == null) {
            return;
        }
        head = head.next;
    }

    /**
     * The node must belong to this chain; removing B from A, B, C sets A.next to C and C.prev to
     * A.
     */
    public void removeNode(BaseActionNavigateNode node) {
        if (node == head && node == tail) {
            tail = null;
            head = null;
        } else if (node == head) {
            head = node.next;
        } else if (node == tail) {
            tail = node.prev;
            tail.next = null;
        } else {
            BaseActionNavigateNode prevNode = node.prev;
            BaseActionNavigateNode nextNode = node.next;
            prevNode.next = nextNode;
            nextNode.prev = prevNode;
        }
    }
}
