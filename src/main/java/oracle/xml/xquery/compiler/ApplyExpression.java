/*
 * Represents a sequence of expressions run one after another, accepted only under the scripting
 * extension language profile. Children live in a copy-on-write list, so replaceChild can swap an
 * entry while other code iterates over the list. For scripting, the category and the category
 * check both yield SEQUENTIAL; any other profile throws IllegalStateException. The result type is
 * that of the last child, and code generation emits each child followed by a Commit instruction.
 */
package oracle.xml.xquery.compiler;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.Commit;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.xdbc.Context;

/**
 * Expression representing a sequence of expressions
 */
public class ApplyExpression extends Expression {
  List<Expression> m_children;

  public ApplyExpression(Context ctx, List<Expression> children) {
    super(ctx, Expression.APPLY_EXPR);
    // Copies the given list, so later changes to the caller's list do not reach this node.
    this.m_children = new CopyOnWriteArrayList<Expression>(children);
  }

  protected Expression copyImpl() {
    List<Expression> children = new CopyOnWriteArrayList<Expression>();
    for (Expression child : getChildren()) {
      children.add(child.copy());
    }
    return new ApplyExpression(m_ctx, children);
  }

  protected Expression copyImpl(Substitution subst) {
    List<Expression> children = new CopyOnWriteArrayList<Expression>();
    for (Expression child : getChildren()) {
      children.add(child.copy(subst));
    }
    return new ApplyExpression(m_ctx, children);
  }

  public List<Expression> getChildren() {
    return m_children;
  }

  public void replaceChild(Expression prev, Expression subst) {

    // Replaces only the first child identical to prev by reference. If none matches, the list is
    // left unchanged.
    for (int i=0; i<m_children.size(); i++)
      if (m_children.get(i) == prev) {
        m_children.set(i, subst);
        return;
      }
  }

  protected ExpressionCategory getCategoryNoCache() {
    LanguageProfile lp = m_ctx.getLanguageProfile();
    if (lp == LanguageProfile.SCRIPTING_EXTENSION)
      return ExpressionCategory.SEQUENTIAL;
    throw new IllegalStateException(String.valueOf(lp));
  }

  protected ExpressionCategory categoryCheckNoCache()
  throws XQueryException {
    LanguageProfile lp = m_ctx.getLanguageProfile();
    if (lp == LanguageProfile.SCRIPTING_EXTENSION) {
      for (Expression e : m_children)
          e.categoryCheckNoCache();
      return ExpressionCategory.SEQUENTIAL;
    }
    throw new IllegalStateException(String.valueOf(lp));
  }

  // the type of the sequence is the type of its last expression
  protected XQueryType returnTypeNoCache(boolean typeFlag) {
    // With no children, get(-1) throws IndexOutOfBoundsException.
    return m_children.get(m_children.size()-1).returnType(typeFlag);
  }

  protected XQueryType typeCheckNoCache(boolean forUpdate, boolean nillable)
  throws XQueryException {
    for (Expression e : m_children)
      e.typeCheckNoCache(forUpdate, nillable);
    // Every child is type-checked first, then forUpdate is passed on as the type flag.
    return returnTypeNoCache(forUpdate);
  }

  
  public final boolean isFunction(Set<UserDefinedFunction> called) {
    return false;
  }
  
  protected void instructionGenImpl(InstructionGenData data, MutableVariable tv) throws XQueryException {
    for (Expression e : m_children) {
      XQuerySourceLocation sourceLocation = e.getSourceLocation();
      e.instructionGen(data, tv);
      // A Commit carrying the child's source location follows every child, the last one included.
      data.addInstruction(new Commit(sourceLocation));
    }
  }

  public void toString(StringBuilder sb, int i) {
    FirstOrderExpression.toString(sb, i, "applyExpr", m_children);
  }

  public void accept(ExpressionVisitor visitor) {
    visitor.visitApplyExpression(this);
  }
}
