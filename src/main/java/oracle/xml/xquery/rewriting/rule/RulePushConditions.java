package oracle.xml.xquery.rewriting.rule;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
Moves the `where` clauses of an `FLWGDOR` expression to the earliest position
in their clause list: just after the last clause that binds one of the input
variables of the condition. A condition is not moved across a clause that
changes which tuples there are or how they are numbered (`group by`,
`distinct by`, `cluster by`, a limit, a join), nor is a condition that is not
deterministic. The clause lists of joins are processed as well.
<p>
The non-quantified variant leaves conditions holding a quantified
(`some`/`every`) expression in place.
@see oracle.xml.xquery.compiler.GeneralFLWGDORExpression
*/
public class RulePushConditions extends AbstractTopDownRule {

  private static final char QUANTIFIED_EXPRESSION_KIND = '\t';

  private final boolean m_pushQuantified;

/** Constructs the rule instance which pushes all conditions. */
public RulePushConditions()
{
  this(true);
}

/** Constructs a rule instance.
@param pushQuantified if `false`, conditions holding a quantified
expression are not moved.
*/
public RulePushConditions(boolean pushQuantified)
{
  m_pushQuantified = pushQuantified;
}

@Override
public Expression rewritePre (OptimizerData data, Expression inExpr)
{
  if (inExpr.getExpressionKind() != Expression.FLWGDOR)
    return fail(0);

  GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) inExpr;
  if (!pushWheresInClauseList(flwgdor.getClauses()))
    return fail(1);
  return pass(0, flwgdor);
}

// processes a clause list and the clause lists of its joins; true if a clause moved
private boolean pushWheresInClauseList (List<GeneralFLWGDORExpression.Clause> clauses)
{
  boolean moved = false;
  for (int i = 0; i < clauses.size(); i++) {
    GeneralFLWGDORExpression.Clause clause = clauses.get(i);

    if (clause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE) {
      moved |= pushWheresInClauseList(((GeneralFLWGDORExpression.JoinClause) clause).getClauses());
      continue;
    }
    if (clause.getKind() != GeneralFLWGDORExpression.Clause.WHERE_CLAUSE)
      continue;

    GeneralFLWGDORExpression.WhereClause where = (GeneralFLWGDORExpression.WhereClause) clause;
    Expression condition = where.getExpression();
    if (!condition.isFunction() || (!m_pushQuantified && containsQuantified(condition)))
      continue;

    Set<Variable> inputVars = where.getFreeVariables();
    // context variables are not bound by clauses
    for (Iterator<Variable> it = inputVars.iterator(); it.hasNext();)
      if ('\u0004' == it.next().getVariableKind())
        it.remove();

    // search backwards for the earliest position the where can be moved to
    int insertionPoint = i;
    for (int k = i - 1; k >= 0; k--) {
      GeneralFLWGDORExpression.Clause preceder = clauses.get(k);
      if (!isTransparent(preceder.getKind()))
        break;
      if (!inputVars.isEmpty() && inputVars.removeAll(preceder.getOutputVariables()))
        break;
      insertionPoint = k;
    }

    if (insertionPoint < i) {
      clauses.remove(i);
      clauses.add(insertionPoint, where);
      moved = true;
    }
  }
  return moved;
}

// whether a condition may move in front of a clause of this kind
private static boolean isTransparent (char kind)
{
  switch (kind) {
    case GeneralFLWGDORExpression.Clause.FOR_CLAUSE:
    case GeneralFLWGDORExpression.Clause.LET_CLAUSE:
    case GeneralFLWGDORExpression.Clause.ORDERBY_CLAUSE:
      return true;
    default:
      return false;
  }
}

private static boolean containsQuantified (Expression expr)
{
  if (expr.getExpressionKind() == QUANTIFIED_EXPRESSION_KIND)
    return true;
  for (Expression child : expr.getChildren())
    if (containsQuantified(child))
      return true;
  return false;
}

}
