/*
 * Evaluates fn:doc lazily: the first fetch reads the URI string and an optional integer options
 * argument, resolves the URI against the static base URI, and then either reuses a sequence the
 * store already holds for that URI or has the runtime resolve a document entity.
 * createDocumentIterator turns the entity's data into a token iterator, choosing by media type and
 * then by the Java type of the data. It then wraps that iterator in type checking, document URI
 * matching and thin node id generation as needed. When the entity carries a page manager, the
 * tokens are copied into a binary store that is closed with the query. The nested subclasses only
 * preset the type check and thin-node-id fields that fetchNext passes on.
 */
package oracle.xml.xquery.runtime.sequences;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ClosedByInterruptException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stax.StAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemAccessor;

import oracle.xml.binxml.BinXMLException;
import oracle.xml.binxml.BinXMLProcessor;
import oracle.xml.binxml.BinXMLProcessorFactory;
import oracle.xml.binxml.BinXMLStream;
import oracle.xml.scalable.InfosetReader;
import oracle.xml.scalable.PageManager;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.adapter.beabinxml.store.BinXMLStore;
import oracle.xml.xquery.adapter.beabinxml.util.PageManagerBinaryStore;
import oracle.xml.xquery.adapter.dom.DomConversionConfig;
import oracle.xml.xquery.adapter.dom.DomDataSource;
import oracle.xml.xquery.adapter.dom.DomNodeTokenIterator;
import oracle.xml.xquery.adapter.sax.SAXAdaptor;
import oracle.xml.xquery.adapter.stax.InfosetStreamReader;
import oracle.xml.xquery.adapter.xmlbeans.XmlBeansUtil;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.iterators.OpenCloseItemIterator;
import oracle.xml.xquery.parsers.ParserFactory;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.resolvers.XQueryEntityResolver;
import oracle.xml.xquery.resolvers.XQueryEntityResolverException;
import oracle.xml.xquery.resolvers.XQueryEntityResolverRequestOptions;
import oracle.xml.xquery.resolvers.XQueryEntityResolverTools;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.core.EmptyIterator;
import oracle.xml.xquery.runtime.nodeids.GenerateThinDocNodeIds;
import oracle.xml.xquery.runtime.querycide.Mortal;
import oracle.xml.xquery.runtime.typing.SeqTypeMatching;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.storeimpl.adv.AdvMutableSource;
import oracle.xml.xquery.storeimpl.adv.AdvSource;
import oracle.xml.xquery.streams.Materializer;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.MediaType;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCUtils;

import org.apache.xmlbeans.XmlObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Implements the fn:doc function.
 *
 */
public class Doc
  extends FirstOrderIterator
  implements Mortal
{
  /**
   * Iterator over the resolved document. It is null before the first fetchNext and after deinit,
   * and it is the empty iterator when the URI argument was the empty sequence.
   */
  private TokenIterator m_iterator;
  /**
   * True until fetchNext has done its one-time resolution; init sets it again, so a reopened
   * iterator resolves the URI anew.
   */
  private boolean m_first;
  /**
   * Requests thin node ids for documents whose conversion path builds no document node itself;
   * only the thin-node subclasses set it.
   */
  protected boolean m_generateThinNodeIds;
  /**
   * Sequence type the result is checked against. It stays null here, so plain fn:doc does no
   * check, while the untyped subclasses set an optional untyped document.
   */
  protected XQueryType m_typeCheck;

  public Doc(Context runtime, 
             Context staticContext, 
             TokenIterator[] subIters)
  {
    // The static context itself is passed as the entity resolver.
    this(runtime, staticContext, staticContext, subIters);
  }

  public Doc(Context runtime, 
             Context staticContext, 
             XQueryEntityResolver resolver,
             TokenIterator[] subIters)
  {
    super(runtime, staticContext, subIters);
    if (resolver == null)
    {
      throw new IllegalArgumentException(); 
    }
  }

  
  public void die(XQueryException e)
  {
    if ((m_iterator != null) && (m_iterator instanceof Mortal))
    {
      ((Mortal)m_iterator).die(e);
    }
  }

  /**
   * Runs on each open and resets the state, so that resolution happens on the next fetchNext
   * rather than here.
   */
  protected final void init()
    throws XQueryException
  {
    if (XQRL.DEBUG_RUNTIME)
    {
      // The first argument is the URI and the optional second one is the integer resolver options.
      assertArity(1, 2);
    }
    m_first = true;
    m_iterator = null;
  }

  /**
   * Nulling the field after closing lets a later die or deinit see that no document iterator is
   * open.
   */
  protected final void deinit()
    throws XQueryException
  {
    if (m_iterator != null)
    {
      m_iterator.close();
      m_iterator = null;
    }
  }

  /**
   * Only the first call does the work: it resolves, opens and stores the document iterator, and
   * every call, including the first, then delegates to that iterator's next.
   */
  protected final Token fetchNext()
    throws XQueryException
  {
    if (m_first)
    {
      m_first = false;
      if (!m_subIters[0].hasNext())
      {
        // An empty URI argument yields an empty result, and the empty iterator is stored so that
        // later fetchNext and doSkip calls still have something to delegate to.
        m_iterator = EmptyIterator.INSTANCE;
        return null;
      }

      // The cast relies on the argument already being typed as a string; only its first item is
      // read.
      String uriString = ((StringToken)m_subIters[0].next()).getStringValue();
      // Options stay 0 when there is no second argument or it is empty; otherwise
      // CompilerTools.intValueExact turns the integer token into an int.
      int options = 0;
      if (m_subIters.length > 1)
      {
        IntegerToken optionsToken = (IntegerToken)m_subIters[1].next();
        if (optionsToken != null)
        {
          options = CompilerTools.intValueExact(optionsToken);
        }
      }

      m_iterator = resolveDocument(uriString, 
                                   options, 
                                   m_context, 
                                   m_staticContext, 
                                   m_tokenFactory, 
                                   m_sourceLoc,
                                   m_generateThinNodeIds,
                                   m_typeCheck
                                   );
      // The iterator is opened here because it is created here; deinit is where it gets closed.
      m_iterator.open();
    }

    return m_iterator.next();
  }

  public final void doSkip()
    throws XQueryException
  {
    // Relies on fetchNext having run first, since m_iterator is null until then.
    m_iterator.skipToNextNode();
  }

  
  /**
   * Shared by fn:doc and fn:doc-available. It resolves the URI, consults the store, asks the
   * runtime for the entity, validates the entity, converts it, and optionally moves the tokens
   * into a page-managed binary store. Failures come out as XQueryException: FN_DOC_BAD_ARG for an
   * unparsable URI, GET_RSRC_ERROR when resolution fails or yields nothing, and
   * INVALID_DOCUMENT_ENTITY or INVALID_SPI_DATA when the entity is unusable.
   */
  static TokenIterator resolveDocument(String uriString, 
                                       int options, 
                                       Context runtime, 
                                       Context staticContext, 
                                       TokenFactory tokenFactory, 
                                       XQuerySourceLocation sourceLoc,
                                       boolean generateThinNodeIds,
                                       XQueryType typeCheck
                                       )
    throws XQueryException
  {
    // From here on the resolved absolute URI is the key for both the store lookup and the entity
    // locator, so two relative spellings that resolve to the same URI share one stored sequence.
    uriString = resolveURI(uriString, staticContext, sourceLoc);
    // fn:doc is stable within a run: a document already stored for this URI (the copy updates
    // change) is returned again instead of being parsed anew.
    TokenIterator stored = runtime.getStore().findStoredSequence(uriString);
    if (stored != null)
    {
      return stored;
    }
    // Only the resolved URI is filled into the locator; its other fields are left null.
    XQueryEntityLocator locator = new XQueryEntityLocator(null, uriString, null, null);
    // The integer options from the second fn:doc argument become the resolver's request options.
    XQueryEntityResolverRequestOptions requestOptions = XQueryEntityResolverRequestOptions.create(options);

    OXQEntity entity;
    try
    {
      entity = runtime.resolveEntity(OXQEntityKind.DOCUMENT, locator, requestOptions, sourceLoc);
    }
    catch (XQueryEntityResolverException e)
    {
      // A resolver failure is reported with its cause and an empty detail text, the same as the
      // null-entity case below.
      throw XQueryDynamicException.GET_RSRC_ERROR.create(e.getCause(), new Object[]{sourceLoc, uriString, ""});
    }

    if (entity == null)
    {
      throw XQueryDynamicException.GET_RSRC_ERROR.create(sourceLoc, uriString, "");
    }
    
    // If data could not be obtained then we should raise an exception.
    if (entity.getData() == null)
    {
      throw XQuerySystemException.INVALID_DOCUMENT_ENTITY.create(sourceLoc, uriString);
    }

    // register any resources that came out of resolveEntity for automatic close at query close..
    CloseableResource[] resources = XQueryEntityResolverTools.getResources(entity);
    if (resources != null)
    {
      // The resources are also passed down into createDocumentIterator, so parsers built there can
      // use them.
      runtime.getResourceCloser().registerResource(resources);
    }

    // the page manager property, if set, must be a PageManager
    Object pageManager = entity.getProperty(9);
    if ((pageManager != null) && !(pageManager instanceof PageManager))
    {
      throw XQuerySystemException.INVALID_SPI_DATA.create(sourceLoc);
    }

    // Thin node ids are requested only when no page manager is present, so the binary copy below
    // is made from an iterator without that wrapper.
    ConvertedDocumentEntity convertedDocument = createDocumentIterator(entity, uriString, runtime, staticContext, tokenFactory, sourceLoc, generateThinNodeIds && (pageManager == null), typeCheck, resources);						

    TokenIterator iterator = convertedDocument.getIterator();
    
    // When a page manager is present, the caller gets an iterator over the binary store instead of
    // the converted iterator.
    if (pageManager != null)
      iterator = storeBinary(iterator, (PageManager)pageManager, staticContext, runtime);    
    
    return iterator;
  }

  /**
   * Result of createDocumentIterator. It holds the final iterator, whether its nodes are newly
   * built rather than read from existing tokens, an XQJ item, a DOM tree or an XMLBeans object,
   * and the type known for its output, which is null when unknown.
   */
  public static final class ConvertedDocumentEntity
  {
    public TokenIterator m_iterator;
    public boolean m_newNodes;
    public XQueryType m_knownType;

    private ConvertedDocumentEntity(TokenIterator aIterator, boolean aNewNodes, XQueryType aKnownType)
    {
      m_iterator = aIterator;
      m_newNodes = aNewNodes;
      m_knownType = aKnownType;
    }

    public TokenIterator getIterator()
    {
      return m_iterator;
    }

    public XQueryType getKnownType()
    {
      return m_knownType;
    }

    public boolean isNewNode()
    {
      return m_newNodes;
    }
  }

  /**
   * Checks against an optional document type and passes no closeable resources to the parsers.
   */
  public static ConvertedDocumentEntity createDocumentIterator(OXQEntity entity, 
                                              String uriString, 
                                              Context runtime, 
                                              Context staticContext, 
                                              TokenFactory tokenFactory, 
                                              XQuerySourceLocation sourceLoc,
                                              boolean generateThinNodeIds)
    throws XQueryException
  {
    return createDocumentIterator(entity, uriString, runtime, staticContext, tokenFactory, sourceLoc, generateThinNodeIds, XQueryType.DOCUMENT_QUES, null);
  }
  
  /**
   * Converts an entity's data to a token iterator. A conversion branch that yields no iterator
   * ends in INVALID_DOCUMENT_ENTITY. I/O and parse failures are mapped to XQuery dynamic errors
   * that carry the URI, or an empty string when it is unknown.
   */
  public static ConvertedDocumentEntity createDocumentIterator(OXQEntity entity, 
                                              String uriString, 
                                              Context runtime, 
                                              Context staticContext, 
                                              TokenFactory tokenFactory, 
                                              XQuerySourceLocation sourceLoc,
                                              boolean generateThinNodeIds, 
                                              XQueryType typeCheck, 
                                              CloseableResource [] resources)
    throws XQueryException
  {
    TokenIterator iterator = null;
    boolean isNewNode = true;

    MediaType mediaType = MediaType.Custom.getMediaType(entity);
    // The default base type is application/xml, and text/xml is chosen only when the entity's
    // media type has the same primary type. getBaseType may then refine this to one of the Oracle
    // binary forms, which the switch handles first.
    MediaType.Base base = mediaType != null && MediaType.Base.TEXT_XML.getPrimaryType().equals(mediaType.getPrimaryType())
                          ? MediaType.Base.TEXT_XML
                            : MediaType.Base.APPLICATION_XML;
    base = MediaType.Base.getBaseType(mediaType, base);
    
    // These start pessimistic. needsUri is true only when a URI was supplied, and every branch
    // that parses into a document node sets hasDocumentNode, records an untyped document type and
    // clears needsUri.
    XQueryType knownType = null;
    boolean hasDocumentNode = false;
    boolean needsUri = (uriString != null);
    Object data = entity.getData();
    try
    {
      switch (base)
      {
        // The data is already in the serialized token form, so it is materialized rather than
        // parsed. Its nodes are not new, and no known type is recorded. Without a byte stream the
        // iterator stays null and the method ends in INVALID_DOCUMENT_ENTITY.
        case ORACLE_XDM:
        {
          InputStream in = XQueryEntityResolverTools.asByteStream(data);
          if (in != null)
          {
            iterator = Materializer.createTokenIterator(runtime, staticContext, tokenFactory, in, sourceLoc);
            isNewNode = false;
            iterator = new OpenCloseItemIterator(iterator);
          }
          break;
        }
        // Binary XML is decoded through a BinXMLProcessor and exposed as a StAX reader, then fed
        // to the same parser factory as other StAX input.
        case ORACLE_CSX:
        {
          InputStream in;
          if (data instanceof StreamSource)
          {
            StreamSource ssource = (StreamSource)data;
            in = ssource.getInputStream();
            // A StreamSource's system id is used only when the caller supplied no URI.
            if (uriString == null)
            {
              uriString = ssource.getSystemId();
            }
          }
          else
          {
            in = XQueryEntityResolverTools.asByteStream(data);
          }
          if (in != null)
          {
            // The InputSource only carries the system id here; the bytes themselves are read
            // through the BinXMLStream.
            InputSource isource = new InputSource(in);
            isource.setSystemId(uriString);
            BinXMLProcessor proc = BinXMLProcessorFactory.createProcessor();
            BinXMLStream stream = proc.createBinXMLStream(in);
            InfosetReader reader = stream.getDecoder().getReader();
            InfosetStreamReader isReader = new InfosetStreamReader(reader);
            iterator = ParserFactory.getParserFactory(runtime, staticContext).createParser(isReader,
                                                                                          isource, resources,
                                                                                          runtime,
                                                                                          tokenFactory, sourceLoc,
                                                                                          entity,
                                                                                          generateThinNodeIds);
            hasDocumentNode = true;
            knownType = XQueryType.UNTYPEDDOCUMENT;
            needsUri = false;
          }
          break;
        }
        default:
        {
          //
          // We are going to check the data to see which parser implementation will
          // handle this.
          //
          if (data instanceof TokenIterator)
          {
            // Ready-made token streams and XQJ items are passed through without parsing, so their
            // nodes are not new and their type stays unknown.
            iterator = new OpenCloseItemIterator((TokenIterator)data);
            isNewNode = false;
          }
          else if (data instanceof XQItemAccessor)
          {
            iterator = OXQCUtils.getItemIterator((XQItemAccessor)data, true);
            isNewNode = false;
          }
          else
          {
            // try with the known input types
            XMLStreamReader xmlStreamReader = null;
            if (data instanceof StAXSource)
            {
              StAXSource ssource = (StAXSource)data;
              xmlStreamReader = ssource.getXMLStreamReader();
              if (uriString == null)
              {
                uriString = ssource.getSystemId();
              }
            }
            else if (data instanceof XMLStreamReader)
            {
              xmlStreamReader = (XMLStreamReader)data;
            }

            // Both StAXSource and a bare XMLStreamReader end up here, and the reader is handed to
            // ParserFactory.createParserImpl.
            if (xmlStreamReader != null)
            {
              //
              // If no system id is known yet, take the one from the reader.
              //
              if (uriString == null)
              {
                uriString = ParserFactory.getSystemId(xmlStreamReader);
              }
              InputSource isource = new InputSource();
              isource.setSystemId(uriString);
              iterator = ParserFactory.createParserImpl(xmlStreamReader, isource, resources,
                                                        runtime, staticContext, tokenFactory, 
                                                        sourceLoc, entity, generateThinNodeIds);

              hasDocumentNode = true;
              knownType = XQueryType.UNTYPEDDOCUMENT;
              needsUri = false;
            }
            else
            {
              DomDataSource domDataSource = null;
              org.w3c.dom.Document domTree = null;
              if (data instanceof DOMSource)
              {
                DOMSource domSource = (DOMSource)data;
                org.w3c.dom.Node domNode = domSource.getNode();
                // A DOMSource whose node is missing or is not a document node is not read as DOM,
                // so such data falls through to the input source attempt further down.
                if ((domNode != null) && (domNode.getNodeType() == org.w3c.dom.Node.DOCUMENT_NODE))
                {
                  domTree = (org.w3c.dom.Document)domNode;
                  if (uriString == null)
                  {
                    uriString = domSource.getSystemId();
                  }
                }
              }
              else if (data instanceof org.w3c.dom.Document)
              {
                domTree = (org.w3c.dom.Document)data;
              }

              if (domTree != null)
              {
                DataSourceIdManager dataSourceIdManager = null;
                // Without a runtime context, a fresh id manager is created so the DOM data source
                // can still get an id.
                if (runtime != null)
                {
                    dataSourceIdManager = runtime.getDataSourceIdManager();
                }
                else
                {
                    dataSourceIdManager = new DataSourceIdManager();
                }
                
                domDataSource = DomDataSource.create(domTree, dataSourceIdManager,
                                                     new DomConversionConfig(staticContext,
                                                                             entity, uriString));
                iterator = new DomNodeTokenIterator(domTree, domDataSource);
                hasDocumentNode = true;
                knownType = XQueryType.UNTYPEDDOCUMENT;
                needsUri = false;
                // The DOM tree is walked in place, so its nodes count as existing rather than new.
                isNewNode = false;
              }
              else
              {
                // Look for SAXSource
                if (data instanceof SAXSource)
                {
                  SAXSource ssource = (SAXSource)data;
                  // Both an InputSource and an XMLReader are needed. If either is missing, the
                  // break below leaves the iterator null, which ends in INVALID_DOCUMENT_ENTITY.
                  if ((ssource.getInputSource() != null) && (ssource.getXMLReader() != null))
                  {
                    if (uriString == null)
                    {
                      uriString = ssource.getSystemId();
                    }
                    
                    iterator = storeSAX(ssource, uriString, runtime, staticContext, entity);
                    hasDocumentNode = true;
                    knownType = XQueryType.UNTYPEDDOCUMENT;
                    needsUri = false;
                  }
                  break;
                }
                else if (data instanceof XmlObject)
                {
                    // XMLBeans
                    XmlObject xobj = (XmlObject)data;
                    
                    // These infoset settings come from the static context and are looked up for
                    // this particular entity.
                    boolean reportNamespaces = staticContext.getInfosetNamespaces(entity);
                    boolean reportSignificantWhitespace = staticContext.getInfosetSignificantWhitespace(entity);
                    boolean reportComments = staticContext.getInfosetComments(entity);
                    
                    iterator = XmlBeansUtil.getInstance().createTokenIterator(xobj, reportNamespaces, reportSignificantWhitespace, reportComments);
                    hasDocumentNode = true;
                    isNewNode = false;
                    knownType = XQueryType.UNTYPEDDOCUMENT;
                    needsUri = false;

                    // get the system id from the XmlObject if needed
                    if (uriString == null)
                      uriString = xobj.documentProperties().getSourceName();
                } 
                        
                // This is the last attempt. createInputSource returns null when the data has no
                // form it can read, and it is given the media type's charset when one is known.
                ParserFactory factory =
                      ParserFactory.getParserFactory(runtime, staticContext);
                //
                // Get the input source. If the InputSource
                // was null it means that we did not find an
                // appropriate datatype to continue with.
                //
                InputSource inputSource = factory.createInputSource(entity,
                                                                    (mediaType != null) ? mediaType.getCharset() : null);
                if (inputSource != null)
                {
                  // The system id may still be null here if neither the caller nor the data
                  // supplied one.
                  inputSource.setSystemId(uriString);
                  iterator = factory.createParser(null, inputSource, 
                                                  resources,
                                                  runtime,
                                                  tokenFactory, sourceLoc, entity, generateThinNodeIds);
                  hasDocumentNode = true;
                  knownType = XQueryType.UNTYPEDDOCUMENT;
                  needsUri = false;
                }
              }
            } //  If the source is a stax iterator or a dom tree
          } // check for token iterator
        } // default
    } // switch
    } // try
    catch (ClosedByInterruptException e)
    {
      // ClosedByInterruptException is an IOException, so this catch must come before the
      // IOException catch, or interrupts would be reported as resource errors.
      throw XQuerySystemException.RT_INTERRUPT.create(sourceLoc, e,
                                                      getMessageURI(uriString),
                                                      e.getMessage());
    }
    catch (IOException e)
    {
      throw XQueryDynamicException.GET_RSRC_ERROR.create(sourceLoc, e,
                                                         getMessageURI(uriString),
                                                         e.getMessage());
    }
    catch (XMLStreamException e)
    {
      // XMLStreamException and SAXException both mean malformed input and become PARSE_ERROR,
      // while I/O, BinXML and XQJ failures become GET_RSRC_ERROR.
      throw XQueryDynamicException.PARSE_ERROR.create(sourceLoc, e,
                                                      getMessageURI(uriString),
                                                      e.getMessage());
    }
    catch (SAXException e)
    {
      throw XQueryDynamicException.PARSE_ERROR.create(sourceLoc, e,
                                                      getMessageURI(uriString),
                                                      e.getMessage());
    }
    catch (BinXMLException e)
    {
      throw XQueryDynamicException.GET_RSRC_ERROR.create(sourceLoc, e,
                                                         getMessageURI(uriString),
                                                         e.getMessage());
    }
    catch( XQException e )
    {
      throw XQueryDynamicException.GET_RSRC_ERROR.create(sourceLoc, e,
                                                         getMessageURI(uriString),
                                                         e.getMessage());
    }

    // Reached when no branch recognised the data, such as an empty byte stream or a SAX source
    // without a reader.
    if (iterator == null)
    {
      throw XQuerySystemException.INVALID_DOCUMENT_ENTITY.create(sourceLoc, 
                                                                 getMessageURI(uriString));
    }

    // Examples: data parsed by this method has the known type UNTYPEDDOCUMENT, so with the default
    // DOCUMENT_QUES check no wrapper is added. Token iterator or XQJ item data has a null known
    // type, so any non-null check wraps it. After wrapping, the checked type becomes the known
    // type.
    if ((typeCheck != null) && 
        ((knownType == null) || 
        ((knownType != XQueryType.UNTYPEDDOCUMENT || typeCheck != XQueryType.DOCUMENT_QUES) &&
         (!knownType.isSubtypeOf(typeCheck)))))
    {
      // either knownType is unknown, or it is neither an untyped document checked
      // against an optional document nor a subtype of the requested type
      SeqTypeMatching typeMatching = new SeqTypeMatching(runtime, staticContext, typeCheck, iterator, true);
      typeMatching.setSourceLocation(sourceLoc);
      iterator = typeMatching;
      knownType = typeCheck;
    }
    
    // Only the XDM, token iterator and XQJ item paths can still have needsUri set here, and only
    // when a URI was passed in.
    if (needsUri)
    {
      DocURIMatching uriMatching = new DocURIMatching(runtime, staticContext,
                                                      tokenFactory.createURI(uriString),
                                                      iterator);
      uriMatching.setSourceLocation(sourceLoc);
      iterator = uriMatching;
    }

    // Thin ids are added only on the paths that produced no document node, and they need a URI, so
    // a null URI here raises IllegalStateException.
    if (generateThinNodeIds && !hasDocumentNode)
    {
      if (uriString == null)
      {
        throw new IllegalStateException();
      }
      // The URI is passed to GenerateThinDocNodeIds as a constant string second argument next to
      // the document iterator.
      ConstantIterator uriIter = new ConstantIterator(runtime, staticContext,
                                                      tokenFactory.createString(uriString));
      uriIter.setSourceLocation(sourceLoc);
      GenerateThinDocNodeIds genThinIter = new GenerateThinDocNodeIds(runtime, staticContext,
                                                                      new TokenIterator[]{iterator, uriIter});
      genThinIter.setTokenFactory(tokenFactory);
      genThinIter.setSourceLocation(sourceLoc);
      iterator = genThinIter;
    }

    // Wrapping never changes isNewNode, but a type check replaces knownType with the checked type.
    return new ConvertedDocumentEntity(iterator, isNewNode, knownType);
  }
  
  /**
   * BinXMLStore.store copies the tokens into a store backed by the caller's page manager, and the
   * returned iterator reads them back from that store.
   */
  private static TokenIterator storeBinary(TokenIterator iterator, PageManager manager, Context staticContext, Context runtime) 
    throws XQueryException
  {
    // register the store so that it is closed together with the query
    PageManagerBinaryStore store = new PageManagerBinaryStore(manager);
    runtime.getResourceCloser().registerResource(store);
    return BinXMLStore.store(iterator, store, staticContext, runtime);
  }

  /**
   * Resolve the given URI against the static base URI.
   *
   * @param uriString the URI to be resolved, passed as a String
   * @param staticContext the static context
   * @param sourceLoc the source location in the query where the resolution
   *                  is to be done
   *
   * @return the resolved URI, serialized
   * @throws XQueryException on error
   */
  public static String resolveURI(String uriString,
                                  Context staticContext,
                                  XQuerySourceLocation sourceLoc)
    throws XQueryException
  {
    // The argument is parsed as a URI and then resolved against the static base URI, and the
    // result is serialized back to a string.
    AnyURI anyURI;
    try
    {
      AnyURI baseuri = new AnyURI(uriString);
      anyURI = baseuri.resolveAgainstBaseURI(staticContext);
    }
    catch (XQueryException e1)
    {
        // A malformed argument is turned from the static BAD_URI into the dynamic FN_DOC_BAD_ARG;
        // this is the one error that fn:doc-available rethrows instead of answering false. Every
        // other error passes through unchanged.
        if  (e1.equals(XQueryStaticException.BAD_URI))
            throw XQueryDynamicException.FN_DOC_BAD_ARG.create(sourceLoc, e1, uriString);     
        else
            throw e1;
    }
    return anyURI.serialize();
  }

  /**
   * Builds the document in memory by running the SAX reader to completion into an
   * AdvMutableSource, then returns an iterator over that copy. The whitespace, comment and
   * namespace settings come from the static context for this entity.
   */
  public static TokenIterator storeSAX(SAXSource ssource, String uriString,
                                       Context runtime, Context staticContext, OXQEntity entity)
    throws XQueryException, SAXException, IOException
  {
    XMLReader xmlReader = ssource.getXMLReader();
    InputSource isource = ssource.getInputSource();

    boolean retainSignificantWS = staticContext.getInfosetSignificantWhitespace(entity);
    boolean retainInsignificantWS = staticContext.getInfosetInsignificantWhitespace(entity);
    boolean retainComments = staticContext.getInfosetComments(entity);
    boolean retainNS = staticContext.getInfosetNamespaces(entity);

    // Keeping insignificant whitespace while dropping significant whitespace is rejected. For
    // example, a significant setting of false with an insignificant setting of true raises
    // BAD_WHITESPACE_CONFIGURATION before anything is parsed.
    if (!retainSignificantWS && retainInsignificantWS)
    {
      throw XQuerySystemException.BAD_WHITESPACE_CONFIGURATION.create();
    }
    
    DataSourceIdManager dataSourceIdManager = null;
    // Without a runtime context, a fresh id manager gives the work space its data source id.
    if (runtime != null)
    {
        dataSourceIdManager = runtime.getDataSourceIdManager();
    }
    else
    {
        dataSourceIdManager = new DataSourceIdManager();
    }
    
    AdvMutableSource workSpace = new AdvMutableSource(dataSourceIdManager,
                                                      dataSourceIdManager.create());
    AdvSource.AdvTokenHandler handler = workSpace.getHandler();

    // The reader is validated before the adaptor is installed as both its content handler and its
    // lexical handler.
    SAXAdaptor.validateXMLReader(xmlReader);
    SAXAdaptor saxAdaptor = new SAXAdaptor(handler, uriString,
                                           retainSignificantWS,
                                           retainInsignificantWS,
                                           retainComments,
                                           retainNS);

    xmlReader.setContentHandler(saxAdaptor);
    // The standard SAX lexical-handler property is what delivers comments and other lexical events
    // to the adaptor.
    xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", saxAdaptor);
    // Parsing runs synchronously to the end, so the whole document is stored before the iterator
    // is returned.
    xmlReader.parse(isource);

    return workSpace.getIterator();
  }
    
  private static String getMessageURI(String uriString)
  {
      // Error messages get an empty string in place of a null URI.
      return Pair.coalesce(uriString, "");      
  }

  /**
   * fn:doc variant that also checks the result against an optional untyped document.
   */
  public static class DocUntyped extends Doc
  {
    public DocUntyped(Context runtime, 
                      Context staticContext, 
                      TokenIterator[] subIters)
    {
      super(runtime, 
            staticContext, 
            subIters);
      m_typeCheck = XQueryType.UNTYPEDDOCUMENT_QUES;
    }
  }
  
  /**
   * fn:doc variant that wraps documents in thin node id generation when their conversion built no
   * document node.
   */
  public static class DocThinNodes extends Doc
  {
    public DocThinNodes(Context runtime, 
                        Context staticContext, 
                        TokenIterator[] subIters)
    {
      super(runtime, staticContext, subIters);
      m_generateThinNodeIds = true;
    }
  }

  /**
   * Combines the untyped check from its superclass with thin node id generation.
   */
  public static class DocThinNodesUntyped extends DocUntyped
  {
    public DocThinNodesUntyped(Context runtime, 
                               Context staticContext, 
                               TokenIterator[] subIters)
    {
      super(runtime, staticContext, subIters);
      m_generateThinNodeIds = true;
    }
  }
}
