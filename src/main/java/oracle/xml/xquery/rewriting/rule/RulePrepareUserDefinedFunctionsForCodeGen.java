package oracle.xml.xquery.rewriting.rule;

import java.util.HashSet;
import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.Optimizer;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.rewriting.framework.OptimizerFactory;

/**
 * Gives each user defined function that is still called (it was not inlined) its optimized body
 * before code generation, so that the code of the call is generated from it. A copy of the
 * normalized body is optimized, since the inlining rules copy the normalized body. The body of a
 * function whose optimization is under way (a recursive call) is left to that optimization.
 */
public class RulePrepareUserDefinedFunctionsForCodeGen extends AbstractTopDownRule {

  /**
   * Functions whose bodies are being optimized on this thread. Optimizing a body can reach calls
   * of the same function again.
   */
  private static final ThreadLocal<Set<UserDefinedFunction>> s_inProgress =
    new ThreadLocal<Set<UserDefinedFunction>>() {
      protected Set<UserDefinedFunction> initialValue() {
        return new HashSet<UserDefinedFunction>();
      }
    };

  public Expression rewritePre(OptimizerData data, Expression expr) throws XQueryException {
    if (expr.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(0);
    }
    Operator op = ((FirstOrderExpression) expr).getOperator();
    if (!(op instanceof UserDefinedFunction)) {
      return fail(1);
    }
    UserDefinedFunction udf = (UserDefinedFunction) op;
    // A function with errors or without a normalized body is skipped. So is one already given an
    // optimized body, which is set only once.
    if (udf.hasErrors() || udf.getNormalizedBody() == null || udf.getOptimizedBody() != null) {
      return fail(2);
    }
    Set<UserDefinedFunction> inProgress = s_inProgress.get();
    // add returns false for a function already in progress. A recursive call leaves the body to
    // the outer optimization.
    if (!inProgress.add(udf)) {
      return fail(3);
    }
    try {
      // Sequential bodies get the sequential optimizer, all others the core one.
      Optimizer.Kind kind = udf.getCategory() == ExpressionCategory.SEQUENTIAL
        ? Optimizer.Kind.SEQUENTIAL : Optimizer.Kind.CORE;
      udf.setOptimizedBody(OptimizerFactory.getInstance().createOptimizer(kind)
                           .optimizeExpression(udf.getNormalizedBody().copy()));
    } finally {
      // Removed even when optimization throws, so a failure does not mark the function in progress
      // for later calls on this thread.
      inProgress.remove(udf);
    }
    // The call expression itself is unchanged. Only the function gained a body.
    return pass(0, expr);
  }
}
