package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The fn:escapeHTMLURI function.
 *
 */
public final class EscapeHTMLURI extends URIEncoder
  {

    /**
     * Constructor.
     * @param sf static context
     * @param cf context factory
     * @param subs sub iterators
     */
    public EscapeHTMLURI(Context sf, Context cf, TokenIterator[] subs)
    {
      super(sf, cf, subs);
    }


    /**
     * <i>FunctionIterator template.</i>
     */
    protected final void init() throws XQueryException
    {
      super.init();
      if(XQRL.DEBUG_RUNTIME) assertArity(1,1);
    }


    /**
     * <i>FunctionIterator template.</i>
     */
    protected Token execute() throws XQueryException
    {
      Token t=m_subIters[0].next();
      // An empty input yields the empty string, not the empty sequence.
      if(t==null)return BasicTokenFactory.EMPTY_STRING;
      String uri=((StringToken)t).getStringValue();
      // Pre-sized to 1.25 times the input length because escaped chars expand; the builder still
      // grows if more escaping is needed.
      StringBuilder sb=
        new StringBuilder((int)(uri.length()*1.25));
      int c;
      // Walks code points, so a surrogate pair is encoded as one four-byte UTF-8 sequence.
      for(int i=0;i<uri.length();i+=Character.charCount(c))
        {
          c=uri.codePointAt(i);
          // Only chars outside printable ASCII, below space or above tilde, are percent-encoded as
          // UTF-8; every printable ASCII char, including space and percent, is copied unchanged.
          if(c<' ' || c>'~')appendUTF8EncodedChar(c, sb);
          else sb.append((char)c);
        }
      return m_tokenFactory.createString(sb);
    }
  }
