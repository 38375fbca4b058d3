/*
 * Answers "castable as" with a single boolean token. The input is atomized, optionally checked
 * against a sequence type, and then actually cast, and any failure along the way becomes false
 * rather than an error. open builds the atomizer chain, and fetchNext produces the one result,
 * guarded by m_done.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.node.Data;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.UnopenableTokenIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class CastableAs extends GenericCast
{

  protected XQueryType matchType;
  protected TokenIterator atomizer;

  public CastableAs( Context context, Context staticContext,
                     XQueryType targetType, TokenIterator input,
                     XQueryType matchType )
  {
    super( context, staticContext, targetType, input );
    this.matchType = matchType;
  }


  public TokenIterator clone( CloningContext cc )
    throws CloneNotSupportedException
  {
    // Rebuilds the iterator around a cloned input and a cloned factory; setFrom then copies the
    // remaining state from this one.
    TokenIterator iclone = cc.getCloneFor( m_input );
    CastableAs clone = new CastableAs( cc.getContext(), m_staticContext,
                                       m_targetType, iclone, matchType );
    clone.setTokenFactory( cc.getCloneFor( m_tokenFactory ) );
    clone.setFrom( this );
    return clone;
  }


  public final void open()
    throws XQueryException
  {
    super.open();

    // The chain is Data over the wrapped input, followed by SeqTypeMatching when matchType is set;
    // only the last stage is opened here.
    Data d = new Data( m_context, m_staticContext, new TokenIterator[] {
      UnopenableTokenIterator.wrap( m_input ) } );
    d.setSignal();
    d.setTokenFactory( m_tokenFactory );

    atomizer = d;

    if ( matchType != null )
    {
      SeqTypeMatching m = new SeqTypeMatching( m_context, m_staticContext,
                                               matchType, atomizer );
      m.setTokenFactory( m_tokenFactory );
      m.setSourceLocation( m_sourceLoc );
      m.setSignal();
      atomizer = m;
    }

    atomizer.open();
  }


  protected final Token fetchNext()
    throws XQueryException
  {
    if ( m_done )
      return null;

    m_done = true;

    Token token;
    try
    {
      // Only the first atomized value is kept. A second value means the input is not a single
      // item, so the answer is false.
      if ( ( token = atomizer.next() ) != null )
      {
        token = token.materialize();
        if ( atomizer.hasNext() )
          return booleanTok( false );
      }
    }
    catch ( SeqTypeMatching.SignalSeqTypeMatchingFailed x )
    {
      return booleanTok( false );
    }
    catch ( Data.AtomizationFailedException x )
    {
      return booleanTok( false );
    }

    // An empty input is castable only when the target type's quantifier is QUANT_QUES.
    if ( token == null )
      return booleanTok( m_targetType.quantifier() == XQueryType.QUANT_QUES );

    XQueryType tokenType =
      m_staticContext.getTokenTypeMapper().getXQueryType( token );

    // A token whose type the mapper cannot name, or whose type is not castable to the target, is
    // rejected before any cast is tried.
    if ( tokenType == null || !tokenType.isCastableTo( m_targetType, false ) )
      return booleanTok( false );

    try
    {
      // The cast result is discarded; only whether the cast throws matters.
      cast( token );
    }
    catch ( XQueryException x )
    {
      return booleanTok( false );
    }

    return booleanTok( true );
  }


  private Token booleanTok( boolean b )
  {
    // Uses the context's token factory rather than m_tokenFactory.
    return m_context.getTokenFactory().createBoolean( b );
  }
}
