/*
 * Carries the tokenized int rows that remote classification passes to the remote client.
 */
package com.velberia.email.email_spam_classify.model;

public class JunkClassifyBean {
    private int[][] inputs;

    public int[][] getInput() {
        return inputs;
    }

    public void setInput(int[][] input) {
        this.inputs = input;
    }
}
