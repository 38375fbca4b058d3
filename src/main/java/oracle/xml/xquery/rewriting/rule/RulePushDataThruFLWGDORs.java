package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * data(for ... return R) -> for ... return data(R), and the same for the effective data of
 * nodes: atomization distributes over the items the FLWGDOR returns.
 */
public class RulePushDataThruFLWGDORs extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    Operator op = RulePushDataThruConcatenate.dataOperator(expr);
    if (op == null) {
      return fail(0);
    }
    Expression arg = ((FirstOrderExpression) expr).getArguments().get(0);
    if (arg.getExpressionKind() != Expression.FLWGDOR) {
      return fail(1);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) arg;
    // The FLWGDOR is changed in place and returned instead of the data call, which is dropped.
    flwgdor.setReturn(RulePushDataThruConcatenate.wrap(op, flwgdor.getReturn()));
    // The return now yields atomized values, so the type computed for the old return no longer
    // holds.
    flwgdor.resetType();
    return pass(0, flwgdor);
  }
}
