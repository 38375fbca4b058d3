/*
 * Formats a double with a java.text.DecimalFormat pattern and returns the text as a string token.
 * execute pulls one token from each of the first two argument iterators; when debug checks are on,
 * a third argument is rejected as not implemented.
 */
package oracle.xml.xquery.runtime.numeric;

import java.text.DecimalFormat;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class FormatNumber extends FunctionIterator {
  public FormatNumber(Context ctx, Context staticContext, TokenIterator[] subIters) {
    super(ctx, staticContext, subIters);
  }
  
  protected final void init() throws XQueryException {
    super.init();
    if (XQRL.DEBUG_RUNTIME) {
      assertArity(2, 3);
      if (m_subIters.length==3) {
        throw XQuerySystemException.NOT_IMPL.create();
      }
    }
  }
  
  protected final Token execute() throws XQueryException {
    Token numberTok  = m_subIters[0].next();
    Token patternTok = m_subIters[1].next();
    
    if (XQRL.DEBUG_RUNTIME) {
      if (numberTok==null || patternTok==null)
        throw new IllegalArgumentException();
      // token kinds: 3080 is a double value, 3091 a string value
      if (numberTok.getKind()!=Token.Kind.DOUBLE)
        throw new IllegalArgumentException(numberTok.toString());
      if (patternTok.getKind()!=Token.Kind.STRING)
        throw new IllegalArgumentException(patternTok.toString());
    }
    
    // A new DecimalFormat is built on each call from the pattern, using the default locale's
    // symbols, and an invalid pattern makes its constructor throw IllegalArgumentException. For
    // example, pattern #,##0.00 with 1234.5 gives 1,234.50 under a locale with comma grouping.
    DecimalFormat fmt = new DecimalFormat(((StringToken)patternTok).getStringValue());
    String value = fmt.format(((DoubleToken)numberTok).getDoubleValue());
    return m_tokenFactory.createString(value);
  }
  
  
}
