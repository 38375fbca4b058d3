package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * This rule eliminates an EffectiveDataOfNode expression.
 * <ul>
 * <li>effectivedataofnode(e) -> e</li>
 * </ul>
 */
public class RuleEliminateEffectiveDataOfNode extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FIRSTORDER)
      return fail(0);
    FirstOrderExpression fome = (FirstOrderExpression) expr;
    if (fome.getOperator() == CompilerConstants.EFF_DATA_OF_NODE) {
      return pass (0, (Expression) fome.getArguments().get(0));
    }
    return fail(1);
  }
}
