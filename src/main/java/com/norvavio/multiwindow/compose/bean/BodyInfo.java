/*
 * A mutable holder for a draft's body, subject and quoted text, with a flag that hides the quote
 * and a cursor start position.
 */
package com.norvavio.multiwindow.compose.bean;

public class BodyInfo {
    private String body;
    private String subject;
    private CharSequence quote;
    /**
     * -1 marks that no selection start has been set.
     */
    private int selectionStart = -1;
    /**
     * Hiding the quote only sets this flag; the quote text itself is kept.
     */
    private boolean hideQuote;

    public String getBody() {
        return body;
    }

    public CharSequence getQuote() {
        return quote;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public String getSubject() {
        return subject;
    }

    public void hideQuote(boolean value){
        hideQuote = value;
    }

    public boolean isQuoteHide(){
        return hideQuote;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setQuote(CharSequence quote) {
        this.quote = quote;
    }

    public void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
