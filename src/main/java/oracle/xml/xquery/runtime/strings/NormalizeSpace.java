/*
 * Collapses whitespace in a string. execute reads one string token, returns the empty string token
 * for an empty argument, and otherwise hands the value to the static normalizeSpace helper. The
 * helper copies non-whitespace characters into a buffer and writes one space for each whitespace
 * run that follows a non-whitespace character. It then drops a trailing space left by whitespace
 * at the end.
 */
package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The fn:normalize-space function.
 *
 */
public final class NormalizeSpace extends FunctionIterator
{
  /**
   * Constructor.
   * @param sf static context
   * @param cf context factory
   * @param subs sub iterators
   */
  public NormalizeSpace(Context sf, Context cf, TokenIterator[] subs)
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
  protected final Token execute() throws XQueryException
  {
    Token t=m_subIters[0].next();
    if(t==null)return BasicTokenFactory.EMPTY_STRING;
    String str=normalizeSpace(((StringToken)t).getStringValue());
    return m_tokenFactory.createString(str);
  }


  /**
   * Normalize whitespace in given string.
   */
  public static final String normalizeSpace(String str)
  {
    int l=str.length();
    if(l==0)return str;
    // The output is never longer than the input, so a buffer of length l always suffices.
    char[] ret=new char[l];
    int idx=0;
    char c;
    // Starting in the whitespace state drops leading whitespace, because a space is written only
    // right after a non-whitespace character.
    boolean ws=true;
    boolean _ws;
    for(int i=0;i<l;i++)
      {
        c=str.charAt(i);
        _ws=StringTools.isWhitespace(c);
        if(_ws)
          {
            if(!ws)
              {
                ret[idx++]=0x20;
                ws=true;
              }
          }
        else
          {
            ret[idx++]=str.charAt(i);
            ws=false;
          }
      }
    // Ending in the whitespace state with output means the last character written is a separator
    // space, which is cut off. For "  a  b " the buffer holds a, space, b, space with idx 4, and
    // the result is "a b". For all-whitespace input idx stays 0 and the result is "".
    if(ws && idx>0)return new String(ret, 0, idx-1);
    else return new String(ret, 0, idx);
  }

}
