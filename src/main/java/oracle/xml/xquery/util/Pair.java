package oracle.xml.xquery.util;

/**
 * An immutable pair of two objects of any type. Two pairs are equal when both
 * slots are equal (null slots compare equal to null slots).
 * 
 * @param <F>
 *            Type of object in the first slot of the pair.
 * @param <T>
 *            Type of object in the second slot of the pair.
 */
public class Pair<F, T> {

    protected final F m_o1;

    protected final T m_o2;

    public Pair(F arg1, T arg2) {
        m_o1 = arg1;
        m_o2 = arg2;
    }

    public static <F, T> Pair<F, T> of(F arg1, T arg2) {
        return new Pair<F, T>(arg1, arg2);
    }

    public F first() {
        return m_o1;
    }

    public T second() {
        return m_o2;
    }

    /**
     * Equality that allows nulls: two nulls are equal, a null and a non-null
     * are not.
     */
    public static boolean nullEquals(Object a, Object b) {
        // equals is never called on a null. The result depends on a's own equals, so an asymmetric
        // equals can make the order of the arguments matter.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Returns the first argument unless it is null, else the second.
     */
    public static <V> V coalesce(V value, V ifNull) {
        return value != null ? value : ifNull;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Subclasses pass this test and are compared by their two slots only.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>)o;
        return nullEquals(m_o1, p.m_o1) && nullEquals(m_o2, p.m_o2);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null slot hashes as 0, so (null, null) hashes to 0.
        return 31 * (m_o1 == null ? 0 : m_o1.hashCode())
            + (m_o2 == null ? 0 : m_o2.hashCode());
    }

    @Override
    public String toString() {
        return "(" + m_o1 + ", " + m_o2 + ")";
    }
}
