package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

/**
 * This rule inserts the effective-data-of-node function into applications of count, exists and empty
 * whose argument is not of a subtype of anyAtomicType*.
 */
public class RuleInsertEffectiveDataOfNode extends AbstractTopDownRule {
   public Expression rewritePre(OptimizerData data, Expression expr) {
      if (expr.getExpressionKind() != Expression.FIRSTORDER) {
         return fail(0);
      }

      FirstOrderExpression call = (FirstOrderExpression) expr;
      
      if (call.getOperator() != CompilerConstants.COUNT && call.getOperator() != CompilerConstants.EXISTS && call.getOperator() != CompilerConstants.EMPTY) {
         return fail(3);
      }

      Expression argument = (Expression) call.getArguments().get(0);
      
      if (argument.getExpressionKind() == Expression.FIRSTORDER && ((FirstOrderExpression) argument).getOperator() == CompilerConstants.EFF_DATA_OF_NODE) {
         return fail(1);
      }
      
      if (data.getTypeChecker().returnType(argument).isSubtypeOf(XQueryType.ANYATOMICTYPE_STAR)) {
         return fail(2);
      }
 
      List args = new ArrayList();
      args.add(argument);
      FirstOrderExpression effData = new FirstOrderExpression(call.getContext(), CompilerConstants.EFF_DATA_OF_NODE, args);
      call.getArguments().set(0, effData);

      return pass(0, call);
   }
}
