/*
 * Debug rewrite rule that, during a top-down pass, writes the root expression's string form to the
 * optimizer debug logger at FINE level when the rule visits that root.
 */
package oracle.xml.xquery.rewriting.rule.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.rewriting.framework.OptimizerDebug;

public class RulePrintPlan extends AbstractTopDownRule {
    @Override
    public Expression rewritePre(OptimizerData args, Expression node) {
        // This is an identity check, so only the root held in args is printed, not each
        // subexpression.
        if(args.getExpression()==node) {
            Logger logger = OptimizerDebug.getInstance().getLogger();
            if(logger.isLoggable(Level.FINE)) {
                logger.fine(node.toString());
                return pass(0, null);
            }
        }
        return fail(1);
    }
}
