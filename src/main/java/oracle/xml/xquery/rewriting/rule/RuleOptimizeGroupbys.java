package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.GroupbyClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.GroupbyClause.GroupbyImplementation;
import oracle.xml.xquery.compiler.tools.ExpressionComparator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * A hash group by right after an order by (or cluster by) whose first keys are the grouping keys
 * gets its input clustered already: it becomes a pre-clustered group by, which groups neighbouring
 * tuples without hashing.
 */
public class RuleOptimizeGroupbys extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    List<Clause> clauses = ((GeneralFLWGDORExpression) expr).getClauses();
    boolean changed = false;
    // Starts at 1, since the clause before the group by is inspected.
    for (int i = 1; i < clauses.size(); i++) {
      if (clauses.get(i).getKind() != Clause.GROUPBY_CLAUSE) {
        continue;
      }
      GroupbyClause group = (GroupbyClause) clauses.get(i);
      // Only hash group bys are switched. Other implementations are kept.
      if (group.getImplementation() != GroupbyImplementation.HASH) {
        continue;
      }
      Clause before = clauses.get(i - 1);
      List<Expression> keys;
      if (before.getKind() == Clause.ORDERBY_CLAUSE) {
        keys = ((GeneralFLWGDORExpression.OrderbyClause) before).getOrderingExpressions();
      } else if (before.getKind() == Clause.CLUSTERBY_CLAUSE) {
        keys = ((GeneralFLWGDORExpression.ClusterbyClause) before).getClusteringExpressions();
      } else {
        continue;
      }
      // For example, order by $a, $b, $c followed by group by on $b and $a clusters the input,
      // since its first two keys are $a and $b.
      if (clusters(keys, group.getGroupbyVariables())) {
        group.setImplementation(GroupbyImplementation.PRECLUSTERED);
        changed = true;
      }
    }
    return changed ? pass(0, expr) : fail(1);
  }

  /** Whether the keys start with the expressions of the grouping variables, in any order. */
  private static boolean clusters(List<Expression> keys, List<ForLetVariable> groupVars) {
    // No grouping variables, or fewer keys than grouping variables, means no clustering.
    if (groupVars.isEmpty() || keys.size() < groupVars.size()) {
      return false;
    }
    for (ForLetVariable v : groupVars) {
      boolean found = false;
      // Only the first n keys are searched, where n is the number of grouping variables. A key
      // beyond them does not cluster the input.
      for (int k = 0; k < groupVars.size() && !found; k++) {
        // A grouping variable's expression is its sequence.
        found = ExpressionComparator.equal(keys.get(k), v.getSequence());
      }
      if (!found) {
        return false;
      }
    }
    return true;
  }
}
