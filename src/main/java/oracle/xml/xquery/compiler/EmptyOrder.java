package oracle.xml.xquery.compiler;

/**
 * Where an empty ordering key sorts: first (LEAST), last (GREATEST), or anywhere (ANY, for
 * keys that only cluster and so need no order among the groups).
 */
public enum EmptyOrder
{
  /**
   * LEAST and GREATEST correspond to XQuery's "empty least" and "empty greatest".
   */
  LEAST,
  GREATEST,
  ANY
}
