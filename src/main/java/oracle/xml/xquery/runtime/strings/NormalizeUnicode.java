/*
 * Applies Unicode normalization with java.text.Normalizer to the first argument's string. The form
 * defaults to NFC. An optional second argument names the form; it is trimmed and upper-cased, then
 * matched to a Normalizer.Form constant. A name that matches no constant is reported as a user
 * error.
 */
package oracle.xml.xquery.runtime.strings;

import java.text.Normalizer;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The fn:normalize-unicode function.
 *
 */
public final class NormalizeUnicode extends FunctionIterator
  {

    /**
     * Constructor.
     * @param sf static context
     * @param cf context factory
     * @param subs sub iterators
     */
    public NormalizeUnicode(Context sf, Context cf, TokenIterator[] subs)
    {
      super(sf, cf, subs);
    }


    /**
     * <i>FunctionIterator template.</i>
     */
    protected final void init() throws XQueryException
    {
      super.init();
      if(XQRL.DEBUG_RUNTIME) assertArity(1,2);
    }


    /**
     * <i>FunctionIterator template.</i>
     */
    protected Token execute() throws XQueryException
    {
      Token t=m_subIters[0].next();
      // An empty input gives the empty string token before the form argument is even read.
      if(t==null)return BasicTokenFactory.EMPTY_STRING;
      Normalizer.Form f=Normalizer.Form.NFC;
      if(m_subIters.length==2)
        {
          Token ft=m_subIters[1].next();
          if(ft==null)
            throw new IllegalArgumentException("Illegal empty sequence");
          // Trimming and upper-casing let " nfkd " select NFKD.
          String fs=((StringToken)ft).getStringValue().trim().toUpperCase();
          // A blank form name returns the input token unchanged, with no normalization applied.
          if("".equals(fs)) return t;
          try
            {
              // valueOf accepts only the exact constant names NFC, NFD, NFKC and NFKD; any other
              // name, such as "XYZ", throws IllegalArgumentException.
              f=Normalizer.Form.valueOf(fs);
            }
          catch(IllegalArgumentException e)
            {
              reportUserError(XQueryDynamicException.NORM_FORM_UNSUP, fs);
            }
        }
      String s=Normalizer.normalize(((StringToken)t).getStringValue(), f);
      return m_tokenFactory.createString(s);
    }

  }
