package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
  This rule strips away redundant function calls:
  it removes the `fence()` operator,
  and replaces an `and()` operator with a single argument by that argument.
  @see oracle.xml.xquery.compiler.FirstOrderExpression
*/
public class RuleRemoveRedundantOperators extends AbstractTopDownRule {

@Override
public Expression rewritePre (OptimizerData data, Expression inExpr)
{
  if (inExpr.getExpressionKind() != Expression.FIRSTORDER) {
    return fail(0);
  }

  FirstOrderExpression expr = (FirstOrderExpression) inExpr;
  Operator op = expr.getOperator();
  List<Expression> args = expr.getArguments();
  if (op == CompilerConstants.FENCE) {
    return pass(0, args.get(0));
  } else if (op == CompilerConstants.AND && args.size() == 1) {
    return pass(1, args.get(0));
  } else {
    return fail(1);
  }
}

}
