package com.sybetro.library.nlp_ssa;

public final class R {
    private R() {
    }
}
