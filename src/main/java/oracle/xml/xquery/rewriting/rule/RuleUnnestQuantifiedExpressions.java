/*
 * Flattens quantified expressions nested as conjuncts of a quantifier's predicate. Only
 * quantifiers whose type flag is false are handled. The predicate is split into its conjuncts, and
 * each conjunct that is a quantifier of the same type gives its variables to the outer quantifier
 * and is replaced by its own predicate. The outer expression is changed in place and returned with
 * pass(0). When no conjunct matches, the rule fails with code 2.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.QuantifiedExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * unnests nested quantified expressions.
 *
 * A quantified expression with the same quantifier type that appears as a
 * conjunct of the outer predicate is merged into the outer one: its
 * variables are appended to the outer variables and the conjunct is
 * replaced by its own predicate.
 *
 */

public class RuleUnnestQuantifiedExpressions extends AbstractTopDownRule {

    /**
     * default constructor
     */
    public RuleUnnestQuantifiedExpressions() {
    }
    
    public Expression rewritePre(OptimizerData data,
                                 Expression           expr) {

        if(expr.getExpressionKind() != Expression.QUANTIFIER) {
            return fail(0);
        }

        QuantifiedExpression quan = (QuantifiedExpression) expr;

        if (quan.getQuantifierType()) {
            return fail(1);
        }

        List cv = quan.getQuantifiedVariables();
        Expression pred = quan.getPredicate();

        // A null result means the predicate is not a conjunction, and it is then handled as a
        // one-element list.
        List cl = CompilerTools.getConjunctiveConditionsFromExpression(pred);
        boolean replaced = false;
        if (cl == null) {
            // singleton
            cl = new ArrayList();
            cl.add(pred);
            // Marks that the predicate must be rebuilt from cl, because the one-element list is
            // not tied to the expression.
            replaced = true;
        }

        boolean modify = false;
        // Each conjunct is visited once, so a predicate put in by cl.set that is itself a
        // quantifier is not merged in the same pass.
        for (int i = 0, s = cl.size(); i < s; i++) {
            Expression e = (Expression) cl.get(i);
            if (e.getExpressionKind() == Expression.QUANTIFIER) {
                QuantifiedExpression cq = (QuantifiedExpression) e;
                if (cq.getQuantifierType() == quan.getQuantifierType()) {
                    cv.addAll(cq.getQuantifiedVariables());
                    cl.set(i, cq.getPredicate());
                    modify = true;
                }
            }						
        }

        if (modify) {
            if (replaced) {
                // With a single conjunct the merged predicate is used directly, with no AND
                // wrapper around it.
                if (cl.size() == 1) {
                    Expression e = (Expression) cl.get(0);
                    quan.setPredicate(e);
                } else {
                    FirstOrderExpression and = 
                        new FirstOrderExpression(quan.getContext(), 
                                                 CompilerConstants.AND, cl);
                    and.setSourceLocation(quan.getSourceLocation());

                    quan.setPredicate(and);
                }
            }

            // The same quantifier object is returned, now with the merged variables and predicate.
            return pass(0, quan);
        } 

        return fail(2);

    }
}
