/*
 * Link data that reports which kind of link it is.
 */
package com.norvavio.mail.analysis.card.link;

public interface LinkInfo {
    int getLinkType();
}
