/*
 * Represents an index as a second-order node with three parts: a variable whose sequence is the
 * first child, a key expression, and a return expression. Type checking covers all three and
 * reports the return expression's type. At code generation the key expression is not generated.
 * Instead the variable is annotated and the node is lowered to a let of that variable over the
 * return expression. Copying makes a new variable and maps it in the substitution for both bodies.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Builds an index over the items of the variable's sequence, keyed by the index expression, for
 * the return expression to probe through the variable. The index is an access path only: the
 * result is that of the return expression with the variable bound to the (materialized)
 * sequence.
 */
public class CreateIndexExpression extends SecondOrderExpression
{
  /**
   * The input sequence is stored on the variable, not on this node, so getChildren, replaceChild
   * and toString reach it through getSequence and setSequence.
   */
  private final ForLetVariable m_variable;
  private Expression m_index;
  private Expression m_return;

  public CreateIndexExpression(Context ctx, ForLetVariable variable, Expression index, Expression ret)
  {
    super(ctx, INDEX);
    if (variable == null || index == null || ret == null) throw new IllegalArgumentException();
    m_variable = variable;
    m_index = index;
    m_return = ret;
  }

  public ForLetVariable getVariable()
  {
    return m_variable;
  }

  /** The key expression of the index. */
  public Expression getIndex()
  {
    return m_index;
  }

  /** The expression probing the index. */
  public Expression getReturn()
  {
    return m_return;
  }

  public List<Variable> getSecondOrderVariables()
  {
    // A new list is built on each call, so a caller may change it without touching the node.
    List<Variable> vars = new ArrayList<Variable>(1);
    vars.add(m_variable);
    return vars;
  }

  /** The index key first, then the return. */
  public List<Expression> getSecondOrderFunctions()
  {
    List<Expression> fns = new ArrayList<Expression>(2);
    fns.add(m_index);
    fns.add(m_return);
    return fns;
  }

  public List<Expression> getChildren()
  {
    List<Expression> kids = new ArrayList<Expression>(3);
    // Children are in the order sequence, key, return.
    kids.add(m_variable.getSequence());
    kids.add(m_index);
    kids.add(m_return);
    return kids;
  }

  public void replaceChild(Expression oldChild, Expression newChild)
  {
    // The three checks are independent, so an object that sits in several slots is replaced in
    // each of them.
    if (m_variable.getSequence() == oldChild)
      m_variable.setSequence(newChild);
    if (m_index == oldChild)
      m_index = newChild;
    if (m_return == oldChild)
      m_return = newChild;
  }

  protected Expression copyImpl(Substitution sub)
  {
    // The variable is copied first and mapped in the substitution, so that references inside the
    // key and return expressions are copied as references to the new variable.
    ForLetVariable newVar = (ForLetVariable) m_variable.fullCopy(sub);
    sub.put(m_variable, newVar);
    CreateIndexExpression copy = new CreateIndexExpression(m_ctx, newVar, m_index.copy(sub), m_return.copy(sub));
    // The mapping is removed after both bodies are copied, so it stays limited to this node's
    // scope.
    sub.remove(m_variable);
    return copy;
  }

  protected XQueryType returnTypeNoCache(boolean structural)
  {
    return m_return.returnType(structural);
  }

  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException
  {
    m_variable.typeCheck(structural, strongCheck);
    m_index.typeCheck(structural, strongCheck);
    m_return.typeCheck(structural, strongCheck);
    return returnType(structural);
  }

  protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
  {
    // The force_mat annotation is set on the variable before the let is generated, which matches
    // the class rule that the return sees the materialized sequence.
    m_variable.putAnnotation("force_mat", Boolean.TRUE);
    // The let is built only for generation and never enters the tree. It reuses this node's
    // variable and return expression rather than copies of them.
    LetExpression let = new LetExpression(m_ctx, m_variable, m_return);
    let.setSourceLocation(getSourceLocation());
    return let.codeGenCommonImpl(data);
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitCreateIndexExpression(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    String ind = StringTools.indent(indent);
    sb.append(ind).append("index ").append(m_variable).append(" in\n");
    m_variable.getSequence().toString(sb, indent + 1);
    sb.append('\n').append(ind).append("on\n");
    m_index.toString(sb, indent + 1);
    sb.append('\n').append(ind).append("return\n");
    m_return.toString(sb, indent + 1);
  }
}
