/*
 * Passes a token sequence through unchanged, except that each untypedAtomic token is cast to a
 * fixed atomic target type. fetchNext peeks at each item. A nested item, such as a node, is
 * relayed token by token through m_item, which is bound to the same sequence. A flat atomic token
 * is consumed and, if it is untypedAtomic, converted by the Cast chosen in setTokenFactory.
 * m_state records whether the next call resumes inside a nested item, reads a new item, or is
 * done.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class ConvertSimpleOperand extends GenericIterator
{
  /**
   * ST_IN_ITEM means m_item is part-way through a nested item; ST_IN_SEQ means the next token
   * starts a new item.
   */
  private static final int ST_DONE = 0;
  private static final int ST_IN_ITEM = 1;
  private static final int ST_IN_SEQ = 2;

  private final TokenIterator m_sequence;
  private final XQueryType m_targetType;
  private Cast m_cast;

  private final ItemIterator m_item;

  private int m_state;

  public ConvertSimpleOperand( Context context, Context staticContext,
                               TokenIterator sequence, XQueryType targetType )
  {
    super( context, staticContext );
    // This Java assertion is checked only when assertions are enabled: the target must be atomic
    // and castable from untypedAtomic.
    assert targetType.isAtomicSimple() &&
      XQueryType.UNTYPEDATOMIC.isCastableTo( targetType, false ) : String.valueOf( targetType );

    m_sequence = sequence;
    m_targetType = targetType;
    m_item = new ItemIterator();
  }


  public void setTokenFactory( TokenFactory tokenFactory )
  {
    super.setTokenFactory( tokenFactory );
    // m_cast is assigned only here, so a factory must be set before an untypedAtomic token reaches
    // fetchNext.
    m_cast = GenericCast.getCastFor( m_context, m_staticContext,
                                     m_tokenFactory, m_targetType );
  }


  public TokenIterator clone( CloningContext cc )
    throws CloneNotSupportedException
  {
    TokenIterator iclone = cc.getCloneFor( m_sequence );
    ConvertSimpleOperand clone = new ConvertSimpleOperand( cc.getContext(),
                                                           m_staticContext,
                                                           iclone,
                                                           m_targetType );
    clone.setTokenFactory( cc.getCloneFor( m_tokenFactory ) );
    clone.setFrom( this );
    return clone;
  }


  public void draw( Grapher grapher )
  {
    super.draw( grapher );
    grapher.attribute( getName(), "type", m_targetType.toString() );
    grapher.edge( getName(), m_sequence.getName(), "sequence", "" );
    ( (Drawable)m_sequence ).draw( grapher );
  }


  public void open()
    throws XQueryException
  {
    super.open();
    m_state = ST_IN_SEQ;
    m_sequence.open();
  }


  public void close()
    throws XQueryException
  {
    m_sequence.close();
    m_state = ST_DONE;
    super.close();
  }


  protected final Token fetchNext()
    throws XQueryException
  {
    switch ( m_state )
    {
      case ST_DONE:
        return null;
      case ST_IN_ITEM:
        if ( m_item.hasNext() )
          return m_item.next();
        // Once the nested item is used up, m_item is closed and the next item is read from the
        // sequence in the same call.
        m_item.close();
        m_state = ST_IN_SEQ;
        break;
      case ST_IN_SEQ:
        break;
      default:
        throw new IllegalStateException();
    }

    // Peeking leaves a nested item's first token in the sequence, so m_item can read it after
    // binding.
    Token token = m_sequence.peekNext();
    if ( token == null )
    {
      m_state = ST_DONE;
      return null;
    }

    if ( Token.Kind.isNested( token ) )
    {
      m_item.bind( m_sequence );
      m_item.open();
      m_state = ST_IN_ITEM;
      return m_item.next();
    }

    m_sequence.next();
    // Other atomic kinds keep their type; for example, an integer stays an integer even when the
    // target is double.
    if ( token.getKind() == Token.Kind.UNTYPEDATOMIC )
    {
      try
      {
        return m_cast.cast( token );
      }
      catch ( XQueryException xqe )
      {
        // Attaches this iterator's source location to cast errors before rethrowing them.
        xqe.setSourceLocation( m_sourceLoc );
        throw xqe;
      }
    }

    return token;
  }
}
