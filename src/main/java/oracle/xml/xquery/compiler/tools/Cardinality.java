package oracle.xml.xquery.compiler.tools;

/**
 * Bounds on the number of items (or tuples) an expression or a join input gives, as the
 * optimizer annotates them (for instance as the input cardinality of a join). The upper bound is
 * either exact or unbounded.
 */
public final class Cardinality {

  /** The value of an upper bound that is not known. */
  public static final long UNBOUNDED = -1L;

  private final long m_lowerBound;
  private final long m_upperBound;

  public Cardinality(long lowerBound, long upperBound) {
    // The lower bound must be non-negative, and the upper bound must be UNBOUNDED or at least the
    // lower bound. So 0..-1 is taken as 0..*, while 3..2 and 0..-2 throw.
    if (lowerBound < 0 || (upperBound != UNBOUNDED && upperBound < lowerBound)) {
      throw new IllegalArgumentException(lowerBound + ".." + upperBound);
    }
    m_lowerBound = lowerBound;
    m_upperBound = upperBound;
  }

  public long getLowerBound() {
    return m_lowerBound;
  }

  public boolean hasExactUpperBound() {
    return m_upperBound != UNBOUNDED;
  }

  /** The upper bound; only meaningful when hasExactUpperBound(). */
  public long getExactUpperBound() {
    // Callers check hasExactUpperBound() first, because -1 is never returned as a count.
    if (m_upperBound == UNBOUNDED) {
      throw new IllegalStateException("no exact upper bound");
    }
    return m_upperBound;
  }

  public boolean equals(Object o) {
    if (!(o instanceof Cardinality)) {
      return false;
    }
    Cardinality c = (Cardinality) o;
    return m_lowerBound == c.m_lowerBound && m_upperBound == c.m_upperBound;
  }

  public int hashCode() {
    return (int) (31 * m_lowerBound + m_upperBound);
  }

  public String toString() {
    return m_lowerBound + ".." + (m_upperBound == UNBOUNDED ? "*" : String.valueOf(m_upperBound));
  }
}
