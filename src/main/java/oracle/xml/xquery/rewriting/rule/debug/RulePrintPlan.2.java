package oracle.xml.xquery.rewriting.rule.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.rewriting.framework.OptimizerDebug;

public class RulePrintPlan extends AbstractTopDownRule {

    public RulePrintPlan() {
    }

    public Expression rewritePre (OptimizerData data, Expression expr) {
        Expression root = data.getExpression();

        // The plan is logged only once, at the root, and only when FINE logging is enabled. Every
        // other node, or a disabled logger, falls through to fail.
        if (root == expr) {
            Logger logger = OptimizerDebug.getInstance().getLogger();
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(expr.toString());
                return pass(0, null);
            }
        }

        return fail(1);
    }
}
