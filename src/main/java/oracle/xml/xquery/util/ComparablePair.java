package oracle.xml.xquery.util;

/**
 * ComparablePair is an implementation of {@link Pair} that also implements
 * {@link Comparable}.
 * <p>
 * While Pair can hold any two objects of any type, ComparablePair requires that
 * both objects inherit {@link Comparable} directly.
 * 
 * @param <F>
 *            Type of object in the first slot of the pair.
 * @param <T>
 *            Type of object in the second slot of the pair.
 * 
 */
public class ComparablePair<F extends Comparable<F>, T extends Comparable<T>>
        extends Pair<F, T> implements Comparable<ComparablePair<F, T>> {

    /**
     * Constructor.
     * 
     * @param arg1
     *            Reference for the first slot of the pair.
     * @param arg2
     *            Reference for the second slot of the pair.
     */
    public ComparablePair(F arg1, T arg2) {
        super(arg1, arg2);
    }

    /**
     * Orders by the first slot and uses the second only to break ties, for example (1,"b") comes
     * before (2,"a"). A null slot throws NullPointerException.
     */
    public int compareTo(ComparablePair<F, T> o) {
        // Compare first slots.
        int result = m_o1.compareTo(o.m_o1);

        // If result not zero return it
        if (result != 0)
            return result;

        // Otherwise return comparison of second slots.

        return m_o2.compareTo(o.m_o2);
    }

}
