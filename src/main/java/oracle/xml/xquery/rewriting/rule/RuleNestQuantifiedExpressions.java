/*
 * Rewrites a quantified expression so it binds one variable at a time, or removes the quantifier
 * when its variable's sequence has exactly one item. rewritePre looks only at the first quantified
 * variable and asks the optimizer's type checker for the static quantifier of its sequence. If
 * that is exactly one, the variable is bound by a let FLWGDOR or substituted in. Otherwise the
 * first variable is split off into an outer quantifier around the remaining ones. Repeated
 * application leaves a chain of single-variable quantifiers.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.QuantifiedExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public class RuleNestQuantifiedExpressions extends AbstractTopDownRule
{
    public RuleNestQuantifiedExpressions()
    {
    }

    public Expression rewritePre(OptimizerData optimizerdata, Expression expression)
    {
        QuantifiedExpression quantifiedexpression;
        if(expression.getExpressionKind() != Expression.QUANTIFIER)
            return fail(0);
        quantifiedexpression = (QuantifiedExpression)expression;
        List list = quantifiedexpression.getQuantifiedVariables();
        // Assumes the quantifier has at least one variable.
        ForLetVariable forletvariable = (ForLetVariable)list.get(0);
        if(list.size() == 1)
        {
            Expression expression1 = quantifiedexpression.getPredicate();
            // With a sequence of exactly one item, some and every both reduce to testing the
            // predicate on that item.
            if(optimizerdata.getTypeChecker().returnType(forletvariable.getSequence()).quantifier() == XQueryType.QUANT_ONE)
            {
                Expression expression3;
                // When the variable appears more than once, it is bound by a let so the sequence
                // is not copied into each use; otherwise its one use is replaced by the sequence
                // in a copy of the predicate.
                if(expression1.computeOccurences(forletvariable, 2) > 1)
                {
                    expression3 = makeLetFLWGDOR(quantifiedexpression.getContext(), forletvariable, expression1);
                    expression3.setSourceLocation(forletvariable.getSourceLocation());
                    return pass(0, expression3);
                } else
                {
                    Substitution substitution = new Substitution();
                    substitution.put(forletvariable, forletvariable.getSequence());
                    return pass(1, expression1.copy(substitution));
                }
            } else
            {
                // A single variable over a sequence of any other cardinality is already in its
                // final form.
                return fail(1);
            }
        }
        // The first variable is removed from the original quantifier before any branch below, so
        // every multi-variable path reuses that quantifier with one variable fewer.
        list.remove(0);
        Expression expression2;
        List list1;
        if(optimizerdata.getTypeChecker().returnType(forletvariable.getSequence()).quantifier() == XQueryType.QUANT_ONE)
        {
            Expression expression4;
            // Same choice as the single-variable case, applied to the shortened quantifier:
            // let-bind when used more than once, substitute otherwise.
            if(quantifiedexpression.computeOccurences(forletvariable, 2) > 1)
            {
                expression4 = makeLetFLWGDOR(quantifiedexpression.getContext(), forletvariable, quantifiedexpression);
                expression4.setSourceLocation(forletvariable.getSourceLocation());
                return pass(2, expression4);
            } else
            {
                Substitution substitution1 = new Substitution();
                substitution1.put(forletvariable, forletvariable.getSequence());
                return pass(3, quantifiedexpression.copy(substitution1));
            }
        }
        list1 = new ArrayList();
        list1.add(forletvariable);
        // E.g. some $a in A, $b in B satisfies P becomes some $a in A satisfies (some $b in B
        // satisfies P), keeping the quantifier type.
        expression2 = new QuantifiedExpression(quantifiedexpression.getContext(), list1, quantifiedexpression, quantifiedexpression.getQuantifierType());
        expression2.setSourceLocation(forletvariable.getSourceLocation());
        return pass(4, expression2);
    }

    /**
     * Builds a FLWGDOR with a single let clause for the variable and the given expression as its
     * return.
     */
    private Expression makeLetFLWGDOR(Context context, ForLetVariable forletvariable, Expression expression)
    {
        List list = new ArrayList();
        list.add(new GeneralFLWGDORExpression.LetClause(forletvariable));
        return new GeneralFLWGDORExpression(context, list, expression);
    }
}
