/*
 * A top-down rule over FLWGDOR expressions. cleanup walks a clause list and recurses into the
 * clause lists of join branches. It drops where conditions that are true(), and where clauses that
 * end up with no condition. On any change the rule resets the cached type and returns the same
 * expression. That counts as a change, so the iterator runs another pass.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Removes the true() conditions that moving conditions into joins leaves behind: true()
 * conjuncts of where clauses, and where clauses left with no other condition (also inside join
 * branches).
 */
public class RuleCleanupConditions extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    if (!cleanup(((GeneralFLWGDORExpression) expr).getClauses())) {
      return fail(1);
    }
    // A removed where clause may have shaped the cached type, so it is cleared and inferred
    // afresh.
    expr.resetType();
    return pass(0, expr);
  }

  private static boolean cleanup(List<Clause> clauses) {
    boolean changed = false;
    // The list is walked back to front so that remove(i) only shifts clauses already visited.
    for (int i = clauses.size() - 1; i >= 0; i--) {
      Clause clause = clauses.get(i);
      if (clause.getKind() == Clause.JOIN_CLAUSE) {
        changed |= cleanup(((GeneralFLWGDORExpression.JoinClause) clause).getClauses());
        continue;
      }
      if (clause.getKind() != Clause.WHERE_CLAUSE) {
        continue;
      }
      Expression cond = ((GeneralFLWGDORExpression.WhereClause) clause).getExpression();
      List<Expression> conjuncts = CompilerTools.getConjunctiveConditionsFromExpression(cond);
      // A null result means the condition is not a conjunction. Then the clause goes only if the
      // whole condition is true().
      if (conjuncts == null) {
        if (CompilerTools.isTrue(CompilerTools.bypassBooleanEffValue(cond))) {
          clauses.remove(i);
          changed = true;
        }
        continue;
      }
      // Also walked backward so that remove(j) keeps the lower indexes valid; for example, [a,
      // true(), true()] becomes [a].
      for (int j = conjuncts.size() - 1; j >= 0; j--) {
        if (CompilerTools.isTrue(CompilerTools.bypassBooleanEffValue(conjuncts.get(j)))) {
          conjuncts.remove(j);
          changed = true;
        }
      }
      // With every conjunct true, the where clause filters nothing and is removed.
      if (conjuncts.isEmpty()) {
        clauses.remove(i);
        changed = true;
      }
    }
    return changed;
  }
}
