package com.norvavio.mail.analysis.card.link.wps;

/**
 * A shared-document link; its share type says which service shared it.
 */
public interface ShareInfo {
    int getShareType();
}
