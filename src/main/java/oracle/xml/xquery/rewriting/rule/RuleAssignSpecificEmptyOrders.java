package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.EmptyOrder;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Once SQL has been generated (which may take any order of empty keys), the order by keys whose
 * empty order is still ANY (keys that only cluster) get the default order for empty sequences of
 * the static context, so that the sort the query runs is fully specified.
 */
public class RuleAssignSpecificEmptyOrders extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    EmptyOrder order = expr.getContext().getDefaultOrderForEmptySequences();
    // With no usable default in the context, ANY would stay unresolved, so LEAST is used instead.
    if (order == null || order == EmptyOrder.ANY) {
      order = EmptyOrder.LEAST;
    }
    return assign(((GeneralFLWGDORExpression) expr).getClauses(), order) ? pass(0, expr) : fail(1);
  }

  private static boolean assign(List<Clause> clauses, EmptyOrder order) {
    boolean changed = false;
    for (Clause clause : clauses) {
      if (clause.getKind() == Clause.JOIN_CLAUSE) {
        changed |= assign(((GeneralFLWGDORExpression.JoinClause) clause).getClauses(), order);
      } else if (clause.getKind() == Clause.ORDERBY_CLAUSE) {
        List<EmptyOrder> orders = ((GeneralFLWGDORExpression.OrderbyClause) clause).getEmptyOrders();
        // A null list means the clause has no per-key empty orders.
        for (int i = 0; orders != null && i < orders.size(); i++) {
          // Only ANY is replaced, so explicit orders stay and a second pass reports no change.
          if (orders.get(i) == EmptyOrder.ANY) {
            orders.set(i, order);
            changed = true;
          }
        }
      }
    }
    return changed;
  }
}
