/*
 * Represents a nested-loop join between a left and a right for/let variable, with a join condition
 * and a return expression. Code generation compiles the left sequence, then the right sequence,
 * and hands both iterators and the condition to the inherited codeGenNestedLoop. Copying makes new
 * variables first and then copies the condition and return expression against them, so the copies
 * refer to the new variables. Type checking is not supported and always throws.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class NLJoinExpression extends JoinExpression {
  private Expression m_joinCondition;

  public NLJoinExpression(Context ctx, ForLetVariable lVar, ForLetVariable rVar, Expression cond,
          Expression ret, byte join, byte blockedInputMode) {
    super(ctx, lVar, rVar, ret, join, JoinExpression.NL_IMPL, blockedInputMode);
    m_joinCondition = cond;
  }

  public Expression getJoinCondition() {
    return m_joinCondition;
  }

  /**
   * Right sequence first, then the join condition; the left sequence is not included.
   */
  public List<Expression> getSecondOrderFunctions() {
    List<Expression> fns = new ArrayList<Expression>(2);
    fns.add(m_right.getSequence());
    fns.add(m_joinCondition);
    return fns;
  }

  protected Expression copyImpl(Substitution subst) {
    // Extends a private copy of the caller's substitution, so the old-to-new variable mappings
    // reach the condition and return copies while the caller's substitution stays unchanged.
    Substitution localSubst = new Substitution();
    localSubst.putAll(subst);

    // The variables themselves are copied with the caller's substitution, before their own
    // mappings are added.
    ForLetVariable lVarCopy = (ForLetVariable)m_left.fullCopy(subst);
    localSubst.put(m_left, lVarCopy);
    ForLetVariable rVarCopy = (ForLetVariable)m_right.fullCopy(subst);
    localSubst.put(m_right, rVarCopy);
    Expression condCopy = m_joinCondition.copy(localSubst);
    Expression retCopy = m_return.copy(localSubst);

    return new NLJoinExpression(m_ctx, lVarCopy, rVarCopy, condCopy, retCopy, m_kind, m_blockedInputMode);
  }

  protected XQueryType typeCheckNoCache(boolean useTypemap, boolean useStatic) {
    throw new UnsupportedOperationException();
  }

  public List<Expression> getChildren() {
    // Order is left sequence, right sequence, condition, return; the sequences are reached through
    // the variables rather than held in fields.
    List<Expression> children = new ArrayList<Expression>(4);
    children.add(m_left.getSequence());
    children.add(m_right.getSequence());
    children.add(m_joinCondition);
    children.add(m_return);
    return children;
  }

  public void replaceChild(Expression oldChild, Expression newChild) {
    // The superclass handles its own children; only the join condition is checked here.
    super.replaceChild(oldChild, newChild);

    if (m_joinCondition == oldChild)
      m_joinCondition = newChild;
  }

  // - CodeGen -
  protected TokenIterator codeGenImpl(CodeGenData gen) throws XQueryException {
    // The left sequence is compiled before the right one.
    TokenIterator leftS = m_left.getSequence().codeGenCommonImpl(gen);
    TokenIterator rightS = m_right.getSequence().codeGenCommonImpl(gen);

    return codeGenNestedLoop(gen, leftS, rightS, m_joinCondition);
  }

  // - debug -

  public void toString(StringBuilder out, int level) {
    String kind = GeneralFLWGDORExpression.JoinClause.JoinKind.toString(m_kind);
    out.append(StringTools.indent(level)).append("join(").append(kind).append(",nl)\n");

    out.append(StringTools.indent(level)).append(m_left).append(":\n");
    m_left.getSequence().toString(out, level + 1);
    out.append("\n");
    out.append(StringTools.indent(level)).append(m_right).append(":\n");
    m_right.getSequence().toString(out, level + 1);
    out.append("\n");
    out.append(StringTools.indent(level)).append("on:\n");
    m_joinCondition.toString(out, level + 1);
    out.append('\n');

    out.append(StringTools.indent(level)).append("return:\n");
    m_return.toString(out, level + 1);
    out.append('\n');
  }
}
