/*
 * Evaluates a collection lookup and streams the tokens of every document in it. On the first fetch
 * it reads an optional URI argument (resolved against the static base URI, or else the context's
 * default collection URI) and an optional timeout. It then asks the context's resolver for a
 * COLLECTION entity whose data must be an Iterator of members. fetchNext runs a three-state
 * machine that opens each member as a document and returns that document's tokens one at a time.
 * Member URIs are checked for duplicates unless the entity turns this off, and deinit closes the
 * open document and the entity's registered resources.
 */
package oracle.xml.xquery.runtime.sequences;

import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.resolvers.XQueryEntityResolverException;
import oracle.xml.xquery.resolvers.XQueryEntityResolverRequestOptions;
import oracle.xml.xquery.resolvers.XQueryEntityResolverTools;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Collection extends FirstOrderIterator {
  /**
   * INITIAL resolves the collection, NEXT moves to the next member, and IN_NODE returns tokens
   * from the member that is currently open.
   */
  private enum State{INITIAL,NEXT,IN_NODE};
  private static final String DEFAULT_COLLECTION = "<default collection>";

  private Iterator<?>              m_collectionIter;
  private CloseableResource[]      m_collectionContentResources;
  private int                      m_timeout;
  private TokenIterator            m_tokenIterator;
  private State                    m_state;
  private String                   m_uri;
  /**
   * Stays null when the entity turns off the uniqueness check, and then getTokenIterator skips the
   * duplicate test entirely.
   */
  private Set<URI>                 m_seenURIs; //check for duplicates

  public
  Collection(Context ctx, Context statCtx, TokenIterator[] subIters) {
    super(ctx, statCtx, subIters);
  }

  protected void
  init() throws XQueryException {
    if (XQRL.DEBUG_RUNTIME)
      assertArity(0,1);

    m_state = State.INITIAL;
    // Cleared so that a reopened iterator does not keep the URIs of a previous run; INITIAL
    // creates it again only when uniqueness applies.
    m_seenURIs = null;
  }

  protected final Token
  fetchNext() throws XQueryException {
    // The loop lets a finished member return to NEXT without returning to the caller, so members
    // with no tokens are passed over. A call only returns on a token or at the end of the
    // collection.
    for(;;) switch(m_state) {

    case INITIAL:
      m_uri = fetchURI();
      // Read once per evaluation and reused for every member document opened in getTokenIterator.
      m_timeout = fetchTimeout();
      Iterator iterator = null;
      CloseableResource[] resources = null;
      try {
        XQueryEntityLocator locator = new XQueryEntityLocator(null, m_uri, null, null);
        XQueryEntityResolverRequestOptions entityRRO = XQueryEntityResolverRequestOptions.create(m_timeout);
        OXQEntity entity = m_context.resolveEntity(OXQEntityKind.COLLECTION, locator, entityRRO, m_sourceLoc);
        // An entity that is null, or whose data is not an Iterator, leaves iterator null and falls
        // into the error branch below.
        if (entity != null && entity.getData() instanceof Iterator) {
          iterator = (Iterator) entity.getData();
          resources = XQueryEntityResolverTools.getResources(entity);
          if (resources != null) {
            m_context.getResourceCloser().registerResource(resources);
          }
          // property 7: whether collection members must be unique
          Boolean unique = (Boolean) entity.getProperty(7);
          // make unique check default if unspecified
          if ((unique == null) || unique) {
            m_seenURIs = new HashSet<URI>();
          }
        }
      } catch (XQueryEntityResolverException ex) {
        reportUserError(XQueryDynamicException.FN_COLLECTION_BAD_ARG, ex.getCause(),
                        new Object[] { uriDisplay(), ex.getCause() });
      }
      // When m_uri is null, the error names the default-collection placeholder instead of a URI.
      if (iterator == null) {
        if (m_uri == null) {
          reportUserError(XQueryDynamicException.GET_RSRC_ERROR, DEFAULT_COLLECTION, "");
        } else {
          reportUserError(XQueryDynamicException.FN_COLLECTION_BAD_ARG, m_uri);
        }
      }
      m_collectionIter = iterator;
      m_collectionContentResources = resources;
      m_state = State.NEXT;
      // NOTE: fall through

    case NEXT:
      // Once the members are exhausted the state stays NEXT, so later calls also return null here.
      if(!m_collectionIter.hasNext())
        return null;

      Object nextResource = m_collectionIter.next();
      try {
        m_tokenIterator = getTokenIterator(nextResource);
      } catch (XQException ex) {
        reportUserError(XQueryDynamicException.GET_RSRC_ERROR, ex, new Object[]{m_sourceLoc,uriDisplay()});
      }
      m_state = State.IN_NODE;
      // NOTE fall through
    case IN_NODE:
      Token token = null;
      try {
        token = m_tokenIterator.next();
      }catch (XQueryException ex) {
        reportUserError(XQueryDynamicException.GET_RSRC_ERROR, ex, new Object[]{m_sourceLoc,uriDisplay()});
      }
      if(token != null) {
        return token;
      } else {
        // Closing the member here, before leaving IN_NODE, keeps deinit from closing it a second
        // time.
        m_tokenIterator.close();
        m_state=State.NEXT;
      }
      break;
    }
  }

  private String fetchURI() throws XQueryException {
    String uri = null;
    // The URI argument is optional, and an empty first argument also falls back to the context's
    // default collection.
    if(m_subIters.length > 0) {
      StringToken stringToken = (StringToken)m_subIters[0].next();
      if(stringToken != null) {
        uri = stringToken.getStringValue();
      }
    }

    if(uri == null) {
      URIToken defaultCollURIToken = m_context.getDefaultCollectionURI();
      if (defaultCollURIToken == null) {
        reportUserError(XQueryDynamicException.NO_DEFAULT_COLLECTION);
      }
      uri = defaultCollURIToken.getURIValue();
    } else {
      try {
        // A relative argument is resolved against the static context's base URI, and the
        // serialized absolute form becomes m_uri.
        AnyURI anyURI = new AnyURI(uri)
        .resolveAgainstBaseURI(m_staticContext);
        uri = anyURI.serialize();
      } catch(XQueryException ex) {
        reportUserError(XQueryDynamicException.FN_COLLECTION_BAD_ARG, ex, new Object[]{uri});
      }
    }
    return uri;
  }

  // Resolves a collection member URI to an opened document iterator.
  private TokenIterator getTokenIterator(Object resource) throws XQException {
    // Only URI members are accepted; any other object produced by the collection iterator is
    // reported as invalid data.
    if (resource instanceof URI) {
      if (m_seenURIs != null) {
        // a duplicate URI is an error
        URI uri = (URI) resource;
        // The lookup uses URI equality, so the same member listed twice fails on its second
        // appearance, before that document is opened.
        if (m_seenURIs.contains(uri)) {
          reportUserError(XQuerySystemException.UNIQUE_COLLECTION_CHECK,
                          uri.toString());
          throw new IllegalStateException(); // unreachable
        }
        m_seenURIs.add(uri);
      }
      final TokenIterator tokenIter = Doc.resolveDocument(resource.toString(),
                                                          m_timeout,
                                                          m_context,
                                                          m_staticContext,
                                                          m_tokenFactory,
                                                          m_sourceLoc,
                                                          false,
                                                          XQueryType.DOCUMENT_QUES);
      // Opened here and kept in m_tokenIterator until IN_NODE reaches the end of its tokens or
      // deinit runs.
      tokenIter.open();
      return tokenIter;
    }

    reportUserError(XQuerySystemException.INVALID_SPI_DATA, resource);
    throw new IllegalStateException(); // unreachable
  }

  private int fetchTimeout() throws XQueryException {
    if(m_subIters.length > 1) {
      // The optional second argument gives the timeout, converted exactly to an int; a missing or
      // empty argument gives 0.
      IntegerToken token = (IntegerToken)m_subIters[1].next();
      if(token != null) {
        return CompilerTools.intValueExact(token);
      }
    }
    return 0;
  }

  private String uriDisplay() {
    return m_uri == null ? DEFAULT_COLLECTION : m_uri;
  }

  protected void
  deinit() throws XQueryException {
    m_seenURIs = null;
    // Only IN_NODE holds an open member iterator, because fetchNext closes the member before it
    // switches back to NEXT.
    if(m_state == State.IN_NODE) {
      m_tokenIterator.close();
    }
    // These are the resources that INITIAL registered with the resource closer; they stay null if
    // resolution failed or the entity supplied none.
    if(m_collectionContentResources != null) {
      m_context.getResourceCloser().closeResource(m_collectionContentResources);
    }
  }
}
