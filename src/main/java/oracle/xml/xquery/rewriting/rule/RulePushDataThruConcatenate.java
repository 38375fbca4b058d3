/*
 * Distributes a one-argument data or effective-data-of-node call over the members of a
 * concatenation and builds a new concatenation of the wrapped members. The two static helpers
 * recognise such a call and build a call for one member. They are package-visible so that the
 * other push rules can reuse them.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * data((E1, ..., En)) -> (data(E1), ..., data(En)), and the same for the effective data of nodes.
 */
public class RulePushDataThruConcatenate extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    Operator op = dataOperator(expr);
    if (op == null) {
      return fail(0);
    }
    // The cast and get(0) are valid because dataOperator returns non-null only for a FIRSTORDER
    // call with exactly one argument.
    Expression arg = ((FirstOrderExpression) expr).getArguments().get(0);
    if (!RuleFlattenSequencesInSequences.isConcatenate(arg)) {
      return fail(1);
    }
    List<Expression> items = ((FirstOrderExpression) arg).getArguments();
    // Each member gets its own call with the same operator, so data((a, b, c)) yields (data(a),
    // data(b), data(c)). A concatenation with no members yields an empty new concatenation.
    List<Expression> pushed = new ArrayList<Expression>(items.size());
    for (Expression item : items) {
      pushed.add(wrap(op, item));
    }
    Expression result = new FirstOrderExpression(expr.getContext(), CompilerConstants.CONCATENATE, pushed);
    // The new concatenation keeps the source location of the data call it replaces.
    result.setSourceLocation(expr.getSourceLocation());
    return pass(0, result);
  }

  /** The operator of a one argument data or effective-data-of-node call, else null. */
  static Operator dataOperator(Expression expr) {
    // The kind is checked before the cast, so any other expression yields null instead of failing
    // the cast.
    if (expr.getExpressionKind() != Expression.FIRSTORDER) {
      return null;
    }
    FirstOrderExpression call = (FirstOrderExpression) expr;
    Operator op = call.getOperator();
    if ((op == CompilerConstants.DATA || op == CompilerConstants.EFF_DATA_OF_NODE)
        && call.getArguments().size() == 1) {
      return op;
    }
    return null;
  }

  static Expression wrap(Operator op, Expression arg) {
    // The new call takes the argument's source location, so each pushed call points at its own
    // member.
    Expression call = new FirstOrderExpression(arg.getContext(), op, arg);
    call.setSourceLocation(arg.getSourceLocation());
    return call;
  }
}
