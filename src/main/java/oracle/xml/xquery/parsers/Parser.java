/*
 * Base for document parsers that produce tokens as an iterator. A subclass constructor passes the
 * input source, the token factory and fixed choices for namespaces, comments, significant and
 * insignificant whitespace and ID generation, all kept in final fields for the subclass to read.
 * The document URI is taken from the source's system ID at construction.
 */
package oracle.xml.xquery.parsers;

import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.querycide.Mortal;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.xml.sax.InputSource;

/**
 * Base class for document parsers in the xquery library.
 */
public abstract class Parser extends GenericIterator implements Mortal
{
  protected final InputSource m_source;
  protected final String m_documentURI;
  protected final boolean m_preserveNamespaces;
  protected final boolean m_preserveSignificantWhitespace;
  protected final boolean m_preserveInsignificantWhitespace;
  protected final boolean m_preserveComments;
  protected final boolean m_generateIds;
  
  protected Parser (Context p, Context r, InputSource src, 
                    TokenFactory tokenFactory,
                    boolean preserveNS, boolean preserveComments,
                    boolean preserveSignificantWhitespace,
                    boolean preserveInsignificantWhitespace,
                    boolean generateIds)
  {
    super (p, r);
    m_source = src;
    m_tokenFactory = tokenFactory;
    // src must be non-null; a source without a system ID leaves the URI null.
    m_documentURI = src.getSystemId ();
    m_preserveNamespaces = preserveNS;
    m_preserveComments = preserveComments;
    m_preserveSignificantWhitespace = preserveSignificantWhitespace;
    m_generateIds = generateIds;
    m_preserveInsignificantWhitespace = preserveInsignificantWhitespace;
  }

  /**
   * Throws with the concrete class name, so a parser iterator can never be cloned.
   */
  @Override
  public TokenIterator clone (CloningContext cctx)
      throws CloneNotSupportedException
  {
    throw new CloneNotSupportedException(getClass().getName());
  }
}
