package oracle.xml.xquery.exceptions;

import java.io.Serializable;

import oracle.xml.xquery.runtime.uri.AnyURI;

/**
 * A position in a query or document source: the URI of the source and the
 * start (and optionally end) line and column. A line or column of -1 means
 * unknown. Instances are mutable so that parsers can reuse one location and
 * move it along the input.
 */
public final class XQuerySourceLocation implements Serializable
{
  private static final long serialVersionUID = 4205347212957710338L;

  private String m_uri;
  private int m_line = -1;
  private int m_column = -1;
  private int m_endLine = -1;
  private int m_endColumn = -1;

  public XQuerySourceLocation()
  {
  }

  public XQuerySourceLocation(String uri)
  {
    m_uri = uri;
  }

  public XQuerySourceLocation(AnyURI uri)
  {
    // A null AnyURI leaves the URI unknown rather than failing.
    m_uri = (uri != null) ? uri.toString() : null;
  }

  /**
   * Sets the start position; the end position becomes unknown.
   */
  public void setLineColumn(int line, int column)
  {
    setLineColumn(line, column, -1, -1);
  }

  public void setLineColumn(int line, int column, int endLine, int endColumn)
  {
    m_line = line;
    m_column = column;
    m_endLine = endLine;
    m_endColumn = endColumn;
  }

  public void setURI(String uri)
  {
    m_uri = uri;
  }

  public void setURI(AnyURI uri)
  {
    m_uri = (uri != null) ? uri.toString() : null;
  }

  public String uri()
  {
    return m_uri;
  }

  public int line()
  {
    return m_line;
  }

  public int column()
  {
    return m_column;
  }

  public int endLine()
  {
    return m_endLine;
  }

  public int endColumn()
  {
    return m_endColumn;
  }

  /**
   * Returns the location as "uri:line:column" (unknown parts left out)
   * followed by the given separator, or the empty string if nothing is known,
   * so that it can prefix a message.
   */
  public String toString(String separator)
  {
    String s = toString();
    return s.length() > 0 ? s + separator : "";
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    if (m_uri != null)
    {
      sb.append(m_uri);
    }
    if (m_line >= 0)
    {
      // The colon separates the line from the URI, so there is no leading colon when the URI is
      // unknown.
      if (sb.length() > 0)
      {
        sb.append(':');
      }
      sb.append(m_line);
      if (m_column >= 0)
      {
        sb.append(':').append(m_column);
      }
    }
    return sb.toString();
  }
}
