/*
 * Removes a one-argument function applied to its registered inverse. When the optimizer data binds
 * the outer call's operator to inverses, and the first inverse is the operator of the inner
 * one-argument call, the inner call's argument replaces both calls.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.metadata.FuncBinding;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * f(g(X)) -> X, where g is registered (in the function bindings of the optimizer data) as the
 * inverse of the one argument function f.
 */
public class RuleReduceInverse extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(0);
    }
    FirstOrderExpression f = (FirstOrderExpression) expr;
    FuncBinding binding = data.getBindingForFun(f.getOperator());
    if (binding == null || !binding.hasInverses() || f.getArguments().size() != 1) {
      return fail(1);
    }
    Expression arg = f.getArguments().get(0);
    if (arg.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(2);
    }
    FirstOrderExpression g = (FirstOrderExpression) arg;
    List<Expression> gArgs = g.getArguments();
    // Only the inverse at index 0 is compared. For f(g(X)) with g at index 0, X itself is returned
    // without being copied.
    if (gArgs.size() != 1 || binding.getInverse(0) != g.getOperator()) {
      return fail(3);
    }
    return pass(0, gArgs.get(0));
  }
}
