/*
 * Marks operands whose duplicates cannot change the result with ignoresDuplicates set to TRUE.
 * These are the arguments of first-order operators that report ignoresDuplicates and the binding
 * sequences of quantified variables. Only the children are marked, never the visited expression
 * itself, and other expression kinds fail.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.QuantifiedExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleAnnotateExpressionWithIgnoresDuplicates extends AbstractTopDownRule
{
    @Override
    public Expression rewritePre(OptimizerData data, Expression expr)
    {   
        // first-order expression
        if(expr.getExpressionKind() == Expression.FIRSTORDER)
        {
            FirstOrderExpression fexpr= (FirstOrderExpression) expr;
            if(fexpr.getOperator().ignoresDuplicates())
            {
                List<Expression> args=fexpr.getArguments();
                for (Expression arg :args)
                {
                    arg.replaceAnnotation("ignoresDuplicates", Boolean.TRUE);
                }
            }
            // Passes for every first-order expression, including when the operator keeps
            // duplicates and no argument was marked.
            return pass(1,null);
        }
        // quantified expression
        else if (expr.getExpressionKind() == Expression.QUANTIFIER)
        {
            QuantifiedExpression qexpr = (QuantifiedExpression) expr;
            List<ForLetVariable> forVars = qexpr.getQuantifiedVariables();
            for(ForLetVariable var: forVars)
            {
                var.getSequence().replaceAnnotation("ignoresDuplicates", Boolean.TRUE);
            }
            // Quantified expressions always mark all their variable sequences and pass.
            return pass(2,null);
        }
        return fail(0);
    }
}
