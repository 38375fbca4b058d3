package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.FLWRExpression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.TypeChecker;

/**
 * This rule propagates 'ignoresDuplicates' property top-down. The 'ignoresDuplicates'
 * property
 * indicates that result of an expression will be atomized and therefore if it returns
 * duplicate nodes they will be stripped by the operator itself. So the expression can
 * return
 * any sequence of node refs with duplicates but this fact should not affect the
 * observable
 * result of the operator.
 * 
 * This rule can be implemented using {@link AbstractTopDownRule} but it has been
 * implemented as an
 * extension of {@link RulePropagateIgnoresAbstractAnnotation} simply to avoid code
 * duplication.
 */
public final class RulePropagateIgnoresDuplicatesAnnotation
        extends RulePropagateIgnoresAbstractAnnotation {

    /**
     * The three keys are annotation names shared by every rule that reads them, so renaming one
     * here silently stops propagation and the already-processed and user-count bookkeeping.
     */
    public RulePropagateIgnoresDuplicatesAnnotation() {
        super(//
                "ignoresDuplicates",
                "ignoresDuplicatesAlreadyProcessed",
                "ignoresDuplicatesUsersCountForVar");

    }

    @Override
    protected boolean canPropagateThroughFirstOrder(final FirstOrderExpression expr) {
        // Whether duplicates may be ignored below a function call is left to the operator itself.
        return expr.getOperator().pushIgnoresDuplicates();
    }

    /**
     * FLWOR with order by is accepted unconditionally, since reordering cannot create or remove
     * duplicates that atomization later strips.
     */
    @Override
    protected boolean
            canPropagateThroughFLWGDOR(final GeneralFLWGDORExpression expr,
                    final TypeChecker tc) {
        // this property can be pushed through FLWOR -> the same result can be
        // obtained either with order by or without I think :)
        return true;
    }

    /**
     * Plain FLWR expressions always pass the property through to their for sequences and return.
     */
    @Override
    protected boolean canPropagateThroughFLWR(final FLWRExpression expr,
            final TypeChecker tc) {
        return true;
    }
}
