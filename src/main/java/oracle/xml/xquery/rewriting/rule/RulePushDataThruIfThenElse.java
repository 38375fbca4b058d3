package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * data(if (C) then A else B) -> if (C) then data(A) else data(B), and the same for the effective
 * data of nodes.
 */
public class RulePushDataThruIfThenElse extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    Operator op = RulePushDataThruConcatenate.dataOperator(expr);
    if (op == null) {
      return fail(0);
    }
    Expression arg = ((FirstOrderExpression) expr).getArguments().get(0);
    if (arg.getExpressionKind() != Expression.IF) {
      return fail(1);
    }
    IfThenElseExpression ite = (IfThenElseExpression) arg;
    // Both branches are wrapped. The condition is untouched because it is only tested for its
    // boolean value, never atomized.
    ite.setThen(RulePushDataThruConcatenate.wrap(op, ite.getThen()));
    ite.setElse(RulePushDataThruConcatenate.wrap(op, ite.getElse()));
    // Both branches now return atomized values, so the cached type is stale.
    ite.resetType();
    return pass(0, ite);
  }
}
