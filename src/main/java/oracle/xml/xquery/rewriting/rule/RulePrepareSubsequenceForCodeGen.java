package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.util.CollectionTools;

/**
 * subsequence-internal(S, start, length, start + length) -> subsequence-internal(S, start, length)
 * <p>The end position is kept beside the length only for the limit clause rewrites; code is
 * generated from the three argument form.
 */
public class RulePrepareSubsequenceForCodeGen extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FIRSTORDER
        || ((FirstOrderExpression) expr).getOperator() != CompilerConstants.SUBSEQUENCE_INTERNAL4) {
      return fail(0);
    }
    List<Expression> args = ((FirstOrderExpression) expr).getArguments();
    // The fourth argument, the end position, is dropped. For example, subsequence-internal(S, 3,
    // 5, 8) becomes subsequence-internal(S, 3, 5).
    Expression result = new FirstOrderExpression(expr.getContext(), CompilerConstants.SUBSEQUENCE_INTERNAL3,
        CollectionTools.newList(args.get(0), args.get(1), args.get(2)));
    result.setSourceLocation(expr.getSourceLocation());
    return pass(0, result);
  }
}
