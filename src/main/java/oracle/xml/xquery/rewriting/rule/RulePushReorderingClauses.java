package oracle.xml.xquery.rewriting.rule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Moves order by and cluster by clauses in front of the let clauses before them whose variables
 * their keys do not read, so that the reordering follows the clauses producing the tuples
 * directly (and can be evaluated with them, in SQL). Lets are computed per tuple, so computing
 * them after the reordering gives the same tuples in the same order.
 */
public class RulePushReorderingClauses extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    List<Clause> clauses = ((GeneralFLWGDORExpression) expr).getClauses();
    boolean changed = moveUpPastLets(clauses, Clause.ORDERBY_CLAUSE);
    // The |= operator ensures cluster by clauses are moved even when order by clauses already
    // moved.
    changed |= moveUpPastLets(clauses, Clause.CLUSTERBY_CLAUSE);
    if (!changed) {
      return fail(1);
    }
    expr.resetType();
    return pass(0, expr);
  }

  /**
   * Moves each clause of the given kind in front of the let clauses right before it that bind
   * nothing it reads; true if one moved.
   */
  static boolean moveUpPastLets(List<Clause> clauses, char kind) {
    boolean changed = false;
    // Starts at 1 because a clause at index 0 has nothing before it to pass.
    for (int i = 1; i < clauses.size(); i++) {
      Clause clause = clauses.get(i);
      if (clause.getKind() != kind) {
        continue;
      }
      Set<Variable> read = clause.getFreeVariables();
      int to = i;
      // Walks back over consecutive lets only. It stops at the first non-let, or at the first let
      // binding a variable the clause reads.
      while (to > 0 && clauses.get(to - 1).getKind() == Clause.LET_CLAUSE) {
        // A fresh set each time, since retainAll below modifies it.
        Set<Variable> bound = clauses.get(to - 1).getOutputVariables(new HashSet<Variable>());
        bound.retainAll(read);
        if (!bound.isEmpty()) {
          break;
        }
        to--;
      }
      if (to < i) {
        // Example: [for, let a, let b, order] with i = 3 and to = 1 becomes [for, order, let a,
        // let b]. Index i then holds a let, so no unvisited clause is skipped.
        clauses.remove(i);
        clauses.add(to, clause);
        changed = true;
      }
    }
    return changed;
  }
}
