package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Annotates the free variables of expressions having an asynchronous operator
 * so that they are forced to be materialized.
 */
public final class RuleMaterializeAsyncVariables extends AbstractTopDownRule {
    @Override
    public Expression rewritePre(OptimizerData optData, Expression expr) throws XQueryException {
        if (expr.getExpressionKind() != Expression.FIRSTORDER) {
            return fail(0);
        }
        
        FirstOrderExpression fo = (FirstOrderExpression) expr;
        if (!fo.getOperator().isAsync()) {
            return fail(1);
        }
        
        if (expr.getAnnotation("alreadyMaterializedAsyncVars") != null) {
            return fail(2);
        }
        
        boolean modified = false;
        for (Variable v: fo.getFreeVariables()) {
            char varKind = v.getVariableKind();
            if (varKind == Variable.FOR || varKind == Variable.LET) {
                v.replaceAnnotation("force_mat", true);
                modified = true;
            }
        }
        expr.putAnnotation("alreadyMaterializedAsyncVars", true);

        return modified ? pass(0, fo) : fail(2);
    }
}
