package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FLWRExpression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.types.XQueryType;

/**
 * This rule propagates 'ignoresOrder' property top-down. The 'ignoresOrder' property
 * indicates
 * that result of an expression will be order by node id and therefore even if it returns
 * sequence of nodes in arbitrary order the observable result of the operator will be the
 * same
 * since it sorts it anyway.
 * 
 * This rule can be implemented using {@link AbstractTopDownRule} but it has been
 * implemented as an
 * extension of {@link RulePropagateIgnoresAbstractAnnotation} simply to avoid code
 * duplication.
 * 
 */
public final class RulePropagateIgnoresOrderAnnotation
        extends RulePropagateIgnoresAbstractAnnotation {

    public RulePropagateIgnoresOrderAnnotation() {
        super(//
                "ignoresOrder",
                "ignoresOrderAlreadyProcessed",
                "ignoresOrderUsersCountForVar");
    }

    @Override
    protected boolean canPropagateThroughFirstOrder(final FirstOrderExpression expr) {
        return expr.getOperator().pushIgnoresOrder();
    }

    /**
     * Order is only irrelevant when the result is node* that the consumer sorts by node id, and
     * the return must not construct nodes, since new nodes get fresh identities whose order
     * depends on evaluation order.
     */
    @Override
    protected boolean
            canPropagateThroughFLWGDOR(final GeneralFLWGDORExpression expr,
                    final TypeChecker tc) {
        // this property can be pushed through FLWOR -> the same result can be
        // obtained either with order by or without I think :) ,
        // let's check if it returns node* :)
        return returnsNodes(expr, tc) && !expr.getReturn().createsNewNodes();
    }

    @Override
    protected boolean canPropagateThroughFLWR(final FLWRExpression expr,
            final TypeChecker tc) {
        // let's check if it returns node* :)
        return returnsNodes(expr, tc) && !expr.getReturn().createsNewNodes();
    }

    /**
     * Returns false for any type that may include atomic values, e.g. xs:integer* is not a subtype
     * of node*, so those FLWORs keep their order.
     */
    private boolean returnsNodes(final Expression expr, final TypeChecker tc) {
        return tc.returnType(expr).isSubtypeOf(XQueryType.NODE_STAR);
    }

}
