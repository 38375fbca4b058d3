package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;

/**
 * A predicate: seq[filter]. The sequence is bound to a let variable; the filter is evaluated
 * with the context item (dot), the context position and the context size (last) bound, and
 * keeps the items for which it is true, or, when numeric, the item at that position. A rewrite
 * turns it into a FLWOR or an nth() call before code generation.
 */
public class FilterExpression extends SecondOrderExpression
{
  private final ForLetVariable m_sequence;
  private final ForLetVariable m_dot;
  private final ForLetVariable m_last;
  private final CountVariable m_position;
  private Expression m_filter;

  public FilterExpression(Context ctx, ForLetVariable sequence, ForLetVariable dot,
                          ForLetVariable last, CountVariable position, Expression filter)
  {
    super(ctx, FILTER);
    // All four variables and the filter are required; the variables have no meaning apart from
    // this predicate.
    if (sequence == null || dot == null || last == null || position == null || filter == null)
      throw new IllegalArgumentException();
    m_sequence = sequence;
    m_dot = dot;
    m_last = last;
    m_position = position;
    m_filter = filter;
  }

  /** The let variable bound to the filtered sequence. */
  public ForLetVariable getSequence()
  {
    return m_sequence;
  }

  /** The context item, bound to each item of the sequence. */
  public ForLetVariable getDot()
  {
    return m_dot;
  }

  /** The context size. */
  public ForLetVariable getLast()
  {
    return m_last;
  }

  /** The context position. */
  public CountVariable getPosition()
  {
    return m_position;
  }

  public Expression getFilter()
  {
    return m_filter;
  }

  public List<Variable> getSecondOrderVariables()
  {
    // In order: sequence, context item, context size, context position.
    List<Variable> vars = new ArrayList<Variable>(4);
    vars.add(m_sequence);
    vars.add(m_dot);
    vars.add(m_last);
    vars.add(m_position);
    return vars;
  }

  public List<Expression> getSecondOrderFunctions()
  {
    List<Expression> fns = new ArrayList<Expression>(1);
    fns.add(m_filter);
    return fns;
  }

  public List<Expression> getChildren()
  {
    List<Expression> kids = new ArrayList<Expression>(2);
    // Only the filtered sequence and the filter are children; dot, last and position own no child
    // expression here.
    kids.add(m_sequence.getSequence());
    kids.add(m_filter);
    return kids;
  }

  public void replaceChild(Expression oldChild, Expression newChild)
  {
    if (m_sequence.getSequence() == oldChild)
      m_sequence.setSequence(newChild);
    if (m_filter == oldChild)
      m_filter = newChild;
  }

  protected Expression copyImpl(Substitution sub)
  {
    // All four variables are mapped before the filter is copied, so the filter's references point
    // to the new copies. The mappings are removed afterwards.
    ForLetVariable seq = (ForLetVariable) m_sequence.fullCopy(sub);
    sub.put(m_sequence, seq);
    ForLetVariable dot = (ForLetVariable) m_dot.fullCopy(sub);
    sub.put(m_dot, dot);
    ForLetVariable last = (ForLetVariable) m_last.fullCopy(sub);
    sub.put(m_last, last);
    CountVariable pos = (CountVariable) m_position.fullCopy(sub);
    sub.put(m_position, pos);
    FilterExpression copy = new FilterExpression(m_ctx, seq, dot, last, pos, m_filter.copy(sub));
    sub.remove(m_sequence);
    sub.remove(m_dot);
    sub.remove(m_last);
    sub.remove(m_position);
    return copy;
  }

  /**
   * The items of the sequence, at most one when the sequence has at most one item or the filter
   * is a number.
   */
  protected XQueryType returnTypeNoCache(boolean structural)
  {
    XQueryType seqType = m_sequence.getSequence().returnType(structural);
    int q = seqType.quantifier();
    // A filter such as $s[1] on item()* gives item()?. A sequence of one item still gives ?,
    // because the filter may drop it; anything else gives *.
    boolean atMostOne = q == XQueryType.QUANT_ONE || q == XQueryType.QUANT_QUES
      || m_filter.returnType(structural).isSubtypeOf(XQueryType.NUMERIC_QUES);
    return XQueryType.of(seqType.primeType(), atMostOne ? XQueryType.QUANT_QUES : XQueryType.QUANT_STAR);
  }

  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException
  {
    // Only the sequence variable and the filter are checked; dot, last and position are not
    // checked here.
    m_sequence.typeCheck(structural, strongCheck);
    m_filter.typeCheck(structural, strongCheck);
    return returnType(structural);
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitFilterExpression(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    sb.append(StringTools.indent(indent)).append("filter ").append(m_dot).append(" in\n");
    m_sequence.getSequence().toString(sb, indent + 1);
    sb.append('\n').append(StringTools.indent(indent)).append("by\n");
    m_filter.toString(sb, indent + 1);
  }
}
