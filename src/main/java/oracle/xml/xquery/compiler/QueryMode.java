/*
 * The two query-mode option values, each paired with its string form under OPTION_NAME.
 * findByValue returns the exactly matching constant, or null if none matches.
 */
package oracle.xml.xquery.compiler;

import javax.xml.namespace.QName;

import oracle.xml.xquery.util.Namespace;

public enum QueryMode
{
  SIMPLE("simple"),
  SEQUENTIAL("sequential");

  public static final QName OPTION_NAME = Namespace.XQSX.createJavaQName("query-mode");

  private String m_value;

  private QueryMode(String value)
  {
    m_value = value;
  }

  public String getValue()
  {
    return m_value;
  }

  public static QueryMode findByValue(String value)
  {
    for (QueryMode queryMode : values())
    {
      if (queryMode.getValue().equals(value))
      {
        return queryMode;
      }
    }
    return null;
  }
}
