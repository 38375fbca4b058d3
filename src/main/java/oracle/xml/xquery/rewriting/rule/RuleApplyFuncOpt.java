/*
 * A top-down rule that turns a one-argument call of f whose argument is a call of g into a single
 * call of h over g's own arguments. h is looked up in the binding the optimizer data keeps for f's
 * operator. The rule returns a new expression and leaves putting it in the tree to the iterator.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.metadata.FuncBinding;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Applies the function optimizations registered in the function bindings of the optimizer data:
 * f(g(X1, ..., Xn)) -> h(X1, ..., Xn), where the binding of f maps g to h.
 */
public class RuleApplyFuncOpt extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(0);
    }
    FirstOrderExpression f = (FirstOrderExpression) expr;
    FuncBinding binding = data.getBindingForFun(f.getOperator());
    // Only one argument is allowed, since the result keeps nothing but g's arguments; in f(g(a),
    // b) the b would be lost.
    if (binding == null || !binding.hasRules() || f.getArguments().size() != 1) {
      return fail(1);
    }
    Expression arg = f.getArguments().get(0);
    if (arg.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(2);
    }
    FirstOrderExpression g = (FirstOrderExpression) arg;
    Operator h = binding.getTargetExpression(g.getOperator());
    // If g(x, y) were mapped to an h of arity 1, the call would not fit, so the rule declines.
    if (h == null || h.getArity() != g.getArguments().size()) {
      return fail(3);
    }
    Expression result = new FirstOrderExpression(f.getContext(), h, g.getArguments());
    // The new call takes f's place, so it also takes f's source location for error reports.
    result.setSourceLocation(f.getSourceLocation());
    return pass(0, result);
  }
}
