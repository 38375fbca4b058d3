package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * exists(if (C) then A else B) -> if (C) then exists(A) else exists(B), and the same for empty;
 * with B = () the else branch becomes a constant (false() for exists, true() for empty) that the
 * if rules fold further.
 */
public class RulePushExistsEmptyThruIf extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(0);
    }
    FirstOrderExpression call = (FirstOrderExpression) expr;
    Operator op = call.getOperator();
    // Fails with 1 unless the call is exists or empty with a single argument.
    if ((op != CompilerConstants.EXISTS && op != CompilerConstants.EMPTY) || call.getArguments().size() != 1) {
      return fail(1);
    }
    Expression arg = call.getArguments().get(0);
    if (arg.getExpressionKind() != Expression.IF) {
      return fail(2);
    }
    IfThenElseExpression ite = (IfThenElseExpression) arg;
    // The same operator wraps both branches, so exists stays exists and empty stays empty. The
    // condition is unchanged.
    ite.setThen(RulePushDataThruConcatenate.wrap(op, ite.getThen()));
    ite.setElse(RulePushDataThruConcatenate.wrap(op, ite.getElse()));
    // The branches now return booleans instead of the old item types.
    ite.resetType();
    return pass(0, ite);
  }
}
