/*
 * Returns each node present in both node inputs once, with the tokens of the copy from the first
 * input. The walk is a merge: bindNextNode peeks the head node of each input and keeps skipping
 * the item whose Identifier compares lower until the heads match or one input ends, which assumes
 * both inputs ascend by Identifier. A match is then streamed from the first input through
 * m_currentNode while the second input's copy is skipped. skipDuplicates then drops any further
 * items in either input with the same Identifier. TypeCheck derives the static result type from
 * the first argument.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.PolymorphicFunctions;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:intersect() implementation.
 *
 */

public final class Intersect extends FirstOrderIterator
{

  public Intersect( Context staticContext, Context context,
                    TokenIterator[] subIters )
  {
    super( staticContext, context, subIters );

    m_currentNode     = new ItemIterator();
    m_skipper         = new ItemIterator();
  }

  @SuppressWarnings("fallthrough")
  protected final Token fetchNext() throws XQueryException
  {
    for ( ;; ) {
      switch( m_state ) {
      case ST_DONE:
        return null;

      case ST_INITIAL:
        // An empty input on either side means the intersection is empty, so no item is read.
        if ( m_subIters[0].peekNext() == null  || m_subIters[1].peekNext() == null ) {
          m_state = ST_DONE;
          return null;
        }
        /* Fall through */

      case ST_FIND_NEXT:
        m_state = bindNextNode();
        continue;

      case ST_IN_NODE:
        Token currentToken = m_currentNode.next();
        if ( currentToken != null )
          return currentToken;

        /* No more tokens to return, close nested iterator, skip all
           duplicates and continue finding new nodes */
        m_currentNode.close();
        skipDuplicates();
        m_state = ST_FIND_NEXT;
        break;

      default:
        throw new IllegalStateException();
      }
    }
  }

  private short bindNextNode()
    throws XQueryException
  {
    NodeToken[] nodes   = new NodeToken[2];
    nodes[0] = ( NodeToken )m_subIters[0].peekNext();
    nodes[1] = ( NodeToken )m_subIters[1].peekNext();
    if ( nodes[0] == null ||  nodes[1] == null )
      return ST_DONE;

    Identifier[] ids    = new Identifier[2];
    ids[0] = nodes[0].getID();
    ids[1] = nodes[1].getID();

    /* Search among current nodes for the same node... */
    for ( int idCmp = ids[0].compareTo( ids[1] ); idCmp != 0;
          idCmp = ids[0].compareTo( ids[1] ) ) {
      /* Advance progress of subiterator which is behind in order to find a
         node which is equal to the other iterator */
      int i = idCmp < 0 ? 0 : 1;
      // For heads with IDs (1, 3, 5) and (3, 4, 5), this skips 1 on the first input and matches 3,
      // then later skips 4 on the second input and matches 5.
      m_skipper.skipItem( m_subIters[i] );

      NodeToken nextNode = ( NodeToken )m_subIters[i].peekNext();
      if ( nextNode == null )
        return ST_DONE;
      ids[i] = nextNode.getID();
    }

    m_currentID = ids[0];
    m_currentNode.bind( m_subIters[0] );
    m_currentNode.open();

    // The second input's copy of the matched node is discarded, so its head is the next candidate
    // for skipDuplicates.
    m_skipper.skipItem( m_subIters[1] );

    return ST_IN_NODE;
  }

  private void skipDuplicates()
    throws XQueryException
  {
    /* Skip to next node in each of the subiterators - potentially all other
       iterations with the same node id */
    for ( int i = 0; i < 2; ++i ) {
      NodeToken nextNode = ( NodeToken )m_subIters[i].peekNext();
      if ( nextNode != null ) {
        Identifier nextID = nextNode.getID();
        for ( int idCmp = m_currentID.compareTo( nextID ); idCmp == 0;
        idCmp = m_currentID.compareTo( nextID ) ) {

          /* Skip the duplicate; stop altogether at the end of the input */
          m_skipper.skipItem( m_subIters[i] );
          nextNode = ( NodeToken )m_subIters[i].peekNext();
          // Returning early is harmless, since an exhausted input makes the next bindNextNode
          // return ST_DONE.
          if ( nextNode == null )
            return;
          nextID = nextNode.getID();
        }
      }
    }
  }

  protected final void init() throws XQueryException
  {
    if ( XQRL.DEBUG_RUNTIME )
      assertArity( 2, 2 );
    m_state = ST_INITIAL;
  }

  protected final void deinit()
  {
    m_currentID     = null;
  }

  public final void close() throws XQueryException
  {
    super.close();
    // m_currentNode is open only in ST_IN_NODE, so only then does it need closing.
    if ( m_state == ST_IN_NODE )
      m_currentNode.close();
    m_state = ST_DONE;
  }

  private static final short ST_DONE      = 0;
  private static final short ST_INITIAL   = 1;
  private static final short ST_FIND_NEXT = 2;
  private static final short ST_IN_NODE   = 3;

  /**
   * Starting in ST_DONE makes fetchNext return null until init sets ST_INITIAL.
   */
  private short m_state = ST_DONE;

  private final ItemIterator m_currentNode;
  private final ItemIterator m_skipper;
  private       Identifier   m_currentID = null;

  static public final class TypeCheck extends PolymorphicFunctions.TypeCheckInterface {
    @Override
    public XQueryType returnType(FirstOrderExpression expr, boolean le6) {
      XQueryType t1 = (( Expression )expr.getArguments().get(0)).returnType(le6);
      XQueryType rt = null;
      // The result keeps the first argument's item type but may be empty: exactly one becomes
      // zero-or-one, while one-or-more and every other quantifier become zero-or-more.
      switch( t1.quantifier() ) {
      case XQueryType.QUANT_ONE:
        (( Expression )expr.getArguments().get(1)).returnType(le6);
        rt = XQueryType.of( t1.primeType(), XQueryType.QUANT_QUES );
        break;
      case XQueryType.QUANT_PLUS:
        (( Expression )expr.getArguments().get(1)).returnType(le6);
        rt = XQueryType.of( t1.primeType(), XQueryType.QUANT_STAR );
        break;
      default:
        rt = XQueryType.of( t1.primeType(), XQueryType.QUANT_STAR );
        break;
      }
      return rt;
    }
  }
}
