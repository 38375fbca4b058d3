/*
 * Holds a FLWOR limited to for and let clauses with an optional where and a required return,
 * keeping the variables and their positional counters in two lists of equal length. The child view
 * (getChildren, replaceChild) exposes each variable's bound sequence, the where and the return,
 * while the second-order view separates the bound variables, counters included, from what is
 * evaluated per binding. copyImpl clones the variables before the bodies and registers them in the
 * Substitution, so the copied bodies refer to the clones. The result type multiplies the
 * quantifiers of the for sequences and applies them to the return type.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;

/**
 * A FLWOR of for and let clauses only, an optional where and a return: the intermediate form
 * between the general FLWOR and nested let and map expressions. Each variable has a positional
 * counter in the parallel list (null for let variables and for fors without "at").
 */
public class FLWRExpression extends SecondOrderExpression
{
  private final List<ForLetVariable> m_variables;
  private final List<CountVariable> m_counters;
  private Expression m_where;
  private Expression m_return;

  public FLWRExpression(Context ctx, List<ForLetVariable> variables, Expression where, Expression ret)
  {
    // With no counters given, a list of nulls as long as the variables keeps the two lists
    // parallel.
    this(ctx, variables, nullCounters(variables.size()), where, ret);
  }

  public FLWRExpression(Context ctx, List<ForLetVariable> variables, List<CountVariable> counters,
                        Expression where, Expression ret)
  {
    super(ctx, FLWR);
    // A null return or a counter list whose length differs from the variable list is rejected; an
    // empty variable list and a null where are both accepted.
    if (ret == null || variables.size() != counters.size()) throw new IllegalArgumentException();
    m_variables = variables;
    m_counters = counters;
    m_where = where;
    m_return = ret;
  }

  private static List<CountVariable> nullCounters(int n)
  {
    List<CountVariable> l = new ArrayList<CountVariable>(n);
    for (int i = 0; i < n; i++)
      l.add(null);
    return l;
  }

  /** The for and let variables, in clause order (the list itself, rewrites edit it). */
  public List<ForLetVariable> getFLWRVariables()
  {
    return m_variables;
  }

  /** The positional counters, parallel to getFLWRVariables (the list itself). */
  public List<CountVariable> getCounters()
  {
    return m_counters;
  }

  public Expression getWhere()
  {
    return m_where;
  }

  public void setWhere(Expression where)
  {
    m_where = where;
    // The cached type is dropped because a where adds an optional quantifier to the result.
    resetType();
  }

  public Expression getReturn()
  {
    return m_return;
  }

  public void setReturn(Expression ret)
  {
    m_return = ret;
    resetType();
  }

  public List<Variable> getSecondOrderVariables()
  {
    List<Variable> vars = new ArrayList<Variable>(m_variables);
    for (CountVariable c : m_counters)
      if (c != null)
        vars.add(c);
    return vars;
  }

  /** Everything evaluated under a binding: the later sequences, the where and the return. */
  public List<Expression> getSecondOrderFunctions()
  {
    List<Expression> fns = new ArrayList<Expression>();
    // Starts at index 1: the first sequence is evaluated outside any binding, while every later
    // sequence may refer to earlier variables.
    for (int i = 1; i < m_variables.size(); i++)
      fns.add(m_variables.get(i).getSequence());
    if (m_where != null)
      fns.add(m_where);
    fns.add(m_return);
    return fns;
  }

  public List<Expression> getChildren()
  {
    List<Expression> kids = new ArrayList<Expression>(m_variables.size() + 2);
    for (ForLetVariable v : m_variables)
      kids.add(v.getSequence());
    if (m_where != null)
      kids.add(m_where);
    kids.add(m_return);
    return kids;
  }

  public void replaceChild(Expression oldChild, Expression newChild)
  {
    for (ForLetVariable v : m_variables)
      if (v.getSequence() == oldChild)
        v.setSequence(newChild);
    if (m_where == oldChild)
      m_where = newChild;
    if (m_return == oldChild)
      m_return = newChild;
  }

  protected Expression copyImpl(Substitution sub)
  {
    List<ForLetVariable> vars = new ArrayList<ForLetVariable>(m_variables.size());
    List<CountVariable> counters = new ArrayList<CountVariable>(m_counters.size());
    for (int i = 0; i < m_variables.size(); i++) {
      ForLetVariable v = m_variables.get(i);
      ForLetVariable nv = (ForLetVariable) v.fullCopy(sub);
      // The mapping must exist before later sequences, the where and the return are copied, so
      // that their references point to the clones; the loop below removes it again so it does not
      // reach outer expressions.
      sub.put(v, nv);
      vars.add(nv);
      CountVariable c = m_counters.get(i);
      CountVariable nc = null;
      if (c != null) {
        nc = (CountVariable) c.fullCopy(sub);
        sub.put(c, nc);
      }
      counters.add(nc);
    }
    Expression where = (m_where != null) ? m_where.copy(sub) : null;
    FLWRExpression copy = new FLWRExpression(m_ctx, vars, counters, where, m_return.copy(sub));
    for (int i = 0; i < m_variables.size(); i++) {
      sub.remove(m_variables.get(i));
      if (m_counters.get(i) != null)
        sub.remove(m_counters.get(i));
    }
    return copy;
  }

  protected XQueryType returnTypeNoCache(boolean structural)
  {
    int q = XQueryType.QUANT_ONE;
    for (ForLetVariable v : m_variables) {
      // Let clauses leave the quantifier as it is; each for folds in its sequence's quantifier
      // through quantifierProduct, starting from QUANT_ONE.
      if (v.getVariableKind() != Variable.LET) {
        // A for variable typed NONE yields no bindings, so the whole result is the empty sequence
        // whatever the return is.
        if (v.returnType(structural).equals(XQueryType.NONE))
          return XQueryType.EMPTY_SEQ;
        q = XQueryType.quantifierProduct(q, v.getSequence().returnType(structural).quantifier());
      }
    }
    // A where may drop any binding, so the quantifier is also multiplied by the optional one.
    if (m_where != null)
      q = XQueryType.quantifierProduct(q, XQueryType.QUANT_QUES);
    return XQueryType.of(m_return.returnType(structural), q);
  }

  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException
  {
    for (ForLetVariable v : m_variables) {
      XQueryType t = v.typeCheck(structural, strongCheck);
      // As in returnTypeNoCache, a for variable checked as NONE ends the check early, and the
      // where and return are then not checked.
      if (v.getVariableKind() != Variable.LET && XQueryType.NONE.equals(t))
        return XQueryType.EMPTY_SEQ;
    }
    if (m_where != null)
      m_where.typeCheck(structural, strongCheck);
    m_return.typeCheck(structural, strongCheck);
    return returnType(structural);
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitFLWRExpression(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    String ind = StringTools.indent(indent);
    for (int i = 0; i < m_variables.size(); i++) {
      ForLetVariable v = m_variables.get(i);
      boolean let = v.getVariableKind() == Variable.LET;
      sb.append(ind).append(let ? "let " : "for ").append(v);
      if (m_counters.get(i) != null)
        sb.append(" at ").append(m_counters.get(i));
      // let prints := and for prints in, so the dump reads like the source, with each sequence
      // indented one level deeper.
      sb.append(let ? " :=\n" : " in\n");
      v.getSequence().toString(sb, indent + 1);
      sb.append('\n');
    }
    if (m_where != null) {
      sb.append(ind).append("where\n");
      m_where.toString(sb, indent + 1);
      sb.append('\n');
    }
    sb.append(ind).append("return\n");
    m_return.toString(sb, indent + 1);
  }
}
