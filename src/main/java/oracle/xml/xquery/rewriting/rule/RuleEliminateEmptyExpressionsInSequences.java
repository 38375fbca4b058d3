package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 *  This rule eliminates empty sequence constructors within a sequence.
 * <ul>
 * <li>(empty(),expr1,expr2,...,empty(),exprn) -> (expr1,expr2,...,exprn)</li>
 * </ul>
 */

public class RuleEliminateEmptyExpressionsInSequences extends AbstractBottomUpRule
{

   public Expression rewritePost(OptimizerData data, Expression e) {
      if (e.getExpressionKind() != Expression.FIRSTORDER)
         return fail(0);
      
      FirstOrderExpression foe = (FirstOrderExpression) e;
      
      if (foe.getOperator() == CompilerConstants.CONCATENATE) {        
         List newExpressions = this.eliminateEmptyExpressions(foe.getArguments ());      

         if (newExpressions.size () == foe.getArguments ().size ())
           return fail (1);         
         foe.setArguments(newExpressions);         
         return pass (1, foe);
      }
      
      return fail(2);
   }

   
   private List<Expression> eliminateEmptyExpressions(List<Expression> exprs)
   {
      List <Expression> newExprs = new ArrayList();
      Iterator it = exprs.iterator();
      
      while (it.hasNext()) {
         Expression expr = (Expression) it.next();
         if (expr.getExpressionKind() == Expression.FIRSTORDER &&
             ((FirstOrderExpression) expr).getOperator() == CompilerConstants.CONCATENATE &&
             ((FirstOrderExpression) expr).getArguments().isEmpty())
            ; // empty expression => do nothing
         else
            newExprs.add(expr);
      }
      
      return newExprs;
      
   }
   
}
