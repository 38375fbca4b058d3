/*
 * Marks every expression this top-down rule visits with ignoresOrder set to TRUE, replacing any
 * earlier value, and always passes with a null argument.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleAnnotateAllExpressionsWithIgnoresOrder extends AbstractTopDownRule
{
    @Override
    public Expression rewritePre(OptimizerData data, Expression expr)
    {
        expr.replaceAnnotation("ignoresOrder", Boolean.TRUE);
        return pass(0, null);
    }
}
