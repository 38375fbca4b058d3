package oracle.xml.xquery.compiler.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.resolvers.XQueryEntityResolverTools;
import oracle.xml.xquery.runtime.sequences.Doc;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLValidatorFactory;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.util.IOTools;
import oracle.xml.xquery.util.MediaType;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.XQueryPragmaListener;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.util.SniffedXQueryInputStream;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.IntStream;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.Tree;

/**
 * Common base of the XQuery and XQueryX parsers: factory, AST adaptor, error reporting and
 * location helpers. Errors are collected in the shared RecoveryState.
 */
public abstract class XQueryParserBase extends Parser {

  /**
   * Inner class for parser return value.
   * 
   */
  public final class Result {
    XQueryAST m_ast;

    protected Result(XQueryAST ast) {
      m_ast = ast;
    }

    public XQueryAST getAST() {
      return m_ast;
    }

    public int getErrorCount() {
      // Reads the shared recovery state at call time, so the count reflects errors reported after
      // this Result was built.
      return sharedState.getRecoveryState().getErrorCount();
    }

    public Context getContext() {
      return sharedState.getContext();
    }

    public XQueryPragmaListener getPragmaListener() {
      return sharedState.getPragmaListener();
    }
  }

  /**
   * Factory method to create a new parser instance
   * @param entity The input entity
   * @param ctx The current context
   * @param baseuri The base URI to set on the context, if not null
   * @return The new parser instance
   * @throws IOException
   * @throws XQueryException
   * @deprecated use create(OXQEntity entity, Context ctx) instead
   */
  @Deprecated
  public static XQueryParserBase create(
      OXQEntity entity, Context ctx, String baseuri) throws IOException, XQueryException {
    if(baseuri != null) {
      // The base URI is set on the context before parsing, so the new parser and later error
      // locations see it.
      ctx.setBaseURIEntity(new AnyURI(baseuri));
    }
    return create(entity, ctx);
  }

  /**
   * Factory method to create a new parser instance
   * @param entity The input entity
   * @param ctx The current context
   * @return The new parser instance
   * @throws IOException
   * @throws XQueryException
   */
  public static XQueryParserBase create(OXQEntity entity, Context ctx)
      throws IOException, XQueryException {
    XQueryParserBase parser = null;
    try {
      // 2 selects XQueryX input
      if(ctx.getQueryLanguageTypeAndVersion() == 2)
        parser = new XQueryXParser(createXQueryXTokenIterator(entity, ctx), ctx);
      else
        parser = new XQueryParser(createXQueryReader(entity), ctx);

      parser.setPragmaListener(createPragmaListener(ctx));
    }
    catch(XQueryException xe) {
      // A location set by the thrower is kept; otherwise only the base URI is attached, without
      // line or column.
      if(xe.getSourceLocation() == null) {
        AnyURI baseuri = ctx.getBaseURIEntity();
        if(baseuri != null) {
          xe.setSourceLocation(new XQuerySourceLocation(baseuri));
        }
      }
      throw xe;
    }
    return parser;
  }

  private static XQueryPragmaListener createPragmaListener(Context ctx) {
    XQueryPragmaListener listener = null;
    XQueryPragmaListener.Factory factory = ctx.getPragmaListenerFactory();
    if(factory != null) {
      listener = factory.createPragmaListener(ctx);
    }
    // Never returns null: without a factory, or when the factory returns null, the default
    // listener is used.
    if(listener == null) {
      listener = DefaultPragmaListener.INSTANCE;
    }
    return listener;
  }

  /** used to identify the namespace declaration "xmlns" */
  protected static final String XMLNS_PREFIX = "xmlns";
  protected static final String XMLNS_PREFIX_COLON = XMLNS_PREFIX + ':';
  protected Context m_ctx;
  XQueryRecognizerSharedState sharedState;
  protected SimpleXMLValidator m_simpleXMLValidator;

  /**
   * Adaptor class to create XQueryASTs in the parser tree.
   */
  public class XQueryASTAdaptor extends CommonTreeAdaptor {

    @Override
    public Object create(Token payload) {
      CommonTokenStream tokens = ((CommonTokenStream)input);
      @SuppressWarnings({"unchecked"})
      List<XQueryToken> tokenList = (List<XQueryToken>) tokens.getTokens();
      // EOF is swapped for XQueryToken.EOF_XTOKEN because the cast below needs an XQueryToken.
      if(payload != null && payload.getType() == Token.EOF)
        return new XQueryAST(XQueryToken.EOF_XTOKEN, tokenList);
      else
        return new XQueryAST((XQueryToken)payload, tokenList);
    }

    @Override
    public Object dupNode(Object treeNode) {
      if(treeNode == null) {
        return null;
      }
      return ((Tree)treeNode).dupNode();
    }

    /*
     * Create an error node spanning the tokens from start to stop
     */
    @Override
    public Object errorNode(
        TokenStream input, Token start, Token stop, RecognitionException e) {
      // Uses the token type 380 as the ERROR node type.
      XQueryAST t = (XQueryAST) create(380, start, "ERROR");
      // only set token boundaries that are known (index -1 means unknown)
      int tokenIndex = start.getTokenIndex();
      // If start has no index (-1), the stop token's index is used; stop alone supplies the end.
      if(tokenIndex == -1 && stop != null)
        tokenIndex = stop.getTokenIndex();
      int stopTokenIndex = tokenIndex;
      if(stop != null && stop.getTokenIndex() != -1)
        stopTokenIndex = stop.getTokenIndex();
      if(tokenIndex != -1)
        t.setTokenStartIndex(tokenIndex);
      if(stopTokenIndex != -1)
        t.setTokenStopIndex(stopTokenIndex);
      return t;
    }

    public Token createToken(int tokenType, String text) {
      return new XQueryToken(tokenType, text);
    }

    public Token createToken(Token fromToken) {
      return new XQueryToken(fromToken);
    }
  }

  /**
   * Create a new parser instance. 
   * @param lex
   * @param sharedState
   */
  public XQueryParserBase(XQueryLexer lex, XQueryRecognizerSharedState sharedState) {
    super(new CommonTokenStream(lex));
    this.sharedState = sharedState;
    this.m_ctx = sharedState.getContext();
  }

  /**
   * Create a new parser instance. 
   * @param lex
   * @param sharedState
   */
  public XQueryParserBase(XQueryXLexer lex, XQueryRecognizerSharedState sharedState) {
    super(new CommonTokenStream(lex));
    this.sharedState = sharedState;
    this.m_ctx = sharedState.getContext();
  }

  public XQueryParserBase(TokenStream input) {
    super(input);
    // The superclass constructor runs first, then this throws; instances can only come from the
    // constructors that take a shared state.
    throw new IllegalStateException("Do not use this constructor");
  }

  protected XQueryParserBase(TokenStream input, RecognizerSharedState state) {
    super(input, state);
    throw new IllegalStateException();
  }

  public abstract Result parseQuery() throws XQueryException;

  public abstract Result parseXQSE() throws XQueryException;

  public abstract Result parseProlog() throws XQueryException;

  protected void handleUnexpectedException(Exception e) {
    if(XQRL.DEBUG_RUNTIME) {
      throw new IllegalStateException(e);
    }
    XQueryException xqe =
        XQueryStaticException.INVAL_EXPR.create(e, new Object[] {e.getMessage()});
    sharedState.getRecoveryState().reportError(xqe);
  }
  
  
  /**
   * Reports a recognition error once per error recovery, skipping tokens whose
   * error has already been reported.
   */
  public void reportError(RecognitionException e) {
    // While recovering from an error, later errors are dropped until recovery ends, so one fault
    // gives one report.
    if(state.errorRecovery) {
      return;
    }
    // The counters are raised before the per-token check, so a token already reported still counts
    // as a syntax error.
    state.syntaxErrors++;
    state.errorRecovery = true;

    if((e.token != null) && (e.token.getType() != Token.EOF)) {
      XQueryToken tok = (XQueryToken) e.token;
      if(tok.errorReported()) {
        // report only once
        return;
      }
    }
    sharedState.getRecoveryState().reportError(e);
  }

  
  /**
   * Creates the "missing token" as an XQueryToken and places it at the index of
   * the next token in the stream.
   */
  @Override
  protected Object getMissingSymbol(
      IntStream istream,
      RecognitionException e,
      int expectedTokenType,
      BitSet follow) {

    // The stock missing token is wrapped as an XQueryToken, since the tree adaptor and error code
    // cast tokens to that class.
    CommonToken f = (CommonToken) super.getMissingSymbol(istream, e, expectedTokenType, follow);
    XQueryToken t = new XQueryToken(f); 

    // define next as the token which follows the one where the error occurred
    Token next = ((CommonTokenStream) istream).LT(1);
    // if next is eof, use the index of the last token in the stream
    if(next.getType() == XQueryToken.EOF) {
      // At EOF the missing token takes the index of the last token in the stream.
      t.setTokenIndex(((CommonTokenStream) istream).getTokens().size() - 1);
    }
    else
      t.setTokenIndex(next.getTokenIndex());
    
    return t;
  }
  
  /**
   * Return the current pragma listener for this parser
   * @return
   */
  public XQueryPragmaListener getPragmaListener() {
    return sharedState.getPragmaListener();
  }

  /**
   * Set the token listener for this parser
   * @param l
   */
  public void setTokenListener(XQueryTokenListener l) {
    sharedState.setTokenListener(l);
  } 

  /**
   * Set the pragma listener for this parser
   * @param l
   */
  public void setPragmaListener(XQueryPragmaListener l) {
    sharedState.setPragmaListener(l);
  } 

  /**
   * Set the exception listener for this parser
   * @param elisten
   */
  public void setExceptionListener(XQueryExceptionListener elisten) {
    sharedState.getRecoveryState().setListener(elisten);
  }

  protected static XQuerySourceLocation createLocation(Token tok) {
    XQuerySourceLocation loc = new XQuerySourceLocation();
    if(tok == null) {
      return loc;
    }
    int start_line = tok.getLine();
    // ANTLR columns start at 0; the location uses 1-based columns.
    int start_col = tok.getCharPositionInLine() + 1;
    String fullContent = tok.getText();
    Pair<Integer, Integer> endPos = computeEndLocation(start_line, start_col, fullContent);
    loc.setLineColumn(start_line, start_col, endPos.first(), endPos.second());
    loc.setURI(tok.getInputStream().getSourceName());
    return loc;
  }

  /* get the result from the parser */
  protected Result makeResult(XQueryAST t) throws XQueryException {
    RecoveryState recoveryState = sharedState.getRecoveryState();
    // If errors were reported but the listener did not contain them, the first one collected is
    // thrown instead of returning a result.
    if((recoveryState.getErrorCount() > 0) && !recoveryState.exceptionsContained()) {
      XQueryException ex = (XQueryException) recoveryState.getExceptions().get(0);
      throw ex;
    }
    return new Result(t);
  }

  protected XQueryAST getTree(ParserRuleReturnScope rstack) {
    if(rstack == null) {
      return null;
    }
    XQueryAST t = (XQueryAST) rstack.getTree();
    // Fills in the start and stop indexes the tree left unset before the tree is handed out.
    t.setUnknownTokenBoundaries();
    return t;
  }

  protected SimpleXMLValidator getSimpleXMLValidator() {
    // Created on first use and cached for the life of the parser.
    if(m_simpleXMLValidator == null) {
      m_simpleXMLValidator = XMLValidatorFactory.createSimpleValidator(m_ctx.getSchemaManager());
    }
    return m_simpleXMLValidator;
  }

  /** strips the "<!--" and "-->" delimiters of a direct comment */
  public static String getDirCommentValue(String value) {
    final int open = 4;
    final int close = 3;
    // Expects the full "<!--...-->" text, for example "<!--ab-->" gives "ab"; shorter input throws
    // StringIndexOutOfBoundsException.
    return value.substring(open, (value.length() - close));
  }

  /** splits a direct processing instruction into target and content */
  public static String[] getDirPIParts(String value) {
    final int open = 2;
    final int close = 2;
    String piVal = value.substring(open, value.length() - close);
    // Splits on the first whitespace run only, so the content keeps its inner whitespace; "<?t a
    // b?>" gives ["t", "a b"], and a PI with no content gives a single element.
    return piVal.split("[ \t\n\f\r]+", 2);
  }

  /** strips the "<![CDATA[" and "]]>" delimiters of a CDATA section */
  public static String getCDataValue(String cdataVal) {
    final int open = 9;// length of "<![CDATA["
    final int close = 3;
    return cdataVal.substring(open, (cdataVal.length() - close));
  }

  public static Reader createXQueryReader(OXQEntity input)
      throws IOException,
        XQueryException {
    Object data = input.getData();
    Reader r = XQueryEntityResolverTools.asCharacterStream(data);
    if(r != null)
      return r;
    InputStream in = XQueryEntityResolverTools.asByteStream(data);
    if(in != null) {
      try {
        MediaType mtEntity = MediaType.Custom.getMediaType(input);
        String encName = (mtEntity != null) ? mtEntity.getCharset() : null;
        // A charset given by the entity's media type wins; only without one is the encoding
        // sniffed, falling back to UTF-8.
        if(encName == null) {
          // sniff encoding
          SniffedXQueryInputStream istream =
              new SniffedXQueryInputStream(in, IOTools.UTF_8.name());
          encName = istream.getEncoding();
          in = istream;
        }

        return IOTools.createInputStreamReader(in, encName);
      }
      catch(UnsupportedEncodingException e) {
        // Java does not support this encoding
        throw XQueryStaticException.BAD_ENCODING.create(e.getMessage());
      }
    }
    // neither byte stream nor reader
    throw XQuerySystemException.INVALID_SPI_DATA.create(
        (data != null ? data.getClass().getName() : null));
  }

  private static TokenIterator createXQueryXTokenIterator(OXQEntity input, Context ctx)
      throws IOException,
        XQueryException {
    final AnyURI baseuri = ctx.getBaseURIEntity();
    final String uristr = (baseuri != null ? baseuri.toString() : null);
    Doc.ConvertedDocumentEntity xquerydoc =
        Doc.createDocumentIterator(
            input,
            uristr,
            new Context(ctx, true),
            ctx,
            BasicTokenFactory.INSTANCE,
            null,
            false);

    return xquerydoc.getIterator();
  }
  
  static XQueryException lineColException(RecognitionException e, AnyURI baseuri) {
    XQuerySourceLocation loc = new XQuerySourceLocation();
    IntStream istream = e.input;
    int col = e.charPositionInLine + 1;
    int line = e.line;
    // Zero line or column marks an unknown position and is replaced by 1:1; a character stream's
    // own position still overrides below.
    if (line==0||col==0) {line=1; col=1;}
    
    if (istream instanceof CharStream) {
      CharStream cs = (CharStream) istream;
      line = cs.getLine();
      col = cs.getCharPositionInLine()+1;
    } else if (istream instanceof CommonTokenStream && 
            e.token != null && e.token.getType() == XQueryToken.EOF) {
      // at end of input, report the position of the last token
      CommonTokenStream cts = (CommonTokenStream) istream;
      @SuppressWarnings({"unchecked"})
      List<? extends Token> toks = cts.getTokens();
      if (toks != null && toks.size()>0) {
        Token tok = toks.get(toks.size()-1);
        line = tok.getLine();
        col = tok.getCharPositionInLine() + 1;
      }
    }
    loc.setLineColumn(line, col);
    if(baseuri != null) {
      loc.setURI(baseuri.toString());
    }
    return createException(e, loc);
  }

  static XQueryException createException(RecognitionException e, XQuerySourceLocation loc) {
    Token tok = e.token;
    StringBuilder b = new StringBuilder();
    // EOF text is not useful in a message, so the input characters are used instead when a
    // character stream is available.
    if(tok != null && tok.getType() != XQueryToken.EOF) {
      b.append(tok.getText());
    } else if(e.input instanceof CharStream) {
      CharStream cs = (CharStream)e.input;
      // no usable token, so take up to 10 characters of the input up to
      // the next whitespace
      for(int ti=1; ti<=10; ti++) {
        final int token = cs.LA(ti);
        if(token == CharStream.EOF || !Character.isDefined(token)
            || StringTools.isWhitespace(token)) {
          break;
        }
        b.appendCodePoint(token);
      }
    }    
    String ta = b.toString();
    // The end position is computed only when both line and column are known (-1 means unknown).
    if (loc.line()!=-1 && loc.column() != -1) {
      Pair<Integer, Integer> endPos =
          computeEndLocation(loc.line(), loc.column(), b.toString());
      loc.setLineColumn(loc.line(), loc.column(), endPos.first(), endPos.second());
    }
    // With no text to quote, the error without an argument is used.
    if(ta.length() > 0)
      return XQueryStaticException.SYNTAX_ERROR.create(
          loc, e, new Object[] {ta});
    return XQueryStaticException.SYNTAX_ERROR_UNKNOWN.create(
        loc, e, new Object[0]);

  }
  
  /** compute last line and column from input text */
  private static Pair<Integer, Integer> computeEndLocation(int start_line, int start_col, String fullContent) {
    // The end column follows the last line: on one line it is start_col plus its length; across
    // lines it is that line's length. Start 3:5 with "ab\ncde" gives 4:3.
    String[] lines = fullContent.split("\n", -1);
    int last = lines.length-1;
    int end_row = start_line + last;
    String finalline = lines[lines.length-1];
    int end_col;
    if (last == 0)
      end_col = start_col + finalline.length();
    else
      end_col = finalline.length();
    return Pair.of(end_row, end_col);
  }

  XQueryException makeXQueryExceptionFrom(Throwable t) {
    return makeXQueryExceptionFrom(t, m_ctx.getBaseURIEntity());
  }
  
  boolean isLang(LanguageProfile lang) {
    return m_ctx.getLanguageProfile() == lang;
  }

  boolean isXQuery() {
    // The profiles nest: scripting implies update facility, which implies XQuery.
    return isXQUF() || isLang(LanguageProfile.XQUERY);
  }

  boolean isXQUF() {
    return isXQSX() || isLang(LanguageProfile.UPDATE_FACILITY);
  }

  boolean isXQSX() {
      return isLang(LanguageProfile.SCRIPTING_EXTENSION);
    }

  
  static XQueryException makeXQueryExceptionFrom(Throwable t, AnyURI baseuri) {
    if(t instanceof XQueryException)
      return (XQueryException) t;
    else if(t instanceof RecognitionException) {
      return lineColException( (RecognitionException) t, baseuri);
    }
    else if(t instanceof RuntimeException) {
      // Runtime exceptions are rethrown, not wrapped; only checked throwables become INVAL_EXPR.
      throw (RuntimeException) t;
    }
    return XQueryStaticException.INVAL_EXPR.create(t, new Object[] {t.getMessage()});
  }
}
