/*
 * Pushes a timeout expression down the expression tree in a top-down pass. At the root it builds a
 * call to the internal get-timeout operator and attaches it under the "timeout" annotation. Every
 * other visited node takes that annotation off itself and hands it to its children that are not
 * variable references. For first-order calls it may also rewrite the arguments so the operator
 * receives the timeout. Timeout operators give their first child their own second argument
 * instead, so an inner timeout overrides the outer one.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.OperatorAnnotation;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RulePropagateTimeout extends AbstractTopDownRule {
    public RulePropagateTimeout() {

    }

    public Expression rewritePre(OptimizerData optData, Expression input) {
        Expression rewritten = input;

        Expression timeoutExp;
        // The root is recognised by identity with the optimizer's expression, and only there is
        // the timeout created, so the root must be visited first for descendants to find an
        // annotation.
        if (input == optData.getExpression()) {
            timeoutExp = createTimeoutExpression(rewritten, optData);
            rewritten.replaceAnnotation("timeout", timeoutExp);
        } else {
            timeoutExp = (Expression) rewritten.getAnnotation("timeout");
            rewritten.removeAnnotation("timeout");
        }

        switch (rewritten.getExpressionKind()) {

            case Expression.FIRSTORDER:
                // Children are annotated before the operator checks, so that a timeout operator's
                // own limit, set just below, overwrites the inherited one on its first child.
                moveTimeoutToChildren(rewritten, timeoutExp);
                Operator op = ((FirstOrderExpression) rewritten).getOperator();
                if ((op == CompilerConstants.TIMEOUT3)
                        || (op == CompilerConstants.TIMEOUT4)
                        || (op == CompilerConstants.TIMEOUTL4)
                        || (op == CompilerConstants.TIMEOUTL5)) {

                    ((Expression) rewritten.getChildren().get(0))
                            .replaceAnnotation("timeout",
                                    (Expression) rewritten.getChildren().get(
                                            1));
                } else if (BaseContextOperators.EXECUTE_SQL_ALL.contains(op)) {

                    List<Expression> args = ((FirstOrderExpression) rewritten)
                            .getArguments();

                    // SQL execution calls already reserve their last argument for the timeout, so
                    // it is overwritten rather than appended; copying gives each call site its own
                    // expression node instead of sharing one.
                    args.set(args.size() - 1, timeoutExp.copy());

                } else if (isTimeoutAware(op)) {

                    ((FirstOrderExpression) rewritten).getArguments().add(
                            timeoutExp.copy());

                }

                break;
            default:
                moveTimeoutToChildren(rewritten, timeoutExp);
                break;
        }

        return pass(0, null);
    }

    private Expression createTimeoutExpression(Expression e,
            OptimizerData optData) {
        Expression timeoutExp = new FirstOrderExpression(e.getContext(),
                CompilerConstants.GET_TIMEOUT_INTERNAL,
                Collections.<Expression>emptyList());
        return timeoutExp;
    }

    private void moveTimeoutToChildren(Expression rewritten, Expression timeout) {
        List<Expression> children = rewritten.getChildren();
        int len = children.size();
        for (int i = 0; i < len; i++) {
            Expression child = children.get(i);
            if (child.getExpressionKind() != Expression.VARIABLE_REF) {
                child.replaceAnnotation("timeout", timeout);
            }

        }

    }

    /**
     * An operator counts as timeout aware if it is the endless-timeout-aware operator or a
     * document access. It also counts if its annotation marks a stored procedure, web service call
     * or XML file data source. An operator without an annotation is not timeout aware.
     */
    private boolean isTimeoutAware(Operator op) {
        if ((op == BaseContextOperators.ENDLESS_TIMEOUT_AWARE)
                || CompilerTools.isDoc(op)) {
            return true;
        }
        OperatorAnnotation oa = op.getAnnotation();
        if (oa == null) {
            return false;
        }
        OperatorAnnotation.DataSourceKind dsKind = oa.getDataSourceKind();
        if ((dsKind == OperatorAnnotation.DataSourceKind.STORED_PROCEDURE)
                || (dsKind == OperatorAnnotation.DataSourceKind.WEBSERVICE_CALL)
                || (dsKind == OperatorAnnotation.DataSourceKind.XML_FILE)) {
            return true;
        }
        return false;
    }
}
