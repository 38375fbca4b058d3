/*
 * Pulls complex sub-expressions out of aggregate calls that are bound by let clauses and binds
 * each one to a new let clause placed just before that let. The pulled-out expression is replaced
 * by a reference to the new variable. rewritePost walks the clause list, including nested join
 * clause lists, and hands each aggregate to the two mutually recursive replace methods. Those
 * methods share one list that collects the new variables in the order they are found. Constants
 * and variable references stay where they are, node constructors and a few first-order operators
 * are searched through, and every other expression is hoisted whole.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleMoveComplexExpressionsFromAggregatesIntoLets extends AbstractBottomUpRule
{
    public RuleMoveComplexExpressionsFromAggregatesIntoLets()
    {
    }

    /**
     * Non-FLWGDOR input gives fail(0); otherwise the clause list is edited in place and pass(0,
     * null) is returned whether or not any clause changed.
     */
    public Expression rewritePost(OptimizerData optimizerdata, Expression expression)
    {
        if(expression.getExpressionKind() != Expression.FLWGDOR)
            return fail(0);
        GeneralFLWGDORExpression generalflwgdorexpression = (GeneralFLWGDORExpression)expression;
        replaceExpressionsInClauseList(generalflwgdorexpression.getClauses());
        return pass(0, null);
    }

    private void replaceExpressionsInClauseList(List list)
    {
        // Walks backwards so that clauses inserted at index i only shift the current and later
        // entries, which have already been handled; earlier indices stay valid.
        for(int i = list.size() - 1; i >= 0; i--)
        {
            GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause)list.get(i);
            if(clause.getKind() == GeneralFLWGDORExpression.Clause.LET_CLAUSE)
            {
                GeneralFLWGDORExpression.LetClause letclause = (GeneralFLWGDORExpression.LetClause)clause;
                Expression expression = letclause.getLetVariable().getSequence();
                // Only the aggregate's children are rewritten, never the aggregate node itself, so
                // the let keeps its aggregate as its sequence.
                if(CompilerTools.isAggregate(expression))
                {
                    // Collects the let variables created for this one aggregate, in discovery
                    // order.
                    List list1 = new ArrayList();
                    replaceComplexExpressionsInChildren(list1, expression);
                    // Inserts the new lets at i, i+1, … so they precede the original let and keep
                    // discovery order; e.g. with hoisted A and B and the let at 2, A goes to 2, B
                    // to 3, and the original let moves to 4.
                    int j = i;
                    Variable variable;
                    for(Iterator iterator = list1.iterator(); iterator.hasNext(); list.add(j++, new GeneralFLWGDORExpression.LetClause((ForLetVariable)variable)))
                        variable = (Variable)iterator.next();

                }
                continue;
            }
            // Join clauses hold their own clause list, which is processed with the same backwards
            // insertion.
            if(clause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE)
                replaceExpressionsInClauseList(((GeneralFLWGDORExpression.JoinClause)clause).getClauses());
        }

    }

    /**
     * Returns the expression itself, possibly with rewritten children, or a reference to a new let
     * variable that now holds it; every new variable is appended to list.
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
            // Only these four operators are searched through; a first-order expression with any
            // other operator breaks out of the switch and is hoisted whole.
            if(firstorderexpression.getOperator() == CompilerConstants.CONCATENATE || firstorderexpression.getOperator() == CompilerConstants.GET_FIELD_VALUE || firstorderexpression.getOperator() == CompilerConstants.DATA || firstorderexpression.getOperator() == CompilerConstants.EFF_DATA_OF_NODE)
            {
                replaceComplexExpressionsInChildren(list, expression);
                return expression;
            }
            break;
        }
        // Fall-through case: the whole expression becomes the let's sequence, the source location
        // is copied so diagnostics still point at the original text, and a fresh reference to the
        // variable takes its place.
        ForLetVariable forletvariable = new ForLetVariable(expression.getContext(), expression, Variable.LET);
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
            // replaceChild is called only when a new reference came back, so unchanged children
            // are left untouched.
            if(expression2 != expression3)
                expression.replaceChild(expression2, expression3);
        }

    }
}
