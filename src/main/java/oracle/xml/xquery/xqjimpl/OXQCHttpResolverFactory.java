/*
 * Configures and creates HTTP entity resolvers. It holds a set of excluded URIs, seeded with the
 * default resolver's location URIs, and a flag for taking the content type from the response
 * header. createResolver gives each new HttpEntityResolver a snapshot of the set, so later add or
 * remove calls don't change resolvers already created.
 */
package oracle.xml.xquery.xqjimpl;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQHttpResolverFactory;
import oracle.xml.xquery.resolvers.DefaultXQueryEntityResolver;
import oracle.xml.xquery.resolvers.HttpEntityResolver;

public final class OXQCHttpResolverFactory
  implements OXQHttpResolverFactory
{
  /**
   * Starts with the default location URIs already excluded; these can be removed like any other
   * entry.
   */
  private final Set<URI> m_excludes = new HashSet<>(DefaultXQueryEntityResolver.DEFAULT_LOCATION_URIS);
  private boolean m_contentTypeFromResponseHeader;
  
  public void addExcludedURI(URI uri)
  {
    // Null is rejected explicitly, because a HashSet would otherwise accept it.
    if (uri == null) {
      throw new NullPointerException();
    }
    m_excludes.add(uri);
  }
  
  public boolean removeExcludedURI(URI uri)
  {
    if (uri == null) {
      throw new NullPointerException();
    }
    // Returns whether the URI was in the set.
    return m_excludes.remove(uri);
  }

  public URI[] getExcludedURIs() {
    // The array is a copy in the set's iteration order, which is unspecified.
    return m_excludes.toArray(new URI[m_excludes.size()]);
  }
  
  public boolean getContentTypeFromResponseHeader() {
    return m_contentTypeFromResponseHeader; 
  }
  
  public void setContentTypeFromResponseHeader(boolean contentTypeFromResponseHeader) {
    m_contentTypeFromResponseHeader = contentTypeFromResponseHeader;
  }
  
  public OXQEntityResolver createResolver()
    throws XQException
  {
    Set<URI> excludes;
    // An empty set is passed as the shared immutable empty set instead of a new HashSet.
    if (m_excludes.isEmpty()) {
      excludes = Collections.emptySet();
    } else {
      excludes = new HashSet<URI>(m_excludes);
    }
    return new HttpEntityResolver(excludes, m_contentTypeFromResponseHeader);
  }
}
