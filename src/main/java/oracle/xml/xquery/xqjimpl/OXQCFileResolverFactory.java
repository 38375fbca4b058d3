/*
 * Creates file entity resolvers from a content type map set beforehand. Each createResolver call
 * passes the map held at that moment, so a later setContentTypeMap affects only resolvers created
 * afterward.
 */
package oracle.xml.xquery.xqjimpl;

import javax.activation.FileTypeMap;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQFileResolverFactory;
import oracle.xml.xquery.resolvers.FileEntityResolver;

public final class OXQCFileResolverFactory
  implements OXQFileResolverFactory
{
  /**
   * Null until set, in which case null is passed to the resolver.
   */
  private FileTypeMap m_contentTypeMap;

  public void setContentTypeMap(FileTypeMap contentTypeMap)
  {
    m_contentTypeMap = contentTypeMap;
  }
  
  public FileTypeMap getContentTypeMap()
  {
    return m_contentTypeMap;
  }
  
  public OXQEntityResolver createResolver()
    throws XQException
  {
    return new FileEntityResolver(m_contentTypeMap);
  }
  
}
