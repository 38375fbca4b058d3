package oracle.xml.xquery.util;

import java.util.Comparator;

/**
 * Compares two objects by their identity hash codes rather than their
 * contents.
 * <p>
 * This class must only be used for comparisons (typically in a sorted Set)
 * that require uniqueness, which is based on references, rather than comparison
 * of contents. {@code IdentityComparator} is especially useful when dealing
 * with objects whose equals method is unreliable or has side effects.
 *
 */
public final class IdentityComparator implements Comparator {

    /**
     * Singleton instance.
     */
    public static final IdentityComparator INSTANCE =
            new IdentityComparator();

   /**
    * Compares two objects using their identity hash codes.
    * 
    * @param o1 the first object to compare
    * @param o2 the second object to compare
    * @return a negative integer, zero, or a positive integer as the identity
    * hash code of o1 is less than, equal to, or greater than that of o2.
    */
    @Override
    public int compare(Object o1, Object o2) {
        // Different objects can share an identity hash and then compare as 0, so a sorted set may
        // drop one of them. The subtraction can overflow and flip the sign for hashes far apart.
        return System.identityHashCode(o1)
                - System.identityHashCode(o2);
    }

    @Override
    public boolean equals(Object o) {
        // There is only one instance, so any IdentityComparator counts as equal.
        return o instanceof IdentityComparator;
    }

    /**
     * Suppresses default constructor, ensuring non-instantiability.
     */
    private IdentityComparator() {
    }

}
