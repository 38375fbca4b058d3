package oracle.xml.xquery.compiler;

/** The ordering mode of the prolog. */
public enum Ordering
{
  /**
   * These are the only two modes.
   */
  ORDERED,
  UNORDERED
}
