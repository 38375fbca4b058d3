package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FLWRExpression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.TreeNode;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.util.Counter;

abstract class RulePropagateIgnoresAbstractAnnotation extends AbstractTopDownRule {

    private final String m_mainAnnotation;
    private final String m_alreadyProcessedAnnotation;
    private final String m_annotatedUsersCounterAnnotation;

    /**
     * @param mainAnnotation
     *            the annotation to be propagated
     * @param alreadyProcessedAnnotation
     *            the annotation to store the state of expression
     * @param annotatedUsersCounterAnnotation
     *            the annotation to store number of annotated users
     */
    protected RulePropagateIgnoresAbstractAnnotation(final String mainAnnotation,
            final String alreadyProcessedAnnotation,
            final String annotatedUsersCounterAnnotation) {
        assert mainAnnotation != null;
        assert alreadyProcessedAnnotation != null;
        assert annotatedUsersCounterAnnotation != null;

        m_mainAnnotation = mainAnnotation;
        m_alreadyProcessedAnnotation = alreadyProcessedAnnotation;
        m_annotatedUsersCounterAnnotation = annotatedUsersCounterAnnotation;
    }

    @Override
    public Expression rewritePre(final OptimizerData optData, final Expression input) {
        final Object annotationObject = input.getAnnotation(m_mainAnnotation);
        if (annotationObject == null) {
            return fail(0); // there is nothing to propagate
        }
        boolean somethingWasChanged = false;

        final char inputExpressionKind = input.getExpressionKind();

        if (inputExpressionKind == Expression.FIRSTORDER
                && canPropagateThroughFirstOrder((FirstOrderExpression) input) // check
                                                                               // if the
                                                                               // expression
                                                                               // can
                                                                               // have
                                                                               // such an
                                                                               // annotation
                || inputExpressionKind == Expression.MATCH
                || inputExpressionKind == Expression.MAP) {
            // it has been already processed. Since it can not be removed from the
            // tree we check if it has been already processed
            if (!isAlreadyProcessed(input)) {
                // put annotation for all children recursively
                for (final Expression child : input.getChildren()) {
                    somethingWasChanged |= tryPropagateAnnotationTo(child, annotationObject);
                }
                markAsAlreadyProcessed(input);
            }
        } else if (inputExpressionKind == Expression.FLWR
                && canPropagateThroughFLWR((FLWRExpression) input, optData.getTypeChecker())) {
            // this expression is being visited for 1st time
            // let's mark it as already processed anyway
            final FLWRExpression flwr = (FLWRExpression) input;

            if (!isAlreadyProcessed(flwr)) {
                // no we have to propagate annotations to all sequences for the for clauses
                // and return expression
                for (final ForLetVariable var : flwr.getFLWRVariables()) {
                    if (var.getVariableKind() == ForLetVariable.FOR) {
                        somethingWasChanged |= tryPropagateAnnotationTo(var.getSequence(),
                                annotationObject);
                    }
                }
                somethingWasChanged |= tryPropagateAnnotationTo(flwr.getReturn(),
                        annotationObject);
                markAsAlreadyProcessed(flwr);
            } else { // visit the expression 2nd time
                // we have to propagate annotation to the let clause variables if all users
                // of a variable are annotated
                for (final ForLetVariable var : flwr.getFLWRVariables()) {
                    if (var.getVariableKind() != ForLetVariable.LET) {
                        continue;
                    }

                    if (var.getAnnotation(m_mainAnnotation) != null
                            && !isAlreadyProcessed(var)
                            && canPropagateThroughLetVariable(var, input)) {
                        somethingWasChanged |= tryPropagateAnnotationTo(var.getSequence(),
                                annotationObject);
                        markAsAlreadyProcessed(var);
                    }
                }
            }
        } else if (inputExpressionKind == Expression.FLWGDOR
                && canPropagateThroughFLWGDOR((GeneralFLWGDORExpression) input,
                        optData.getTypeChecker())) {

            final GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) input;

            if (!isAlreadyProcessed(flwgdor)) {

                for (final GeneralFLWGDORExpression.Clause c : flwgdor.getClauses()) {
                    if (c.getKind() == GeneralFLWGDORExpression.Clause.FOR_CLAUSE) {
                        final GeneralFLWGDORExpression.ForClause forClause = //
                        (GeneralFLWGDORExpression.ForClause) c;
                        somethingWasChanged |= tryPropagateAnnotationTo(
                                forClause.getForVariable().getSequence(), annotationObject);
                    }
                }
                somethingWasChanged |= tryPropagateAnnotationTo(flwgdor.getReturn(),
                        annotationObject);
                markAsAlreadyProcessed(flwgdor);
            } else { // visit the expression 2nd time
                // we have to propagate annotation to the let clause variables if all users
                // of a variable are annotated
                for (final GeneralFLWGDORExpression.Clause c : flwgdor.getClauses()) {
                    if (c.getKind() != GeneralFLWGDORExpression.Clause.LET_CLAUSE) {
                        continue;
                    }
                    final GeneralFLWGDORExpression.LetClause letClause = //
                    (GeneralFLWGDORExpression.LetClause) c;
                    final ForLetVariable var = letClause.getLetVariable();

                    if (var.getAnnotation(m_mainAnnotation) != null
                            && !isAlreadyProcessed(var)
                            && canPropagateThroughLetVariable(var, input)) {
                        somethingWasChanged |= tryPropagateAnnotationTo(var.getSequence(),
                                annotationObject);
                        markAsAlreadyProcessed(var);
                    }
                }
            }
        }

        return somethingWasChanged
                ? pass(1, input) // most probably we have to repeat the rule for children
                : fail(1); // can not propagate further
    }

    private boolean isAlreadyProcessed(final TreeNode expr) {
        return expr.getAnnotation(m_alreadyProcessedAnnotation) == Boolean.TRUE;
    }

    private void markAsAlreadyProcessed(final TreeNode expr) {
        expr.replaceAnnotation(m_alreadyProcessedAnnotation, Boolean.TRUE);
    }

    /*
     * the method returns true if the annotation has been successfully propagated
     */
    private boolean tryPropagateAnnotationTo(final Expression target,
            final Object annotationObject) {
        final Object oldAnnotationProbably = target.replaceAnnotation(m_mainAnnotation,
                annotationObject);

        if (target.getExpressionKind() != Expression.VARIABLE_REF) {
            return oldAnnotationProbably == null;

        }
        // the expression is a variable reference
        final Variable var = ((VariableRef) target).getVariable();

        if (var.getVariableKind() != Variable.LET) {
            return oldAnnotationProbably == null;

        }

        Counter cntr = (Counter) var.getAnnotation(m_annotatedUsersCounterAnnotation);
        if (cntr == null) {
            cntr = new Counter();
            var.putAnnotation(m_annotatedUsersCounterAnnotation, cntr);
        }
        cntr.increment();
        // there is no way to propagate the property to the sequence expression of the let
        // variable
        // we just count how many users are annotated
        return true;
    }

    private boolean canPropagateThroughLetVariable(final ForLetVariable var,
            final Expression expr) {
        assert var.getVariableKind() == Variable.LET;
        assert expr.getExpressionKind() == Expression.FLWGDOR
                || expr.getExpressionKind() == Expression.FLWR;

        final int totalNbOfUsers = expr.computeOccurences(var);
        if (totalNbOfUsers == 1) {
            // the variable has only its consumer annotated
            return true;
        }

        final Counter cntr = (Counter) var
                .getAnnotation(m_annotatedUsersCounterAnnotation);
        if (cntr != null) {
            return cntr.get() == totalNbOfUsers;
        }
        return false;
    }

    /**
     * @param expr
     *            an expression in question
     * @return true if the property can be pushed down to expr's children
     */
    protected abstract boolean canPropagateThroughFirstOrder(FirstOrderExpression expr);

    /**
     * @param expr
     *            an expression in question
     * @param tc
     *            actual typechecker
     * @return true if the property can be pushed down to expr's children
     */
    protected abstract boolean
            canPropagateThroughFLWGDOR(GeneralFLWGDORExpression expr, TypeChecker tc);

    /**
     * @param expr
     *            an expression in question
     * @param tc
     *            actual typechecker
     * @return true if the property can be pushed down to expr's children
     */
    protected abstract boolean canPropagateThroughFLWR(FLWRExpression expr, TypeChecker tc);

}
