/*
 * Compiles a cast by holding the operand and target type, which CastBaseExpression keeps, and
 * reporting the target type as the static type. At code generation it wraps the operand's iterator
 * in a GenericCast iterator, with a name and source location for diagnostics. Both copy methods
 * share the context and target type but deep-copy the operand, one of them under a variable
 * substitution.
 */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.typing.GenericCast;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * "item cast as T": converts the (atomized) item to the atomic type T; the result is of type T.
 */
public class CastExpression extends CastBaseExpression
{
  public CastExpression(Context ctx, Expression item, XQueryType castType)
  {
    super(ctx, CAST, item, castType);
  }

  protected Expression copyImpl()
  {
    return new CastExpression(m_ctx, m_item.copy(), m_castType);
  }

  protected Expression copyImpl(Substitution s)
  {
    return new CastExpression(m_ctx, m_item.copy(s), m_castType);
  }

  protected XQueryType returnTypeNoCache(boolean structural)
  {
    // The static type is the target type whatever the operand's type is, and structural does not
    // change it.
    return m_castType;
  }

  protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
  {
    Context ctx = data.getContext();
    // The operand is generated first so the GenericCast iterator can take its tokens as input.
    TokenIterator input = m_item.codeGenCommonImpl(data);
    GenericCast it = new GenericCast(ctx, m_ctx, m_castType, input);
    it.setName(CompilerTools.newName(ctx, "Cast"));
    it.setSourceLocation(getSourceLocation());
    return it;
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitCastExpression(this);
  }

  protected String getOperatorName()
  {
    return "cast";
  }
}
