package oracle.xml.xquery.compiler;

/**
 * Whether an optimizer infers types structurally (node content kept in the types) or not.
 */
public enum ReturnType
{
  STRUCTURAL(true),
  NOT_STRUCTURAL(false);

  private final boolean m_structural;

  private ReturnType(boolean structural)
  {
    m_structural = structural;
  }

  public boolean isStructural()
  {
    return m_structural;
  }
}
