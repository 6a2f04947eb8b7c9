package com.velberia.query.Utils;

/**
 * Holder of two final members, either of which may be null. Equality and hash depend only on the
 * member values.
 */
public class Pair2<F, S> {
    /** The first member of the pair. */
    public final F first;
    /** The second member of the pair. */
    public final S second;

    /** Constructor for a Pair. */
    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Checks the two objects for equality by delegating to their respective {@link Object#equals(Object)}
     * methods.
     *
     * @param o the {@link Pair2} to which this one is to be checked for equality
     * @return true if the underlying objects of the Pair are both considered equal
     */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null. Type parameters are not compared, only the member values.
        if (!(o instanceof Pair2)) {
            return false;
        }
        Pair2<?, ?> p = (Pair2<?, ?>) o;
        return equal(p.first, first) && equal(p.second, second);
    }

    /**
     * Compute a hash code using the hash codes of the underlying objects
     * @return a hashcode of the Pair
     */
    @Override
    public int hashCode() {
        // Null members hash as 0, so pairs that are equal always get equal hashes.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    private static boolean equal(Object a, Object b) {
        // Two nulls count as equal. Otherwise a's equals decides.
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Convenience method for creating an appropriately typed Pair.
     * @param a the first object in the Pair
     * @param b the second object in the pair
     * @return a Pair that is templatized with the types of a and b
     */
    public static <A, B> Pair2<A, B> create(A a, B b) {
        return new Pair2<A, B>(a, b);
    }
}
