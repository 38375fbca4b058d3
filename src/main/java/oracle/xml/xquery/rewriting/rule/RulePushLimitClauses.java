package oracle.xml.xquery.rewriting.rule;


import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Moves a limit clause in front of the let clauses before it whose variables its bounds do not
 * read: lets do not change the number or order of the tuples, so the same tuples are kept, the
 * lets are computed for the kept tuples only, and the limit gets next to the clauses it can be
 * pushed into (SQL).
 */
public class RulePushLimitClauses extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    // Only let clauses directly before the limit are passed, and only those binding nothing its
    // bounds read. A limit after any other clause stays where it is.
    if (!RulePushReorderingClauses.moveUpPastLets(((GeneralFLWGDORExpression) expr).getClauses(),
                                                  Clause.LIMIT_CLAUSE)) {
      return fail(1);
    }
    // The clause order changed, so the cached type is reset.
    expr.resetType();
    return pass(0, expr);
  }
}
