package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.operators.GenericOperatorMappings;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleReplaceGenericOperatorsWithSpecificOperators
    extends AbstractBottomUpRule
{
  public RuleReplaceGenericOperatorsWithSpecificOperators() {
    super();
  }

  public Expression rewritePost(OptimizerData optData, Expression expr) {
    if (expr.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(0);
    }
    FirstOrderExpression theFnExpr = (FirstOrderExpression) expr;

    // Remove unary plus
    if (theFnExpr.getOperator() == CompilerConstants.GENERIC_UNARY_PLUS) {
      return pass(0, (Expression) theFnExpr.getArguments().get(0));
    }

    // Map the generic operator to a type-specific one; null means no mapping applies
    GenericOperatorMappings.Result res = GenericOperatorMappings.mapGenericOperator(
        theFnExpr, optData.getTypeChecker());
    if (res != null) {
      theFnExpr.setOperator(res.getOperator());
      if (res.getSwap()) {
        swapArgs(theFnExpr);
      }
      return pass(1, theFnExpr);
    } else {
      return fail(1);
    }
  }

  private static void swapArgs(FirstOrderExpression expr) {
    swapArgs(expr, 0, 1);
  }

  private static void swapArgs(FirstOrderExpression expr, int a, int b) {
    List args = expr.getArguments();
    Expression tmp = (Expression) args.get(a);
    args.set(a, args.get(b));
    args.set(b, tmp);
  }

}
