package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleInsertAndInIf extends AbstractTopDownRule {
   public Expression rewritePre(OptimizerData data, Expression expr) {
      if (expr.getExpressionKind() != Expression.IF) {
         return fail(0);
      }

      IfThenElseExpression  ifExpr = (IfThenElseExpression) expr;
      Expression condition = ifExpr.getIf();

      if (condition.getExpressionKind() == Expression.FIRSTORDER && ((FirstOrderExpression) condition).getOperator() == CompilerConstants.AND) {
         return fail(1);
      }

      List args = new ArrayList();
      args.add(condition);

      FirstOrderExpression andExpr = new FirstOrderExpression(ifExpr.getContext(), CompilerConstants.AND, args);

      andExpr.setSourceLocation(condition.getSourceLocation());
      ifExpr.setIf(andExpr);
      
      return pass(0, ifExpr);
   }
}
