/*
 * An ANTLR TokenSource that lexes an XQueryX document, an XML form of a query, into tokens for the
 * XQuery parser. The input token stream is first deflated and validated against the XQueryX and
 * update-facility schemas, which are loaded once per class. Begin elements and XQueryX attributes
 * then become tokens whose types come from XQUERYX_TOKENS, end elements become XQX_X_EE, and
 * simple atomic values become text tokens. When the input reader is a StAX cursor adaptor, line
 * and column come from its current location. Checked errors are wrapped in a runtime exception,
 * because nextToken cannot throw them.
 */
package oracle.xml.xquery.compiler.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;
import oracle.xml.xquery.compiler.ImportDeclaration;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryRuntimeSystemException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.parsers.StAXCursorAdaptor;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.schema.ValidatingIterator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.antlr.runtime.Token;
import org.antlr.runtime.TokenSource;

public final class XQueryXLexer
  implements TokenSource
{
  /**
   * Marks tokens produced by this lexer; it adds nothing beyond the type-and-text constructor.
   */
  public static class XQueryXToken
    extends XQueryToken
  {
    private static final long serialVersionUID = 1L;


    public XQueryXToken(final int type, final String text)
    {
      super(type, text);
    }
  }

  /**
   * The element the validator is told to expect as the document root.
   */
  private static final QNameToken XQX_MODULE = Namespace.XQX.createQName("module");
  /**
   * Built once at class load; if the schemas cannot be loaded, an IllegalStateException is raised
   * from loadXQueryXSchema during initialization.
   */
  private static final Context XQUERYX_SCHEMA_CONTEXT = loadXQueryXSchema();

  public static final XQueryXTokens XQUERYX_TOKENS = new XQueryXTokens();

  private static final int ST_INIT = 0;
  private static final int ST_NEXT = 1;
  private static final int ST_DONE = 2;

  private final AnyURI m_sourceURI;
  private final TokenIterator m_inputReader;
  private final StAXCursorAdaptor m_inputLocationProvider;

  private int m_state;
  /**
   * Decides whether simple values become text tokens. It is cleared while inside an attribute
   * outside the XQueryX namespace, so that attribute's value is dropped, and set again at its end
   * or at the next begin element.
   */
  private boolean m_emitText; 
  /**
   * True while the most recent begin element is the version element, so its text is checked as a
   * version string.
   */
  private boolean m_inVersion;

  /**
   * Constructor.
   * @param inputReader an input reader
   */
  public XQueryXLexer(final TokenIterator inputReader, final AnyURI sourceURI)
  {
    // Each lexer gets its own child context of the shared schema context. Input flows through
    // DeflateRec and then ValidatingIterator, so this lexer reads only validated tokens.
    Context parentContext = XQUERYX_SCHEMA_CONTEXT;
    Context schemaContext = new Context(parentContext, true);

    DeflateRec deflateRec = new DeflateRec(schemaContext, parentContext, new TokenIterator[] {
      inputReader });

    ValidatingIterator validatingIterator =
      new ValidatingIterator(schemaContext, parentContext, new TokenIterator[] { deflateRec }, XQX_MODULE);
    validatingIterator.setTokenFactory(schemaContext.getTokenFactory());
    
    m_inputReader = validatingIterator;
    // Source locations are available only from a StAX cursor adaptor; other readers produce tokens
    // without line and column.
    m_inputLocationProvider = (inputReader instanceof StAXCursorAdaptor) ? (StAXCursorAdaptor)inputReader : null;
    m_sourceURI = sourceURI;

    m_state = ST_INIT;
  }

  @Override
  public Token nextToken()
  {
    try {
      Token token = nextTokenImpl();
      if (XQRL.DEBUG_COMPILER_XQUERYX) {
        XQueryLexerLogger.token(token);
      }
      return token;
    }
    catch (XQueryException e) {
      throw createUndeclaredThrowableException(XQueryStaticException.INVAL_EXPR.create(e, e.toString()));
    }
  }

  public Token nextTokenImpl()
    throws XQueryException
  {
    switch (m_state) {
    // The validating reader is opened lazily on the first call, then control falls through to read
    // the first token.
    case ST_INIT: {
      m_inputReader.open();

      m_state = ST_NEXT;

      // fall through to next state
    }
    case ST_NEXT: {
      oracle.xml.xquery.tokens.Token inputToken;
      while (null != (inputToken = nextInputToken())) {
        short kind = inputToken.getKind();

        switch (kind) {
        // Ending an attribute yields no token, but it re-enables text that a skipped attribute
        // turned off.
        case oracle.xml.xquery.tokens.Token.Kind.END_ATTRIBUTE: {
          m_emitText = true;

          continue;
        }

        case oracle.xml.xquery.tokens.Token.Kind.END_ELEMENT: {
          // end element
          return createAntlrToken(XQueryTokenTypes.XQX_X_EE, "</>");
        }

        case oracle.xml.xquery.tokens.Token.Kind.BEGIN_ATTRIBUTE: {
          BeginAttributeToken beginAttribute = (BeginAttributeToken)inputToken;
          QNameToken qName = beginAttribute.getQName().asQNameToken();

          XQueryXTokenKind type = XQueryXTokenKind.ATTRIBUTE;
          // Only attributes in the XQueryX namespace become tokens. For example, prefix p and name
          // a give the text "@p:a", and the loop continues past any other attribute.
          if (type.hasNamespace(qName)) {
            int antlrTokenType = XQUERYX_TOKENS.getAntlrTokenType(type, qName);

            return createAntlrToken(antlrTokenType, serializeName(qName, "@", ""));
          }

          // skip
          m_emitText = false;

          continue;
        }

        case oracle.xml.xquery.tokens.Token.Kind.BEGIN_ELEMENT: {
          BeginElementToken beginElement = (BeginElementToken)inputToken;
          QNameToken qName = beginElement.getQName().asQNameToken();

          XQueryXTokenKind type = XQueryXTokenKind.ELEMENT;
          // Every element name must have a token type in the vocabulary, or getAntlrTokenType
          // throws.
          int antlrTokenType = XQUERYX_TOKENS.getAntlrTokenType(type, qName);

          m_emitText = true;
          // 543 is the token type of the version element
          m_inVersion = (XQueryTokenTypes.XQX_E_version == antlrTokenType);

          return createAntlrToken(antlrTokenType, serializeName(qName, "<", ">"));
        }

        default: {
          // Only simple values while text is enabled produce tokens; every other input kind, and
          // values of skipped attributes, are passed over.
          if (m_emitText && oracle.xml.xquery.tokens.Token.Kind.isSimple(kind)) {
            String value = ((AtomicToken)inputToken).serialize();

            // An unsupported version string becomes a static error thrown as a runtime exception.
            if (m_inVersion) {
             if (!XQueryLexerBase.isValidVersion(value)) {
             throw createUndeclaredThrowableException(XQueryStaticException.VERSION_UNSUP.create(value));
             }
            }

            XQueryXToken token = createAntlrToken(596, value);

            // verify the following token is not of simple type
            oracle.xml.xquery.tokens.Token nextToken = m_inputReader.peekNext();
            if (null != nextToken) {
              if (oracle.xml.xquery.tokens.Token.Kind.isSimple(nextToken)) {
                throw new IllegalStateException("Unexpected token " + nextToken);
              }
            }

            return token;
          }

          continue;
        }
        }
      }

      // Once input is exhausted the state stays DONE, and every later call returns a new EOF
      // token.
      m_state = ST_DONE;
      break;
    }

    case ST_DONE: {
      break;
    }

    default: {
      throw new IllegalStateException(String.valueOf(m_state));
    }
    }

    return createAntlrToken(Token.EOF, "<EOF>");
  }

  private oracle.xml.xquery.tokens.Token nextInputToken()
    throws XQueryException
  {
    return m_inputReader.next();
  }
 
  public String getSourceName()
  {
    return (m_sourceURI != null) ? m_sourceURI.toString() : null;
  }

  /**
   * Stamps each token with the reader's current location when one is available; otherwise line and
   * column keep their defaults.
   */
  private XQueryXToken createAntlrToken(final int type, final String text)
  {
    XQueryXToken token = new XQueryXToken(type, text);

    XQuerySourceLocation sourceLocation = getSourceLocation();
    if (null != sourceLocation) {
      token.setLine(sourceLocation.line());
      token.setCharPositionInLine(sourceLocation.column());
    }

    return token;
  }

  private XQuerySourceLocation getSourceLocation()
  {
    return (m_inputLocationProvider != null)  ? m_inputLocationProvider.getLocation() : null;
  }

  /**
   * Builds prefix, namespace prefix, colon, local name and suffix. For example, "<", "p", "a" and
   * ">" give "<p:a>", and a null namespace prefix gives "<:a>". The builder is sized exactly to
   * that length.
   */
  private String serializeName(QNameToken qName, String prefix, String suffix)
  {
    String namespacePrefix = qName.getPrefix();
    if (null == namespacePrefix) {
      namespacePrefix = "";
    }

    String name = qName.getName();

    StringBuilder sb = 
      new StringBuilder(
        prefix.length() + namespacePrefix.length() + 1 + name.length() + suffix.length());
    sb.append(prefix).append(namespacePrefix).append(':').append(name).append(suffix);

    return sb.toString();
  }

  /**
   * Keeps a location that is already set and fills in the current one only when it is missing.
   */
  private XQueryRuntimeSystemException createUndeclaredThrowableException(XQueryException e)
  {
    if (null == e.getSourceLocation()) {
      e.setSourceLocation(getSourceLocation());
    }

    return new XQueryRuntimeSystemException(e);
  }

  /**
   * Resolves schema requests for the XQueryX and update-facility namespaces to bundled XSD
   * resources, and returns null for any other request. It then imports both namespaces into the
   * new context.
   */
  private static Context loadXQueryXSchema()
  {
    Context context = new Context();

    context.setEntityResolver(new OXQEntityResolver() {
      public OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator loc, OXQEntityResolverRequestOptions options)
        throws XQException, IOException
      {
        if (kind == OXQEntityKind.SCHEMA) {
          String namespace = loc.getNamespace();

          String resourceName;
          if (Namespace.XQX.uri().equals(namespace)) {
            resourceName = "/oracle/xml/xquery/context/XQueryX.xsd";
          }
          else if (Namespace.XQUF.uri().equals(namespace)) {
            resourceName = "/oracle/xml/xquery/context/XQUF-XQueryX.xsd";
          }
          else {
            resourceName = null;
          }

          if (null != resourceName) {
            InputStream stream = getClass().getResourceAsStream(resourceName);
            if (null != stream) {
              OXQEntity entity = new OXQEntity(stream);
              // Enlisting the stream lets it be closed together with the entity.
              entity.enlistCloseable(stream);

              return entity;
            }
          }
        }

        return null;
      }
    });

    try {
      context.getSchemaManager().addSchema(
        Arrays.asList( new ImportDeclaration[] {
          new ImportDeclaration(Namespace.XQX.uri(), null, null),
          new ImportDeclaration(Namespace.XQUF.uri(), null, null)}
        ));
    }
    catch (XQueryException e) {
      throw new IllegalStateException("Cannot load XQueryX schema: " + e, e);
    }

    return context;
  }
}
