package oracle.xml.xquery.compiler;

/**
 * The copy-namespaces mode of the prolog: whether copied elements keep their in-scope
 * namespaces (preserve) and whether they take over those of the new parent (inherit).
 */
public enum CopyNamespacesMode
{
  PRESERVE_INHERIT(true, true),
  PRESERVE_NO_INHERIT(true, false),
  NO_PRESERVE_INHERIT(false, true),
  NO_PRESERVE_NO_INHERIT(false, false);

  private final boolean m_preserve;
  private final boolean m_inherit;

  private CopyNamespacesMode(boolean preserve, boolean inherit)
  {
    m_preserve = preserve;
    m_inherit = inherit;
  }

  public boolean preserve()
  {
    return m_preserve;
  }

  public boolean inherit()
  {
    return m_inherit;
  }

  /**
   * This maps the two prolog flags to the constant that has them. Every combination has one, so
   * the result is never null.
   */
  public static CopyNamespacesMode valueOf(boolean preserve, boolean inherit)
  {
    // For example, valueOf(false, true) gives NO_PRESERVE_INHERIT.
    if (preserve)
      return inherit ? PRESERVE_INHERIT : PRESERVE_NO_INHERIT;
    return inherit ? NO_PRESERVE_INHERIT : NO_PRESERVE_NO_INHERIT;
  }
}
