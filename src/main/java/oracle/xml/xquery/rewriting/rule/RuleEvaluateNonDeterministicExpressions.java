package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

/**
 * Decides existence tests on expressions whose values are not known before run time (such as
 * fn:current-dateTime() or a node constructor), but whose number of items is:
 * exists(E) -> true() and empty(E) -> false() when E gives at least one item by construction,
 * exists(()) -> false() and empty(()) -> true(). E is dropped, so it must call no operator with
 * side effects. "By construction" is decided on the shape of E (constants, node constructors,
 * sequences with such an item, calls of operators declared to return at least one item), not on
 * inferred types.
 */
public class RuleEvaluateNonDeterministicExpressions extends AbstractBottomUpRule {

  public Expression rewritePost(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(0);
    }
    FirstOrderExpression call = (FirstOrderExpression) expr;
    Operator op = call.getOperator();
    if ((op != CompilerConstants.EXISTS && op != CompilerConstants.EMPTY) || call.getArguments().size() != 1) {
      return fail(1);
    }
    Expression arg = call.getArguments().get(0);
    // Any operator with side effects anywhere in E blocks the rule, because E is dropped.
    for (Operator used : arg.getOperators()) {
      if (used.hasSideEffects()) {
        return fail(2);
      }
    }
    boolean exists;
    // Arguments that are neither known empty nor known non-empty are left alone.
    if (CompilerTools.isEmptyExpr(arg)) {
      exists = false;
    } else if (isNonEmpty(arg)) {
      exists = true;
    } else {
      return fail(3);
    }
    // empty is the negation of exists.
    boolean value = op == CompilerConstants.EXISTS ? exists : !exists;
    Expression result = new FirstOrderExpression(call.getContext(),
        value ? CompilerConstants.TRUE : CompilerConstants.FALSE, new ArrayList<Expression>(0));
    result.setSourceLocation(call.getSourceLocation());
    return pass(0, result);
  }

  private static boolean isNonEmpty(Expression e) {
    switch (e.getExpressionKind()) {
    case Expression.CONSTANT: // constant
    case Expression.NODECONSTR:     // node constructor
      return true;
    case Expression.FIRSTORDER: {
      FirstOrderExpression call = (FirstOrderExpression) e;
      // A sequence is non-empty as soon as one of its items is, for example (E, 1).
      if (call.getOperator() == CompilerConstants.CONCATENATE) {
        for (Expression item : call.getArguments()) {
          if (isNonEmpty(item)) {
            return true;
          }
        }
        return false;
      }
      // A declared return type of exactly one, or one or more, guarantees an item. Null,
      // empty-sequence and none types never do.
      XQueryType t = call.getOperator().getReturnType();
      return t != null && !XQueryType.EMPTY_SEQ.equals(t) && !XQueryType.NONE.equals(t)
          && (t.quantifier() == XQueryType.QUANT_ONE || t.quantifier() == XQueryType.QUANT_PLUS);
    }
    // Variables, FLWGDORs and other shapes may be empty, so they never count as non-empty.
    default:
      return false;
    }
  }
}
