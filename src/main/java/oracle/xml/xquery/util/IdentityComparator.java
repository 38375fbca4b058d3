package oracle.xml.xquery.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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
     * Distinct objects that share an identity hash code are ordered by their index here, given
     * at their first such comparison; weak, so it keeps no object alive.
     */
    private static final List<WeakReference<Object>> m_ties = new ArrayList<WeakReference<Object>>();

   /**
    * Compares two objects using their identity hash codes.
    * 
    * @param o1 the first object to compare
    * @param o2 the second object to compare
    * @return a negative integer, zero, or a positive integer as the identity
    * hash code of o1 is less than, equal to, or greater than that of o2; on
    * equal hash codes, zero only for the same object, else a fixed order.
    */
    @Override
    public int compare(Object o1, Object o2) {
        int h1 = System.identityHashCode(o1);
        int h2 = System.identityHashCode(o2);
        if (h1 != h2) {
            return h1 < h2 ? -1 : 1;
        }
        return o1 == o2 ? 0 : tieIndex(o1) - tieIndex(o2);
    }

    private static int tieIndex(Object o) {
        synchronized (m_ties) {
            for (int i = 0; i < m_ties.size(); i++) {
                if (m_ties.get(i).get() == o) {
                    return i;
                }
            }
            m_ties.add(new WeakReference<Object>(o));
            return m_ties.size() - 1;
        }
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
