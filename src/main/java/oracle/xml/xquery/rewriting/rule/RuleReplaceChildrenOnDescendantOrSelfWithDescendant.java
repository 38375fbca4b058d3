/*
 * Rewrites children(descendant-or-self(x)) into descendant(x) by changing the outer first-order
 * call in place: the call takes over the inner call's arguments and its operator is switched.
 * Other shapes fail with code 1 when the argument is not a first-order call and with code 2
 * otherwise.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
  Replaces the `children` operator applied to a `descendant-or-self`
  operator by the `descendant` operator applied to the latter's arguments.
  @see oracle.xml.xquery.compiler.FirstOrderExpression
*/
public class RuleReplaceChildrenOnDescendantOrSelfWithDescendant
                extends AbstractTopDownRule

{

@Override
public Expression rewritePre (OptimizerData data, Expression inExpr)
{
  if(inExpr.getExpressionKind() != Expression.FIRSTORDER)
    return fail(0);

  FirstOrderExpression expr = (FirstOrderExpression) inExpr;
  if (expr.getOperator() == CompilerConstants.CHILDREN) {
    // Only the first argument is examined, as the children operator is applied to one input here.
    Expression innerExpr = expr.getArguments().get(0);
    if (innerExpr.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(1);
    } else {
      FirstOrderExpression innerFunExpr = (FirstOrderExpression) innerExpr;
      if (innerFunExpr.getOperator() == CompilerConstants.DESCENDANT_OR_SELF) {
        // The outer node is reused, so only its operator and arguments change, and the inner call
        // is dropped.
        expr.setArguments(innerFunExpr.getArguments());
        expr.setOperator(CompilerConstants.DESCENDANT);
        return pass(0, expr);
      }
    }
  }

  return fail(2);
}

}
