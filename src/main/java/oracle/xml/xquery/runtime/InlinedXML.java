/*
 * Parses the string value of the single input as XML and streams the resulting tokens. init reads
 * that string, wraps it in a synthetic root element when it lacks an XML declaration, and opens a
 * document parser over it. init must run before fetchNext, because it creates m_parser. fetchNext
 * returns the parser tokens either directly or through fetchNextNested, which hides the document
 * and synthetic root tokens. Every returned token passes through check, which tracks nesting and
 * reports BAD_DOC_NODE_CONTENT when a non-node token appears at the top level.
 */
package oracle.xml.xquery.runtime;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.sequences.Doc;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class InlinedXML extends FirstOrderIterator {
	

  //~ Instance fields ------------------------------------------------------------------------------

  private TokenIterator m_parser;
  /**
   * The next three fields hold per-evaluation state: m_count is the depth in the raw parser
   * stream, while m_level is the depth among returned tokens.
   */
  private boolean       m_synthRoot = false;
  private int           m_count     = 0;
  private int           m_level;

  //~ Constructors ---------------------------------------------------------------------------------

  public InlinedXML( Context               context,
                     Context               staticContext,
                     TokenIterator[]       subIters ) {
	super(context, staticContext, subIters);
  }

  //~ Methods --------------------------------------------------------------------------------------

  protected void init() throws XQueryException {

    if ( XQRL.DEBUG_RUNTIME)
      assertArity( 1 , 1 );

    // The counters are reset so that a re-initialised iterator starts at depth zero.
    m_count     = 0;
    m_level     = 0;
    m_synthRoot = false;
    Token token = m_subIters[ 0 ].next();

    if ( token != null && token.getKind() == Token.Kind.STRING ) {
      String xml = ((StringToken)token).getStringValue();

      // fragments without an XML declaration are wrapped in a synthetic root
      if ( !xml.startsWith( "<?xml" ) ) {
        xml         = "<root>" + xml + "</root>";
        m_synthRoot = true;
      }

      OXQEntity source = new OXQEntity( xml );
      m_parser    = Doc.createDocumentIterator(source, null, m_context, m_staticContext, m_tokenFactory,
                                               m_sourceLoc, false ).getIterator();
      m_parser.open();
    } else {
      // An empty input, or an input whose first token is not a string, stops evaluation here.
      throw new java.lang.IllegalStateException();
    }
  }

  private void check(Token token) throws XQueryException {
    // A level of 0 means the next token is at top level, where only node tokens are allowed.
    if (m_level==0 && !Token.Kind.isNode(token)) 
      reportUserError(XQueryDynamicException.BAD_DOC_NODE_CONTENT);
    if (Token.Kind.isNested(token)) {
      m_level++;
    } else if (Token.Kind.isEnd(token)) {
      m_level--;
    }    
  }

  
  protected Token fetchNext() throws XQueryException {
    Token token;
    
    if(m_synthRoot) {
      token = fetchNextNested();
    } else {
      token = m_parser.next();
    }
    if (token == null)
      return token;
    check(token);
    return token;
  }

  // skips the tokens of the document node and the synthetic root element
  private Token fetchNextNested() throws XQueryException {
    Token token;

    for ( ; ; ) {
      token = m_parser.next();

      if ( token == null ) {
        return null;
      }

      // Visibility is decided before m_count changes. The document and root openings raise m_count
      // to 2, so a node token at count 2 is shown as a child of the root. An end token reaching
      // the else-if branch is shown only while the count exceeds 2, which hides the closing tokens
      // of the root and the document.
      boolean show = m_count > 2;

      if ( Token.Kind.isNode( token ) ) {
        if ( m_count == 2 ) {
          show = true;
        }

        if ( Token.Kind.isNested( token ) ) {
          m_count++;
        }
      } else if ( Token.Kind.isEnd( token ) ) {
        m_count--;
      }

      if ( show ) {
        return token;
      }
    }
  }
}
