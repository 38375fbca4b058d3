/*
 * Returns the plan of its first argument without evaluating it: the argument's iterator is cast to
 * Drawable and drawn into a grapher. The second argument chooses the output. "simple" gives one
 * string token, "xml" parses the drawn XML into a document and streams its tokens, and any other
 * kind raises TBD with that kind. open sets ST_FIRST, so each open draws the plan again.
 */
package oracle.xml.xquery.runtime.debug;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.sequences.Doc;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.SimplePlanGrapher;
import oracle.xml.xquery.util.XmlPlanGrapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Return the query plan as a string or as an XML Document.
 *
 */
public class GetPlan extends FirstOrderIterator
{
  private static final int
    ST_DONE = 0,
    ST_FIRST = 1,
    ST_NEXT = 2;

  private static final String
    KIND_SIMPLE = "simple",
    KIND_XML = "xml";

  private int m_state;
  private TokenIterator m_iter;

  /**
   * Constructs the iterator
   */
  public GetPlan(Context context, Context staticContext,
                 TokenIterator[] args)
  {
    super(context, staticContext, args);
  }

  /**
   * Sets the diposition to the first item.
   * @exception XQueryException if opening fails
   */
  public void open()
    throws XQueryException
  {
    super.open();
    m_state = ST_FIRST;
  }

  public Token fetchNext()
    throws XQueryException
  {
    switch (m_state)
    {
      case ST_DONE :
        return null;

      case ST_FIRST :
        StringBuilder sb = new StringBuilder();
        // The kind is read once, on the first fetch.
        String kind = ((StringToken)(m_subIters[1].next())).getStringValue();
        if (KIND_SIMPLE.equals(kind))
        {
          Grapher grapher = new SimplePlanGrapher(sb);
          ((Drawable)(m_subIters[0])).draw(grapher);
          grapher.close();
          String s = grapher.toString();
          // Setting ST_DONE here makes the simple kind yield exactly one token.
          m_state = ST_DONE;
          return m_tokenFactory.createString(s);
        }
        else if (KIND_XML.equals(kind))
        {
          Grapher grapher = new XmlPlanGrapher(sb);
          ((Drawable)(m_subIters[0])).draw(grapher);
          grapher.close();
          String s = grapher.toString();
          m_iter = Doc.createDocumentIterator(new OXQEntity(s), null,
              m_context, m_staticContext, m_tokenFactory,
              m_sourceLoc, false
              ).getIterator();
          // break, not return, so the first document token is read by the shared code below;
          // ST_NEXT then keeps pulling from m_iter until it returns null.
          m_state = ST_NEXT;
          m_iter.open();
          break;
        }
        else
        {
          // An unknown kind, e.g. "text", fails here before anything is drawn.
          throw XQueryDynamicException.TBD.create(kind);
        }

      case ST_NEXT :
        break;

      default :
        throw new IllegalStateException();
    }

    Token tk = m_iter.next();
    if (tk == null)
    {
      m_state = ST_DONE;
    }
    return tk;
  }
}
