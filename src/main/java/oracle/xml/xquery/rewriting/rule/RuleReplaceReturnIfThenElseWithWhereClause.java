/*
 * Moves the test of a return-level if whose else branch is empty into a new where clause of the
 * FLWGDOR, and leaves the then branch as the return.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * ... return if (C) then R else () -> ... where C return R
 */
public class RuleReplaceReturnIfThenElseWithWhereClause extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    Expression ret = flwgdor.getReturn();
    if (ret.getExpressionKind() != Expression.IF) {
      return fail(1);
    }
    IfThenElseExpression ite = (IfThenElseExpression) ret;
    if (!CompilerTools.isEmptyExpr(ite.getElse())) {
      return fail(2);
    }
    // The condition is wrapped in its effective boolean value. Tuples that fail it used to return
    // (), so dropping them with a where clause leaves the result unchanged.
    flwgdor.addWhereClause(CompilerTools.wrapBooleanEffValue(ite.getIf(), data.getTypeChecker()));
    flwgdor.setReturn(ite.getThen());
    flwgdor.resetType();
    return pass(0, flwgdor);
  }
}
