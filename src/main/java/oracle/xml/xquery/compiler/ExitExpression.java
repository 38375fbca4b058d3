/*
 * Models an exit expression that wraps exactly one child expression. When lowered to instructions,
 * it evaluates that child into the destination variable, then emits a commit and a return of that
 * variable. Its static type is the child's type. Its category is sequential whatever the child's
 * category is, once the child passes its own category check. Copying, child replacement and
 * printing all work on the single child.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.Commit;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.Return;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

final public class ExitExpression
  extends Expression
{
  private Expression m_expr;

  /**
   * A null child is rejected here, so every other method can dereference m_expr without a null
   * check.
   */
  public ExitExpression(Context ctx, Expression expr)
  {
    super(ctx, Expression.EXIT);

    if (expr == null)
      throw new IllegalArgumentException();

    m_expr = expr;
  }

  public Expression getChild()
  {
    return m_expr;
  }

  public List<Expression> getChildren()
  {
    return Collections.singletonList(m_expr);
  }

  public void replaceChild(Expression expr, Expression newExpr)
  {
    // Matching is by identity, so an equal but distinct expression leaves the child unchanged.
    if (m_expr == expr)
      m_expr = newExpr;
  }

  protected Expression copyImpl()
  {
    return (new ExitExpression(m_ctx, m_expr.copy()));
  }

  protected Expression copyImpl(Substitution subst)
  {
    return (new ExitExpression(m_ctx, m_expr.copy(subst)));
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitExitExpression(this);
  }

  protected XQueryType returnTypeNoCache(boolean quantOK)
  {
    return (m_expr.returnType(quantOK));
  }

  protected XQueryType typeCheckNoCache(boolean quantOK, boolean iterOK)
    throws XQueryException
  {
    m_expr.typeCheck(quantOK, iterOK);
    // The child is type-checked first, and the result is then the child's return type, obtained
    // through returnType.
    return (returnType(quantOK));
  }

  protected ExpressionCategory getCategoryNoCache()
  {
    LanguageProfile profile = m_ctx.getLanguageProfile();
    // Only the scripting extension profile yields a category; any other profile throws, with the
    // profile name as the message.
    switch (profile) {
    case SCRIPTING_EXTENSION:
      return (ExpressionCategory.SEQUENTIAL);
    default:
      throw new IllegalStateException(String.valueOf(profile));
    }
  }

  protected ExpressionCategory categoryCheckNoCache()
    throws XQueryException
  {
    m_expr.categoryCheck();
    return (ExpressionCategory.SEQUENTIAL);
  }

  public boolean isFunction(Set<UserDefinedFunction> callStack)
  {
    return false;
  }

  protected TokenIterator codeGenImpl(CodeGenData codeGenData)
    throws XQueryException
  {
    throw new UnsupportedOperationException();
  }

  protected void instructionGenImpl(InstructionGenData instrGenData, MutableVariable dest)
    throws XQueryException
  {
    XQuerySourceLocation exprLocation  = getSourceLocation();

    // The child writes its value into dest before the commit, so Return(dest) hands back the
    // child's result.
    m_expr.instructionGen(instrGenData, dest);

    instrGenData.addInstruction(new Commit(exprLocation));
    instrGenData.addInstruction(new Return(dest));
  }

  public void toString(StringBuilder sb, int indent)
  {
    FirstOrderExpression.toString(sb, indent, "exit", Collections.singletonList(m_expr));
  }

}
