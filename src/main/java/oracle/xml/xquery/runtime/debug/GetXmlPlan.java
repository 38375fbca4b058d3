/*
 * Draws the plan of its first argument, which is not evaluated, as XML, then parses that text as a
 * document and returns the document's tokens one by one. The first fetch draws, parses and opens
 * the document iterator. Later fetches pull from it until it returns null, after which ST_DONE
 * returns null. open resets to ST_FIRST, so a reopen draws again.
 */
package oracle.xml.xquery.runtime.debug;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.sequences.Doc;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.XmlPlanGrapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Return the query plan as an XML Document.
 *
 */
public class GetXmlPlan extends FirstOrderIterator
{
  private static final int
    ST_DONE = 0,
    ST_FIRST = 1,
    ST_NEXT = 2;

  /**
   * Set only by open, so a fetch before open sees the default 0, ST_DONE, and returns null.
   */
  private int m_state;
  private TokenIterator m_iter;

  /**
   * Constructs the iterator
   */
  public GetXmlPlan(Context context, Context staticContext,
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
        Grapher grapher = new XmlPlanGrapher(sb);
        ((Drawable)(m_subIters[0])).draw(grapher);
        grapher.close();
        String s = grapher.toString();
        m_iter = Doc.createDocumentIterator(new OXQEntity(s), null,
            m_context, m_staticContext, m_tokenFactory,
            m_sourceLoc, false
            ).getIterator();
        m_state = ST_NEXT;
        m_iter.open();
        // Falls through to the shared pull below, so the first call already returns the first
        // document token.
        break;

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
