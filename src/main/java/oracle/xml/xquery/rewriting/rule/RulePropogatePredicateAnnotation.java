/*
 * Spreads the "predicate" annotation downward: a node carrying it copies the same object onto the
 * nodes below it. For a FLWR expression only the for-clause sequences and the return receive it,
 * so let-bound sequences stay unmarked. A conditional stops the spread, and any other kind passes
 * it to all its children.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FLWRExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RulePropogatePredicateAnnotation extends AbstractTopDownRule {

    public RulePropogatePredicateAnnotation() {

    }

    public Expression rewritePre(OptimizerData optData, Expression input) {

        Object annotationObject = input.getAnnotation("predicate");
        if (annotationObject == null) {
            return fail(0); // there is nothing to propagate
        }

        if (input.getExpressionKind() == Expression.FLWR) {
            FLWRExpression flwr = (FLWRExpression) input;
            // we have to propagate annotation to all sequences for the for
            // clauses
            // and
            // return expression
            for (ForLetVariable var : flwr.getFLWRVariables()) {
                if (var.getVariableKind() != Variable.FOR) {
                    continue;
                }
                var.getSequence().replaceAnnotation("predicate",
                        annotationObject);
            }
            flwr.getReturn().replaceAnnotation("predicate",
                    annotationObject);
            return pass(1, null);
        } else if (input.getExpressionKind() == Expression.IF) {
            // A conditional passes the annotation neither to its condition nor to its branches, so
            // everything below an if stays unmarked by this rule.
            return fail(1);
        } else {
            for (Expression child : input.getChildren()) {
                child.replaceAnnotation("predicate", annotationObject);
            }

            return pass(0, null);
        }

    }
}
