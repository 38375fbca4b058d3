package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * "instance of": true when the whole input sequence matches the sequence type, false otherwise.
 * The input is run through a sequence type matcher in signal mode, so a mismatch in an item or in
 * the number of items ends the match with false instead of an error.
 */
public class InstanceOf extends GenericIterator
{
  public InstanceOf( Context context, Context staticContext, XQueryType type,
                     TokenIterator input )
  {
    super( context, staticContext );
    m_type = type;
    m_input = input;
  }

  public void open()
    throws XQueryException
  {
    super.open();
    m_done = false;
    // A new matcher is built on each open, over the same input.
    m_matcher = new SeqTypeMatching( m_context, m_staticContext, m_type, m_input );
    m_matcher.setTokenFactory( m_tokenFactory );
    m_matcher.setSourceLocation( m_sourceLoc );
    // In signal mode a mismatch is thrown as SignalSeqTypeMatchingFailed instead of a type error,
    // and fetchNext turns it into false.
    m_matcher.setSignal();
    m_matcher.open();
  }

  public void close()
    throws XQueryException
  {
    try
    {
      if ( m_matcher != null )
        m_matcher.close();
    }
    catch ( SeqTypeMatching.SignalSeqTypeMatchingFailed x )
    {
      // the answer was given already
    }
    finally
    {
      m_matcher = null;
      super.close();
    }
  }

  protected Token fetchNext()
    throws XQueryException
  {
    if ( m_done )
      return null;
    m_done = true;

    // An empty input that the type allows gives true.
    boolean matches = true;
    try
    {
      // The whole input is drained, because a wrong item count shows only once the input ends.
      while ( m_matcher.next() != null )
        ;
    }
    catch ( SeqTypeMatching.SignalSeqTypeMatchingFailed x )
    {
      matches = false;
    }
    return m_tokenFactory.createBoolean( matches );
  }

  public TokenIterator clone( CloningContext cc )
    throws CloneNotSupportedException
  {
    InstanceOf clone = new InstanceOf( cc.getContext(), m_staticContext, m_type,
                                       cc.getCloneFor( m_input ) );
    clone.setTokenFactory( cc.getCloneFor( m_tokenFactory ) );
    clone.setFrom( this );
    return clone;
  }

  public void draw( Grapher g )
  {
    super.draw( g );
    g.attribute( getName(), "type", m_type.toString() );
    g.edge( getName(), m_input.getName(), "input", "" );
    if ( m_input instanceof Drawable )
      ( (Drawable)m_input ).draw( g );
  }

  private final XQueryType m_type;
  private final TokenIterator m_input;
  private SeqTypeMatching m_matcher;
  private boolean m_done;
}
