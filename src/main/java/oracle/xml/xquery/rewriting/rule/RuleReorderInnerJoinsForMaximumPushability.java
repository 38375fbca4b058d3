package oracle.xml.xquery.rewriting.rule;

import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * J1 J2 where C -> J2 J1 where C, for independent inner join branches J1 and J2 when C reads the
 * variables of J1 and not those of J2: C then follows the join it belongs to and
 * {@link RulePushConditionsIntoJoins} (which runs in the same iterator) moves it into J1. Only in
 * FLWGDORs whose result order does not matter (annotated ignoresOrder).
 */
public class RuleReorderInnerJoinsForMaximumPushability extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    // Swapping the joins changes the order of the tuples, so the rewrite only applies when the
    // FLWGDOR is annotated as ignoring order.
    if (expr.getExpressionKind() != Expression.FLWGDOR || !Boolean.TRUE.equals(expr.getAnnotation("ignoresOrder"))) {
      return fail(0);
    }
    List<Clause> clauses = ((GeneralFLWGDORExpression) expr).getClauses();
    // Looks at each window of three clauses: two joins followed by a where.
    for (int i = 0; i + 2 < clauses.size(); i++) {
      Clause where = clauses.get(i + 2);
      if (where.getKind() != Clause.WHERE_CLAUSE
          || !RuleRotateJuxtaposedSameSourceInnerJoins.areSwappable(clauses.get(i), clauses.get(i + 1))) {
        continue;
      }
      Set<Variable> read = where.getFreeVariables();
      // The variables bound inside each join branch.
      Set<Variable> first = CompilerTools.getClauseListSchema(((JoinClause) clauses.get(i)).getClauses());
      Set<Variable> second = CompilerTools.getClauseListSchema(((JoinClause) clauses.get(i + 1)).getClauses());
      boolean readsFirst = false;
      boolean readsSecond = false;
      for (Variable v : read) {
        readsFirst |= first.contains(v);
        readsSecond |= second.contains(v);
      }
      // Swaps only when C reads the first join and not the second. If C read both, the swap would
      // not help. If it read only the second, that join is already next to C.
      if (readsFirst && !readsSecond) {
        Clause j1 = clauses.get(i);
        clauses.set(i, clauses.get(i + 1));
        clauses.set(i + 1, j1);
        expr.resetType();
        // At most one swap per application.
        return pass(0, expr);
      }
    }
    return fail(1);
  }
}
