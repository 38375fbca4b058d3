package oracle.xml.xquery.runtime.strings;

import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 *  fn:codepoints-to-string($ar as integer*) as xs:string.
 *
 */
public final class CodepointsToString extends FunctionIterator
  {
    /**
     * Constructor for CodepointsToString.
     * @param sf static context
     * @param cf context factory
     * @param subs parameter values
     */
    public CodepointsToString(Context sf, Context cf, TokenIterator[] subs)
    {
      super(sf, cf, subs);
    }


    /**
     * <i>FunctionIterator template.</i>
     */
    protected final void init() throws XQueryException
    {
      super.init();
      assertArity(1, 1);
    }


    /**
     * <i>FunctionIterator template.</i>
     */
    protected final Token execute() throws XQueryException
    {
      Token ii=m_subIters[0].next();
      // An empty input sequence yields the shared empty-string token rather than an empty
      // sequence.
      if(ii==null)return BasicTokenFactory.EMPTY_STRING;
      StringBuilder sb=new StringBuilder();
      BigInteger l;
      int  i;
      while(ii!=null)
        {
          l=((IntegerToken)ii).getIntegerValue();
          // Narrowing to int keeps the low 32 bits, e.g. 4294967361 becomes 65, so a value of more
          // than 31 bits is rejected along with the result of the cast.
          i=l.intValue();
          // Rejects both truncated values and code points that are not legal XML characters, such
          // as 0 or a lone surrogate.
          if(l.bitLength()>31 || !StringTools.isXMLCharacter(i))
            reportUserError(XQueryDynamicException.BAD_CODEPOINT,String.valueOf(l));
          // appendCodePoint writes two chars for code points above 0xFFFF, so the builder length
          // may exceed the count of integers read.
          sb.appendCodePoint(i);
          ii=m_subIters[0].next();
        }
      return m_tokenFactory.createString(sb);
    }


  }
