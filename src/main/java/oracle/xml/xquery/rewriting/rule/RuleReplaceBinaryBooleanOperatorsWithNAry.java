/*
 * Flattens nested boolean calls: when a first-order or/and call has arguments that are calls of
 * the same operator, their arguments are spliced in place. For example, or(or(a, b), c) becomes
 * or(a, b, c). Only direct arguments are merged in one call.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
  Merges chains of binary `or` and `and` operators into n-ary ones.
*/
public class RuleReplaceBinaryBooleanOperatorsWithNAry extends AbstractTopDownRule {

@Override
public Expression rewritePre (OptimizerData data, Expression inExpr)
{
  if(inExpr.getExpressionKind() != Expression.FIRSTORDER)
    return fail(0);

  FirstOrderExpression expr = (FirstOrderExpression) inExpr;
  if(expr.getOperator() == CompilerConstants.OR || expr.getOperator() == CompilerConstants.AND) {
    List<Expression> args = expr.getArguments();
    List<Expression> newArgs = new ArrayList<Expression>();
    boolean found = false; // need to remember whether any modification was done
    for (Expression operand : args) {
      // Only the identical operator is spliced, so and(or(a, b), c) keeps its or argument.
      if (operand.getExpressionKind() == Expression.FIRSTORDER && ((FirstOrderExpression)operand).getOperator() == expr.getOperator()) {
        newArgs.addAll( ((FirstOrderExpression)operand).getArguments() );
        found = true;
      } else {
        newArgs.add(operand);
      }
    }
    // Without any merged operand the rule fails instead of passing the unchanged expression.
    if (found) {
      expr.setArguments(newArgs);
      expr.setSourceLocation(inExpr.getSourceLocation());
      return pass(0, expr);
    }
  }
  
  return fail(1);
}

}
