package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.context.BasicExtension;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.security.FilterProvider;
import oracle.xml.xquery.security.SecurityProvider;

/**
 * Applies the access control filters of the security provider: a call of a data source function
 * for which the filter provider has a (one argument) filter is replaced by filter(call), so that
 * only the items the user may see flow into the query.
 */
public class RuleApplyFilters extends AbstractTopDownRule {

  private static final String FILTERED = "filtered";

  public Expression rewritePre(OptimizerData data, Expression expr) {
    // Both the wrapper and the wrapped call carry the mark, so neither is wrapped again, whether
    // on a later pass or when the traversal reaches the call as the wrapper's child.
    if (expr.getExpressionKind() != Expression.FIRSTORDER || expr.getAnnotation(FILTERED) != null) {
      return fail(0);
    }
    FirstOrderExpression call = (FirstOrderExpression) expr;
    Operator op = call.getOperator();
    // Operators without an annotation are never filtered.
    if (op.getAnnotation() == null) {
      return fail(1);
    }
    BasicExtension be = (BasicExtension) call.getContext().getProductExtension();
    SecurityProvider sp = be == null ? null : be.getSecurityProvider();
    FilterProvider fp = sp == null ? null : sp.getFilterProvider();
    if (fp == null) {
      return fail(2);
    }
    Operator filter = fp.getAccessControlFilter(op);
    // The filter gets the call as its single argument, so only a one-argument filter fits.
    if (filter == null || filter.getArity() != 1) {
      return fail(3);
    }
    call.putAnnotation(FILTERED, Boolean.TRUE);
    Expression filtered = new FirstOrderExpression(call.getContext(), filter, call);
    filtered.setSourceLocation(call.getSourceLocation());
    filtered.putAnnotation(FILTERED, Boolean.TRUE);
    return pass(0, filtered);
  }
}
