package oracle.xml.xquery.rewriting.rule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CodeGenData;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Evaluates at compile time a call of a deterministic built-in operator, without side effects
 * and node construction, whose arguments are all constants, when its value is the empty sequence
 * or one atomic value: 1 + 2 -> 3, fn:concat("a", "b") -> "ab". A call whose evaluation raises
 * an error, or whose constants are not of the types the operator takes, is left to run time (it
 * may never be evaluated).
 */
public class RuleEvaluateConstantExpressions extends AbstractBottomUpRule {

  /** Operators that depend on the dynamic context or report through it. */
  private static final Set<Operator> s_dynamic = new HashSet<Operator>(Arrays.asList(new Operator[] {
    CompilerConstants.CURRENT_DATE, CompilerConstants.CURRENT_TIME, CompilerConstants.CURRENT_DATETIME,
    CompilerConstants.POSITION, CompilerConstants.LAST, CompilerConstants.TRACE,
    CompilerConstants.ERROR, CompilerConstants.ERROR1, CompilerConstants.ERROR2, CompilerConstants.ERROR3,
    CompilerConstants.COMPILE_ERROR }));

  public Expression rewritePost(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(0);
    }
    FirstOrderExpression call = (FirstOrderExpression) expr;
    Operator op = call.getOperator();
    List<Expression> args = call.getArguments();
    // Calls with side effects, new nodes or dynamic-context dependence must run at run time. Calls
    // with no arguments are not folded.
    if (args.isEmpty() || !op.isBaseOperator() || !op.isFunction() || op.hasSideEffects()
        || op.createsNewNodes() || s_dynamic.contains(op)) {
      return fail(1);
    }
    for (int i = 0; i < args.size(); i++) {
      if (args.get(i).getExpressionKind() != Expression.CONSTANT) {
        return fail(2);
      }
      // a constant of another type than the operator takes sits in a branch never taken
      // (typeswitch, instance of): the call is left alone
      XQueryType param = i < op.getArity() ? op.getTypeNthArgument(i) : null;
      if (param != null && !data.getTypeChecker().returnType(args.get(i)).isSubtypeOf(param)) {
        return fail(6);
      }
    }
    Token value;
    try {
      // The call is evaluated now on a fresh code generation context.
      TokenIterator it = call.codeGen(new CodeGenData(call.getContext()));
      it.open();
      try {
        value = it.next();
        // Only an empty result or a single atomic item folds. A second next() is read only after
        // an atomic first item.
        if (value != null && (!(value instanceof AtomicToken) || it.next() != null)) {
          return fail(3);
        }
      } finally {
        // The iterator is closed on every path, including the early fail(3).
        it.close();
      }
    } catch (XQueryException e) {
      // The error is left to run time, since the call may never be evaluated there.
      return fail(4);
    }
    // A null first item means the result is the empty sequence.
    Expression result = value == null
      ? CompilerTools.generateEmptySeqExpr(call.getContext())
      : new ConstantExpression(call.getContext(), value.materialize());
    result.setSourceLocation(call.getSourceLocation());
    return pass(0, result);
  }
}
