/*
 * Hoists complex sub-expressions out of a FLWGDOR's return expression into new let clauses
 * appended after all existing clauses. In their place the return gets references to the new
 * variables. rewritePost drives the two mutually recursive replace methods, which share a list
 * that gathers the new variables in discovery order. Constants and variable references are kept,
 * node constructors and some tuple-building first-order operators are searched through, and
 * anything else is hoisted whole.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleMoveComplexExpressionsFromReturnIntoLets extends AbstractBottomUpRule
{
    public RuleMoveComplexExpressionsFromReturnIntoLets()
    {
    }

    public Expression rewritePost(OptimizerData optimizerdata, Expression expression)
    {
        if(expression.getExpressionKind() != Expression.FLWGDOR)
            return fail(0);
        GeneralFLWGDORExpression generalflwgdorexpression = (GeneralFLWGDORExpression)expression;
        List list = new ArrayList();
        // If the return itself is complex, it is replaced wholesale by a single variable
        // reference; setReturn is called either way.
        generalflwgdorexpression.setReturn(replaceComplexExpressions(list, generalflwgdorexpression.getReturn()));
        // Nothing hoisted gives fail(1), so the rule reports no change.
        if(list.isEmpty())
            return fail(1);
        List list1 = generalflwgdorexpression.getClauses();
        ForLetVariable forletvariable;
        // New lets go at the end of the clause list, after every existing clause, so each sees all
        // variables the return could see; they keep discovery order.
        for(Iterator iterator = list.iterator(); iterator.hasNext(); list1.add(new GeneralFLWGDORExpression.LetClause(forletvariable)))
            forletvariable = (ForLetVariable)iterator.next();

        return pass(0, generalflwgdorexpression);
    }

    /**
     * Returns the same expression, possibly with rewritten children, or a reference to a new let
     * variable bound to it.
     */
    private Expression replaceComplexExpressions(List list, Expression expression)
    {
        switch(expression.getExpressionKind())
        {
        case Expression.CONSTANT: // '\001'
        case Expression.COMPLEXCONSTANT: // '\016'
        case Expression.VARIABLE_REF: // '\013'
            return expression;

        case Expression.NODECONSTR: // '\b'
            replaceComplexExpressionsInChildren(list, expression);
            return expression;

        case Expression.FIRSTORDER: // '\002'
            FirstOrderExpression firstorderexpression = (FirstOrderExpression)expression;
            // The operators searched through here differ from the aggregate variant: tuple
            // construction, tuple concatenation and rename are included, and data extraction is
            // not.
            if(firstorderexpression.getOperator() == CompilerConstants.CONCATENATE || firstorderexpression.getOperator() == CompilerConstants.GET_FIELD_VALUE || firstorderexpression.getOperator() == CompilerConstants.CONSTRUCT_TUPLE || firstorderexpression.getOperator() == CompilerConstants.CONCAT_TUPLES || firstorderexpression.getOperator() == CompilerConstants.RENAME)
            {
                replaceComplexExpressionsInChildren(list, expression);
                return expression;
            }
            break;
        }
        // Default case: the whole expression becomes a let sequence with its source location
        // copied, and a reference to the variable is returned in its place.
        ForLetVariable forletvariable = new ForLetVariable(expression.getContext(), expression, ForLetVariable.LET);
        forletvariable.setSourceLocation(expression.getSourceLocation());
        list.add(forletvariable);
        return forletvariable.createRef(expression.getContext());
    }

    private void replaceComplexExpressionsInChildren(List list, Expression expression)
    {
        List list1 = expression.getChildren();
        for(Iterator iterator = list1.iterator(); iterator.hasNext();)
        {
            Expression expression2 = (Expression)iterator.next();
            Expression expression3 = replaceComplexExpressions(list, expression2);
            // replaceChild is called only when the child was actually swapped for a reference.
            if(expression2 != expression3)
                expression.replaceChild(expression2, expression3);
        }

    }
}
