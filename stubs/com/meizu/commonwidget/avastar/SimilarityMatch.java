// Stand-in for the name matcher of Meizu's common widgets (com.meizu.commonwidget.avastar, served by no registry): how
// much of a name a rule's key covers, and a candidate that sorts the best match first.
package com.meizu.commonwidget.avastar;

final class SimilarityMatch {
    private SimilarityMatch() {
    }

    /** The share of subject that key covers, from 0 (nothing in common) to 1 (the same text). */
    static double similarity(String key, String subject) {
        if (key == null || subject == null || subject.isEmpty() || !subject.contains(key)) {
            return 0;
        }
        return key.length() / (double) subject.length();
    }

    static final class SortObject implements Comparable<SortObject> {
        final double similarity;
        final Object item;

        SortObject(double similarity, Object item) {
            this.similarity = similarity;
            this.item = item;
        }

        @Override
        public int compareTo(SortObject other) {
            return Double.compare(other.similarity, similarity);
        }
    }
}
