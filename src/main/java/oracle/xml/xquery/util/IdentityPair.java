package oracle.xml.xquery.util;

/**
 * An {@link IdentityPair} is an implementation of {@link Pair} that only
 * considers identity equality between the objects of this pair.
 * 
 * <p>
 * This means that the equality and hash-code of an {@link IdentityPair} will
 * rely on object reference (pointer) equality, rather than structural equality.
 * <p>
 * This class must only be used for pairs of objects that require uniqueness,
 * which is based on references, rather than comparison of contents.
 * {@code IdentityPair} is useful when dealing with objects whose equals method
 * is unreliable or has side effects.
 * 
 * @see IdentityComparator
 * 
 */
public final class IdentityPair extends Pair {

    private final int m_hashCode;

    public IdentityPair(Object o1, Object o2) {
        super(o1, o2);
        // Computed once from references, so changes inside the objects never change the hash.
        // Swapping the two objects gives the same hash but does not make the pairs equal.
        m_hashCode =
            System.identityHashCode(m_o1) ^ System.identityHashCode(m_o2);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof IdentityPair)) {
            return false;
        }
        IdentityPair ror = (IdentityPair)o;
        // Reference comparison in slot order, matching the identity-based hash.
        return m_o1 == ror.m_o1 && m_o2 == ror.m_o2;
    }

    @Override
    public int hashCode() {
        return m_hashCode;
    }

}
