package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Moves a where clause below a for clause that follows it when that for clause iterates over a
 * relational source, so that the for clauses over relational sources of one FLWGDOR end up side
 * by side (and can be evaluated by one SQL statement); filtering before or after such a for
 * clause keeps the same tuples in the same order.
 */
public class RuleJuxtaposePushableClausesInFLWGDOR extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    if (!juxtapose(((GeneralFLWGDORExpression) expr).getClauses())) {
      return fail(1);
    }
    expr.resetType();
    return pass(0, expr);
  }

  private static boolean juxtapose(List<Clause> clauses) {
    boolean changed = false;
    // The bound i + 1 < size ensures every where has a next clause to swap with.
    for (int i = 0; i + 1 < clauses.size(); i++) {
      Clause clause = clauses.get(i);
      // Join clauses hold their own clause lists, which are handled recursively.
      if (clause.getKind() == Clause.JOIN_CLAUSE) {
        changed |= juxtapose(((GeneralFLWGDORExpression.JoinClause) clause).getClauses());
        continue;
      }
      if (clause.getKind() != Clause.WHERE_CLAUSE || !isPushableFor(clauses.get(i + 1))) {
        continue;
      }
      // After the swap, the where is at i + 1 and is met again, so one pass moves it below a whole
      // run of pushable fors: [W, F1, F2] -> [F1, W, F2] -> [F1, F2, W].
      clauses.set(i, clauses.get(i + 1));
      clauses.set(i + 1, clause);
      changed = true;
    }
    return changed;
  }

  /** A for clause over a relational access function (possibly navigated). */
  static boolean isPushableFor(Clause clause) {
    // A for clause with a count variable is not pushable.
    if (clause.getKind() != Clause.FOR_CLAUSE
        || ((GeneralFLWGDORExpression.ForClause) clause).hasCountVariable()) {
      return false;
    }
    Expression seq = ((GeneralFLWGDORExpression.ForClause) clause).getForVariable().getSequence();
    // Match expressions (navigation) are stripped until the access function underneath is reached.
    while (seq.getExpressionKind() == Expression.MATCH) {
      seq = CompilerTools.bypassMatchExpr(seq);
    }
    return CompilerTools.isRelationalAccessFunction(seq);
  }
}
