/*
 * Marks expressions whose item order cannot matter with ignoresOrder set to TRUE. The visited
 * expression is marked itself when its static type holds at most one item. In addition, arguments
 * of order-insensitive first-order operators, the sequences of quantified variables and the input
 * of an unstable sort are marked. The flag match records whether any mark was placed and decides
 * between pass and fail.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.QuantifiedExpression;
import oracle.xml.xquery.compiler.SortExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

public class RuleAnnotateExpressionWithIgnoresOrder extends AbstractTopDownRule
{
    @Override
    public Expression rewritePre(OptimizerData data, Expression expr)
    {
        boolean match = false;
        XQueryType type = data.getTypeChecker().returnType(expr);
        // A single item or an empty sequence has no order to keep. For example, a type of
        // quantifier one or QUES gets the mark, while a star-quantified type does not.
        if (type.quantifier() == XQueryType.QUANT_ONE || type.quantifier() == XQueryType.QUANT_QUES)
        {
            expr.replaceAnnotation("ignoresOrder", Boolean.TRUE);
            match = true;
        }
        switch (expr.getExpressionKind())
        {
        case Expression.FIRSTORDER: // first-order expression
            {   
                FirstOrderExpression fexpr= (FirstOrderExpression) expr;
                if(fexpr.getOperator().ignoresOrder())
                {
                    List<Expression> args=fexpr.getArguments();
                    for (Expression arg :args)
                    {
                        arg.replaceAnnotation("ignoresOrder", Boolean.TRUE);
                    }
                    match = true;
                }
                break;
            }
        case Expression.QUANTIFIER: // quantified expression
            {
                QuantifiedExpression qexpr = (QuantifiedExpression) expr;
                List<ForLetVariable> forVars = qexpr.getQuantifiedVariables();
                for(ForLetVariable var: forVars)
                {
                    var.getSequence().replaceAnnotation("ignoresOrder", Boolean.TRUE);
                }
                match = true;
                break;
            }
        case Expression.SORT: // sort expression
            {
                SortExpression sexpr = (SortExpression) expr;
                // A stable sort must keep the input order of equal keys, so its input is marked
                // only when the sort is not stable.
                if (!sexpr.getIsStable())
                {
                    sexpr.getVariable().getSequence().replaceAnnotation("ignoresOrder", Boolean.TRUE);
                    match = true;
                }
                break;
            }
        }
        return match ? pass(0, null) : fail(0);
    }
}
