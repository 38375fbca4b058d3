package oracle.xml.xquery.compiler;

/** The revalidation mode of the update facility prolog (declare revalidation ...). */
public enum RevalidationMode
{
  /**
   * There is one constant per keyword accepted after "declare revalidation".
   */
  STRICT,
  LAX,
  SKIP
}
