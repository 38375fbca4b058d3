/*
 * rewritePost builds a new argument list for a concatenation and replaces the old list only when
 * something was spliced. isConcatenate is also used by RuleFilterUnsatisfiablePartsInMatch.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * (a, (b, c), d) -> (a, b, c, d): the arguments of a concatenation that are concatenations
 * themselves are spliced into it.
 */
public class RuleFlattenSequencesInSequences extends AbstractBottomUpRule {

  public Expression rewritePost(OptimizerData data, Expression expr) {
    if (!isConcatenate(expr)) {
      return fail(0);
    }
    FirstOrderExpression concat = (FirstOrderExpression) expr;
    List<Expression> args = concat.getArguments();
    List<Expression> flat = new ArrayList<Expression>(args.size());
    // Without this flag, calls with no nested concatenation would be reported as passes though
    // nothing changed.
    boolean changed = false;
    for (Expression arg : args) {
      if (isConcatenate(arg)) {
        // Splicing goes one level deep per call: (a, (b, (c))) becomes (a, b, (c)) here.
        flat.addAll(((FirstOrderExpression) arg).getArguments());
        changed = true;
      } else {
        flat.add(arg);
      }
    }
    if (!changed) {
      return fail(1);
    }
    concat.setArguments(flat);
    // The argument list changed, so the cached type is reset.
    concat.resetType();
    return pass(0, concat);
  }

  static boolean isConcatenate(Expression expr) {
    return expr.getExpressionKind() == Expression.FIRSTORDER
        && ((FirstOrderExpression) expr).getOperator() == CompilerConstants.CONCATENATE;
  }
}
