/*
 * Minimal XMLBeans validator event that supplies one text value and a prefix-to-namespace lookup;
 * location, name and xsi queries all return null. The validator sets m_text and the namespace
 * context before feeding the event and calls clear afterwards, so one instance can be reused.
 */
package oracle.xml.xquery.schema.xmlbeans;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.tokens.NamespaceBinding;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.impl.common.ValidatorListener;
import org.apache.xmlbeans.impl.common.XmlWhitespace;

final class SimpleEventForXMLBeans implements ValidatorListener.Event {

  public Location getLocation() { return null; }

  public XmlCursor getLocationAsCursor() { return null; }

  public QName getName() { return null; }

  /**
   * Returns null when no namespace context is set or the prefix has no binding; the lookup passes
   * the current prefix resolution mode.
   */
  public String getNamespaceForPrefix(String prefix) {
    if (m_namespaceContext != null) {
      NamespaceBinding ns = m_namespaceContext.getNamespace(prefix,
                                                            m_prefixResolutionMode);
      if (ns != null) 
        return ns.getURI();
    }
    return null;
  }

  public String getText() { return m_text; }

  public String getText(int wsr) { return XmlWhitespace.collapse(m_text, wsr); }

  public String getXsiLoc() { return null; }

  public String getXsiNil() { return null; }

  public String getXsiNoLoc() { return null; }

  public String getXsiType() { return null; }

  public boolean textIsWhitespace() { return XmlWhitespace.isAllSpace(m_text); }

  public void setPrefixResolutionMode(char mode) {
    this.m_prefixResolutionMode = mode;
  }

  /**
   * Resets the text and the namespace context but keeps the prefix resolution mode, which each
   * validate call sets again.
   */
  void clear() { 
    m_text=null;
    m_namespaceContext=null;    
  }

  void setNamespaceContext(NamespaceContext context) {
    this.m_namespaceContext=context;
  }

  String m_text;
  private NamespaceContext m_namespaceContext;
  private char m_prefixResolutionMode='\0';

}
