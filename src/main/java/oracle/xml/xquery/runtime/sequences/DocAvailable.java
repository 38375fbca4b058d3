/*
 * Evaluates fn:doc-available by running the same resolution as fn:doc and reading the resulting
 * document to its end. The result is true only when at least one token comes out. An empty
 * argument, an empty document or any failure gives false, except an invalid URI argument
 * (FN_DOC_BAD_ARG), which is rethrown.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implements the fn:doc-available function.
 *
 */
public class DocAvailable
  extends FunctionIterator
{
  public DocAvailable(Context runtime, Context staticContext,
                      TokenIterator[] subIters)
  {
    // Delegates with possiblePlan set to false.
    this(runtime, staticContext, subIters, false);
  }

  protected DocAvailable(Context runtime, Context staticContext,
                         TokenIterator[] subIters, boolean possiblePlan)
  {
    super(runtime, staticContext, subIters);
  }

  protected final void init()
    throws XQueryException
  {
    super.init();
    if (XQRL.DEBUG_RUNTIME)
    {
      assertArity(1, 1);
    }
  }

  protected final Token execute()
    throws XQueryException
  {
    boolean result;
    StringToken uriToken = (StringToken)m_subIters[0].next();

    // An empty URI argument counts as not available rather than as an error.
    if (uriToken == null)
    {
      result = false;
    }
    else
    {
      String uriString = uriToken.getStringValue();

      int options = 0;
      if (m_subIters.length > 1)
      {
        IntegerToken optionsToken = (IntegerToken)m_subIters[1].next();
        if (optionsToken != null)
        {
          options = CompilerTools.intValueExact(optionsToken);
        }
      }

      try
      {
        // Resolution here uses the same path as fn:doc but without thin node ids. The document is
        // checked against an optional document type, and is read to its end so that a parse error
        // shows.
        TokenIterator iterator = Doc.resolveDocument(uriString, 
                                                     options,
                                                     m_context, 
                                                     m_staticContext, 
                                                     m_tokenFactory,
                                                     m_sourceLoc,
                                                     false, 
                                                     XQueryType.DOCUMENT_QUES);

        // Reading every token makes parse errors that only show up late in the document surface
        // here, at the cost of a full read.
        iterator.open();
        result = false;
        for (Token t = iterator.next(); t != null; t = iterator.next())
          result = true;
        iterator.close();
      }
      catch (XQueryException e)
      {
        // Only an invalid URI argument is an error for fn:doc-available; resolution, parse and
        // type failures all answer false. A failure also skips the close call above.
        if (e.equals(XQueryDynamicException.FN_DOC_BAD_ARG))
        {
          throw e;
        }
        else
        {
          result = false;
        }
      }
    }

    return m_tokenFactory.createBoolean(result);
  }
}
