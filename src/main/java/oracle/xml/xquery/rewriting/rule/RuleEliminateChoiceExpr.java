/*
 * Resolves a CHOICE expression to one of its arguments as a top-down rule. The first argument
 * carrying the choice_to_push annotation replaces the choice, and if no argument carries it, the
 * first argument does. Every other expression fails unchanged.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleEliminateChoiceExpr extends AbstractTopDownRule
{
   /*---------------------------------------------------------------------
    |  rewritePre
    ---------------------------------------------------------------------*/
   public Expression rewritePre(OptimizerData optData, Expression expr)
      throws XQueryException {

      char kind = expr.getExpressionKind();
      if (kind == Expression.FIRSTORDER) {
         FirstOrderExpression fos = (FirstOrderExpression)expr;
         if (fos.getOperator().equals(CompilerConstants.CHOICE)) {
            int chosen = 0;

            {
               int idx = 0;
               Iterator it = fos.getArguments().iterator();
               while (it.hasNext()) {
                  Expression ex = (Expression)it.next();
                  // Only whether the annotation is present matters, not its value. The loop stops
                  // at the first match, so with the second and third arguments annotated, chosen
                  // is 1.
                  if (null != ex.getAnnotation("choice_to_push")) {
                     chosen = idx;
                     printInLog("chosen="+chosen);
                     break;
                  }
                  idx++;
               }
            }
            List args = fos.getArguments();
            return pass(0, (Expression)args.get(chosen));
         }
      }
      return fail(0);
   }

   protected final static Logger logger = Logger.getLogger(RuleEliminateChoiceExpr.class.getName());
   private final static void printInLog(String s)
   {
      // Messages are emitted only when FINEST is enabled for this class's logger.
      if (logger.isLoggable(Level.FINEST)) logger.finest(s);
   }   

}
