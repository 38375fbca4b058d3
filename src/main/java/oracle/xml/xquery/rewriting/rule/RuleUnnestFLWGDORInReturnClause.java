/*
 * Merges a FLWGDOR expression whose return clause is itself a FLWGDOR into a single FLWGDOR. The
 * outer clauses come first, followed by the inner clauses, and the inner return becomes the new
 * return. The rule fails with code 0 or 1 when either level is not a FLWGDOR, and with code 2 when
 * an inner clause may not be moved.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
   
    Unnests a FLWGDOR expression found in the return clause of another
    FLWGDOR expression, merging both into a single one.
*/
public class RuleUnnestFLWGDORInReturnClause extends AbstractTopDownRule {

    @Override
    public Expression rewritePre(OptimizerData data, Expression expr) {

        if (expr.getExpressionKind() != Expression.FLWGDOR) {
            return fail(0);
        }

        GeneralFLWGDORExpression outer = 
            (GeneralFLWGDORExpression)expr;

        Expression ret = outer.getReturn();

        if (ret.getExpressionKind() != Expression.FLWGDOR) {
            return fail(1);
        }

        List l1 = outer.getClauses();

        GeneralFLWGDORExpression inner = 
            (GeneralFLWGDORExpression)ret;

        List l2 = inner.getClauses();

        Expression ret2 = inner.getReturn();

        // A copy is built because a failure while the inner clauses are being appended must leave
        // the outer expression's clause list untouched.
        List l3 = new ArrayList(l1);

        Iterator itr = l2.iterator();

        while (itr.hasNext()) {
            GeneralFLWGDORExpression.Clause c = 
                (GeneralFLWGDORExpression.Clause)itr.next();
            // inner clauses of these kinds cannot be moved into the outer expression
            if (c.getKind() == GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE ||
                c.getKind() == GeneralFLWGDORExpression.Clause.DISTINCTBY_CLAUSE ||
                c.getKind() == GeneralFLWGDORExpression.Clause.LIMIT_CLAUSE ||
                c.getKind() == GeneralFLWGDORExpression.Clause.ORDERBY_CLAUSE) {
                return fail(2);
            }
            l3.add(c);
        }

        // For example, outer clauses (for $a, where) and inner clauses (for $b, let $c) give (for
        // $a, where, for $b, let $c), returning the inner return.
        GeneralFLWGDORExpression res = 
            new GeneralFLWGDORExpression(outer.getContext(), l3, ret2);

        // The new node keeps the outer expression's context and source location, so it replaces
        // the outer expression in place.
        res.setSourceLocation(expr.getSourceLocation());

        return pass(0, res);

    }   
}
