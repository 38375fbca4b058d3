/*
 * Compiles a castable test. Like a cast, it generates the operand's iterator and wraps it, here in
 * a CastableAs iterator that also gets the optional input match type. Its static type is
 * xs:boolean whatever the operand and target are. The input match is set after construction
 * through setInputMatch, so each copy method carries it over by hand; without that, a copied node
 * would pass null to CastableAs.
 */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.typing.CastableAs;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * "item castable as T": whether the item can be cast to T. For a namespace-sensitive target
 * (xs:QName, xs:NOTATION) the normalizer sets the input match type the item must also have.
 */
public class CastableExpression extends CastBaseExpression
{
  /**
   * Null until setInputMatch is called, and handed to CastableAs as it is.
   */
  private XQueryType m_inputMatch;

  public CastableExpression(Context ctx, Expression item, XQueryType castType)
  {
    super(ctx, CASTABLE, item, castType);
  }

  public void setInputMatch(XQueryType inputMatch)
  {
    m_inputMatch = inputMatch;
  }

  protected Expression copyImpl()
  {
    CastableExpression c = new CastableExpression(m_ctx, m_item.copy(), m_castType);
    c.m_inputMatch = m_inputMatch;
    return c;
  }

  protected Expression copyImpl(Substitution s)
  {
    CastableExpression c = new CastableExpression(m_ctx, m_item.copy(s), m_castType);
    c.m_inputMatch = m_inputMatch;
    return c;
  }

  protected XQueryType returnTypeNoCache(boolean structural)
  {
    // The expression only answers yes or no, so neither the operand nor the target type affects
    // its type.
    return XQueryType.BOOLEAN;
  }

  protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
  {
    Context ctx = data.getContext();
    TokenIterator input = m_item.codeGenCommonImpl(data);
    CastableAs it = new CastableAs(ctx, m_ctx, m_castType, input, m_inputMatch);
    it.setName(CompilerTools.newName(ctx, "CastableAs"));
    it.setSourceLocation(getSourceLocation());
    return it;
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitCastableExpression(this);
  }

  protected String getOperatorName()
  {
    return "castable";
  }
}
