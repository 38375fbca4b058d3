/*
 * Wraps one child expression and promotes its result to a fixed target type. Static typing runs a
 * PromoteTypeVisitor over the child's type to get the promoted type, and fails when the visitor
 * reports the type cannot be promoted. Code generation wraps the child's iterator in a
 * PromoteSequence with the same target. The node-order queries return constants, while isMap and
 * isIdentityOnEmptySeq defer to the child.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.runtime.typing.PromoteSequence;
import oracle.xml.xquery.types.PromoteTypeVisitor;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Promotes a sequence to the specified type.
 *
 */
public class PromoteTypeExpression extends Expression
{
  private Expression m_expr;
  /**
   * Fixed at construction, checked by assertion with CompilerTools.isPromotionTargetType, and
   * passed unchanged to every copy.
   */
  private final XQueryType m_targetType;

  public PromoteTypeExpression(Context ctx, Expression expr,
                               final XQueryType targetType)
  {
    super(ctx, Expression.PROMOTE);
    // Both preconditions are assertions only, so they are enforced only when assertions are
    // enabled.
    assert expr != null;
    assert CompilerTools.isPromotionTargetType(targetType);
    m_expr = expr;
    m_targetType = targetType;
  }

  public XQueryType getTargetType()
  {
    return m_targetType;
  }

  /**
   * Returns a singleton list containing the PromoteTypeExpression's child expression.
   *
   * @return list with 1 element.
   */
  @Override
  public List<Expression> getChildren()
  {
    return Collections.singletonList(m_expr);
  }

  public Expression getChild()
  {
    return m_expr;
  }

  @Override
  public void replaceChild( Expression oldChild, Expression newChild )
  {
    // The match is by identity, so an equal but distinct expression, or any other expression,
    // leaves the child unchanged.
    if (m_expr == oldChild)
    {
      m_expr = newChild;
    }
  }

  @Override
  protected Expression copyImpl()
  {
    return new PromoteTypeExpression(m_ctx, m_expr.copy(), m_targetType);
  }

  @Override
  protected Expression copyImpl( Substitution originalToCopyMap )
  {
    return new PromoteTypeExpression(m_ctx, m_expr.copy(originalToCopyMap), m_targetType);
  }

  /**
   * These three answers are constants and never consult the child expression.
   */
  @Override
  public boolean returnsNodesOnSameLevel( TypeChecker checker )
  {
    return true;
  }

  @Override
  public boolean returnsDuplicateNodes( TypeChecker checker )
  {
    return false;
  }

  @Override
  public boolean returnsNodesInDocumentOrder( TypeChecker checker )
  {
    return true;
  }

  @Override
  public boolean isMap(Variable var)
  {
    return m_expr.isMap(var);
  }

  /**
   * Simplification of PromoteTypeExpression:
   *
   *  identity(promotetype(X)) = identity(X)
   */
  @Override
  public boolean isIdentityOnEmptySeq(Variable var)
  {
    return m_expr.isIdentityOnEmptySeq(var);
  }

  @Override
  protected XQueryType returnTypeNoCache( final boolean optimize )
  {
    final XQueryType origType =  m_expr.returnType(optimize);

    // returnType passes true as the visitor's second argument, whereas typeCheck passes the dead
    // flag. An unpromotable type here raises IllegalArgumentException rather than a static type
    // error.
    final PromoteTypeVisitor visitor = new PromoteTypeVisitor(m_targetType, true);
    // The visitor both builds the promoted type node and records whether promotion succeeded, so
    // isPromotable is read only after visit.
    final XQueryTypeNode newOccurNodes = origType.visit(visitor);
    if ( !visitor.isPromotable() )
    {
      throw new IllegalArgumentException("Unexpected unpromotable type from "+origType+" to "+m_targetType);
    }

    return XQueryType.of(newOccurNodes, m_ctx.getTypeManager());
  }

  @Override
  protected XQueryType typeCheckNoCache( boolean optimize, boolean dead )
            throws XQueryException
  {
    // The child is type-checked first, and its checked type is what gets promoted. A failure is
    // reported as BAD_STATIC_TYPE with this expression's source location and the child's type.
    final XQueryType origType = m_expr.typeCheck(optimize, dead);

    final PromoteTypeVisitor visitor = new PromoteTypeVisitor(m_targetType, dead);
    final XQueryTypeNode newOccurNodes = origType.visit(visitor);
    if ( !visitor.isPromotable() )
    {
      throw XQueryTypeException.BAD_STATIC_TYPE.create(getSourceLocation(), origType);
    }

    return XQueryType.of(newOccurNodes, m_ctx.getTypeManager());
  }

  protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
  {
    final Context env = data.getContext();
    // The child's iterator is generated before the wrapper, which consumes it as its input.
    TokenIterator child = m_expr.codeGenCommonImpl(data);
    PromoteSequence promoteSequence =
      new PromoteSequence(env, m_ctx, child, m_targetType);
    // The iterator is given a generated name and this expression's source location.
    promoteSequence.setName(CompilerTools.newName(env, "PromoteSequence"));
    promoteSequence.setSourceLocation(getSourceLocation());
    return promoteSequence;
  }

  public void accept( ExpressionVisitor visitor )
  {
    visitor.visitPromoteTypeExpression(this);
  }

  public void toString( final StringBuilder buf, int indent )
  {
    // Prints "promote(", then the child indented one level deeper, a comma line, the target type
    // on its own indented line, and a closing parenthesis at the original indent.
    buf.append(StringTools.indent(indent)).append("promote(\n");
    m_expr.toString(buf, indent + 1);

    buf.append(",\n");
    buf.append(StringTools.indent(indent + 1)).append(m_targetType.toString()).append("\n");

    buf.append(StringTools.indent(indent)).append(")");
  }
}
