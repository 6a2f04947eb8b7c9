package com.norvavio.mail.analysis.card.link.wps;

/**
 * Declares no members; it serves only as a marker type.
 */
public interface ShareInfo {

}
