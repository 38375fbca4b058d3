package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * data(rename(E, name)) -> data(E): renaming a node does not change its typed value. The same for
 * the effective data of nodes.
 */
public class RulePushDataThruRename extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (RulePushDataThruConcatenate.dataOperator(expr) == null) {
      return fail(0);
    }
    FirstOrderExpression call = (FirstOrderExpression) expr;
    Expression arg = call.getArguments().get(0);
    if (arg.getExpressionKind() != Expression.FIRSTORDER
        || ((FirstOrderExpression) arg).getOperator() != CompilerConstants.RENAME) {
      return fail(1);
    }
    // Only the first argument of the rename call is kept. The name argument is dropped along with
    // the rename.
    call.setArgument(0, ((FirstOrderExpression) arg).getArguments().get(0));
    // The argument changed, so the cached type of the call is stale.
    call.resetType();
    return pass(0, call);
  }
}
