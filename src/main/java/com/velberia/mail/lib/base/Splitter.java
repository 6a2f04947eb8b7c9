/*
 * Builds immutable splitter configurations. on and onMatcher create an instance that keeps empty
 * strings and trims nothing, and omitEmptyStrings returns a new instance with the flag set,
 * sharing the strategy and trimmer.
 */
package com.velberia.mail.lib.base;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;

public final class Splitter {
    private final Strategy strategy;
    private final boolean omitEmpty;
    private final CharMatcher trimmer;

    private Splitter(Strategy strategy) {
        // The default splitter keeps empty strings and uses CharMatcher.none() as its trimmer.
        this(strategy, false, CharMatcher.none());
    }

    private Splitter(Strategy strategy, boolean omitEmpty, CharMatcher trimmer) {
        this.strategy = strategy;
        this.omitEmpty = omitEmpty;
        this.trimmer = trimmer;
    }

    public static Splitter on(char c) {
        return onMatcher(CharMatcher.is(c));
    }

    public static Splitter onMatcher(CharMatcher matcher) {
        // A null matcher throws here, before any Splitter is built.
        Preconditions.checkNotNull(matcher);
        return new Splitter(new Strategy() {

        });
    }

    public Splitter omitEmptyStrings() {
        // The receiver is left unchanged, so an existing splitter can be reused with its old
        // settings.
        return new Splitter(strategy, true, trimmer);
    }

    private interface Strategy {
    }
}
