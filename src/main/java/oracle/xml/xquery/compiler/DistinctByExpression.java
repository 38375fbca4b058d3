/*
 * Represents a distinct-by over a variable's sequence, with a list of key expressions evaluated
 * while the variable is bound to each item. The sequence lives on the variable, so the children
 * are the sequence followed by the keys in list order. Code generation compiles the sequence, then
 * each key in order, then collects the runtime variables for the variable's references, and hands
 * all of them to a DistinctByIterator. The static type keeps the sequence's item type and
 * quantifier.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.DistinctByIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The distinct-by clause: the items of the variable's sequence (the variable bound to each in
 * turn) whose distinct-by keys differ from those of every earlier item.
 */
public class DistinctByExpression extends SecondOrderExpression
{
  private final ForLetVariable m_variable;
  /**
   * This is the caller's list, kept and exposed as it is, so replaceChild and edits made through
   * getDistinctbyExpressions change it in place.
   */
  private final List<Expression> m_distinctbyExprs;

  public DistinctByExpression(Context ctx, ForLetVariable variable, List<Expression> distinctbyExprs)
  {
    super(ctx, DISTINCTBY);
    if (variable == null || distinctbyExprs == null) throw new IllegalArgumentException();
    m_variable = variable;
    m_distinctbyExprs = distinctbyExprs;
  }

  public ForLetVariable getVariable()
  {
    return m_variable;
  }

  /** The key expressions (the list itself). */
  public List<Expression> getDistinctbyExpressions()
  {
    return m_distinctbyExprs;
  }

  public List<Variable> getSecondOrderVariables()
  {
    List<Variable> vars = new ArrayList<Variable>(1);
    vars.add(m_variable);
    return vars;
  }

  public List<Expression> getSecondOrderFunctions()
  {
    // Returns a copy, unlike getDistinctbyExpressions, so callers may change it freely.
    return new ArrayList<Expression>(m_distinctbyExprs);
  }

  public List<Expression> getChildren()
  {
    List<Expression> kids = new ArrayList<Expression>(m_distinctbyExprs.size() + 1);
    kids.add(m_variable.getSequence());
    kids.addAll(m_distinctbyExprs);
    return kids;
  }

  public void replaceChild(Expression oldChild, Expression newChild)
  {
    if (m_variable.getSequence() == oldChild)
      m_variable.setSequence(newChild);
    // Every slot holding oldChild is replaced, matching by identity.
    for (int i = 0; i < m_distinctbyExprs.size(); i++)
      if (m_distinctbyExprs.get(i) == oldChild)
        m_distinctbyExprs.set(i, newChild);
  }

  protected Expression copyImpl(Substitution sub)
  {
    // The new variable is mapped before the keys are copied, so references inside them are copied
    // as references to it.
    ForLetVariable newVar = (ForLetVariable) m_variable.fullCopy(sub);
    sub.put(m_variable, newVar);
    List<Expression> keys = new ArrayList<Expression>(m_distinctbyExprs.size());
    for (Expression e : m_distinctbyExprs)
      keys.add(e.copy(sub));
    // The mapping is removed once the keys are copied, so it does not reach expressions outside
    // this node.
    sub.remove(m_variable);
    return new DistinctByExpression(m_ctx, newVar, keys);
  }

  /** The items of the sequence, possibly fewer of them. */
  protected XQueryType returnTypeNoCache(boolean structural)
  {
    XQueryType t = m_variable.getSequence().returnType(structural);
    int q = t.quantifier();
    // The conditional gives QUANT_PLUS only when q already is QUANT_PLUS, so rq always equals q.
    // For example, item()+ stays item()+, and an empty or optional input keeps its quantifier.
    int rq = (q == XQueryType.QUANT_PLUS) ? XQueryType.QUANT_PLUS : q;
    return XQueryType.of(t.primeType(), rq);
  }

  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException
  {
    // The variable is checked before the keys that refer to it.
    m_variable.typeCheck(structural, strongCheck);
    for (Expression e : m_distinctbyExprs)
      e.typeCheck(structural, strongCheck);
    return returnType(structural);
  }

  protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
  {
    Context ctx = data.getContext();
    TokenIterator input = m_variable.getSequence().codeGenCommonImpl(data);
    TokenIterator[] keys = new TokenIterator[m_distinctbyExprs.size()];
    for (int i = 0; i < keys.length; i++)
      keys[i] = m_distinctbyExprs.get(i).codeGenCommonImpl(data);
    // This is read only after the keys are generated, because references inside the keys register
    // their runtime variables in data during that generation.
    RTVariable[] vars = m_variable.getRTVariables(data);
    DistinctByIterator it = new DistinctByIterator(ctx, m_ctx, input, vars, keys);
    it.setName(CompilerTools.newName(ctx, "DistinctBy"));
    it.setSourceLocation(getSourceLocation());
    return it;
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitDistinctByExpression(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    sb.append(StringTools.indent(indent)).append("distinct ").append(m_variable).append(" in\n");
    m_variable.getSequence().toString(sb, indent + 1);
    sb.append('\n').append(StringTools.indent(indent)).append("by\n");
    // Each key prints on its own indented line, followed by a newline.
    for (Expression e : m_distinctbyExprs) {
      e.toString(sb, indent + 1);
      sb.append('\n');
    }
  }
}
