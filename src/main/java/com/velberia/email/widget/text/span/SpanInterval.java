/*
 * Mutable start/end offset pair with value equality, printed as a half-open range such as "[2,
 * 5)". Either end set to -1 makes it invalid, and equal ends make it empty.
 */
package com.velberia.email.widget.text.span;

public class SpanInterval {

    public enum RelationType {
        CONTAINING,
        LEFT_INTERSECTION,
        RIGHT_INTERSECTION,
        BELONGTO,
        EQUAL,
        LEFT_ADJACENCY,
        RIGHT_ADJACENCY,
        NONE_INTERSECTION,
        UNKNOWN
    }

    public int start;
    public int end;

    public SpanInterval(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public boolean isEmpty() {
        return start == end;
    }

    public boolean isValid() {
        return start != -1 && end != -1;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also returns false for null before any field is read.
        if (!(o instanceof SpanInterval)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        SpanInterval other = (SpanInterval) o;
        return start == other.start && end == other.end;
    }

    @Override
    public int hashCode() {
        // For [2, 5) this gives 131072 ^ 5 = 131077. Since the fields are public, changing them
        // after the object is put in a hash set or map breaks lookups.
        return (start << 16) ^ end;
    }

    @Override
    public String toString() {
        return '[' + String.valueOf(start) + ", " + String.valueOf(end) + ')';
    }
}
