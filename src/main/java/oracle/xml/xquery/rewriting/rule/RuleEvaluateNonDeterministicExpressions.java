package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

/**
 * Decides existence tests on expressions whose values are not known before run time, but whose
 * number of items is: exists(E) -> true() and empty(E) -> false() when E returns at least one
 * item, exists(E) -> false() and empty(E) -> true() when E returns none. E is dropped, so it must
 * call no operator with side effects.
 */
public class RuleEvaluateNonDeterministicExpressions extends AbstractBottomUpRule {

  public Expression rewritePost(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != '\u0002') {
      return fail(0);
    }
    FirstOrderExpression call = (FirstOrderExpression) expr;
    Operator op = call.getOperator();
    if ((op != CompilerConstants.EXISTS && op != CompilerConstants.EMPTY) || call.getArguments().size() != 1) {
      return fail(1);
    }
    Expression arg = call.getArguments().get(0);
    for (Operator used : arg.getOperators()) {
      if (used.hasSideEffects()) {
        return fail(2);
      }
    }
    XQueryType type = data.getTypeChecker().returnType(arg);
    boolean exists;
    if (XQueryType.EMPTY_SEQ.equals(type)) {
      exists = false;
    } else if (type.quantifier() == XQueryType.QUANT_ONE || type.quantifier() == XQueryType.QUANT_PLUS) {
      exists = true;
    } else {
      return fail(3);
    }
    boolean value = op == CompilerConstants.EXISTS ? exists : !exists;
    Expression result = new FirstOrderExpression(call.getContext(),
        value ? CompilerConstants.TRUE : CompilerConstants.FALSE, new ArrayList<Expression>(0));
    result.setSourceLocation(call.getSourceLocation());
    return pass(0, result);
  }
}
