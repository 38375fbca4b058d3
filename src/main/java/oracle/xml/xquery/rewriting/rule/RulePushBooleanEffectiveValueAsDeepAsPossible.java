package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Moves effective boolean value computations down to the expressions whose values they test:
 * <ul>
 * <li>boolean(if (C) then A else B) -> if (C) then boolean(A) else boolean(B)</li>
 * <li>boolean(E) -> E, where E is a boolean operator (and, or, not, boolean) itself</li>
 * </ul>
 */
public class RulePushBooleanEffectiveValueAsDeepAsPossible extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (!isBooleanEffectiveValue(expr)) {
      return fail(0);
    }
    FirstOrderExpression ebv = (FirstOrderExpression) expr;
    Expression arg = ebv.getArguments().get(0);
    if (arg.getExpressionKind() == Expression.IF) {
      IfThenElseExpression ite = (IfThenElseExpression) arg;
      // Each branch gets its own effective boolean value, and the if replaces the outer boolean
      // call.
      ite.setThen(wrap(ite.getThen()));
      ite.setElse(wrap(ite.getElse()));
      // The branch types changed, so the cached type is recomputed.
      ite.resetType();
      return pass(0, ite);
    }
    if (arg.getExpressionKind() == Expression.FIRSTORDER) {
      Operator op = ((FirstOrderExpression) arg).getOperator();
      if (op == CompilerConstants.AND || op == CompilerConstants.OR || op == CompilerConstants.NOT
          || op == CompilerConstants.BOOLEFFVALUE) {
        // These operators already yield a single boolean, whose effective boolean value is itself.
        return pass(1, arg);
      }
    }
    return fail(1);
  }

  private static boolean isBooleanEffectiveValue(Expression expr) {
    return expr.getExpressionKind() == Expression.FIRSTORDER
        && ((FirstOrderExpression) expr).getOperator() == CompilerConstants.BOOLEFFVALUE;
  }

  private static Expression wrap(Expression expr) {
    // An operand that is already boolean(...) is not wrapped again.
    if (isBooleanEffectiveValue(expr)) {
      return expr;
    }
    Expression ebv = new FirstOrderExpression(expr.getContext(), CompilerConstants.BOOLEFFVALUE, expr);
    ebv.setSourceLocation(expr.getSourceLocation());
    return ebv;
  }
}
