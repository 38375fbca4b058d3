package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * children::* and attributes::* axis do not see anymore
 * nodes renamed by rename function.
 * The rule will push these axes into rename function arguments.
 * 
 * 
 * Example:
 * children::p1(rename(&lt;a/&gt;, "p1")) ->
 * children::p1(&lt;a/&gt;)
 * 
 */
public class RulePushAxisThruRename extends AbstractTopDownRule {

    private static Collection<Operator> supportedAxes;

    static {
        supportedAxes = new ArrayList<>(2);
        supportedAxes.add(CompilerConstants.CHILDREN);
        supportedAxes.add(CompilerConstants.ATTRIBUTES);
    }

    @Override
    public Expression rewritePre(final OptimizerData optData, final Expression input) {
        // check if input is a first order
        if (input.getExpressionKind() != Expression.FIRSTORDER) {
            return fail(0);
        }

        // check if it is an axis operator
        final FirstOrderExpression axisExpr = (FirstOrderExpression) input;
        if (!supportedAxes.contains(axisExpr.getOperator())) {
            return fail(1);
        }

        final List<Expression> args = axisExpr.getArguments();
        // check if it has only one argument
        if (args.size() != 1) {
            return fail(2);
        }

        final Expression arg = args.get(0);

        // check if arg is a function call
        if (arg.getExpressionKind() != Expression.FIRSTORDER) {
            return fail(3);
        }

        // check if it is the rename function
        final FirstOrderExpression rename = (FirstOrderExpression) arg;
        if (rename.getOperator() != CompilerConstants.RENAME) {
            return fail(3);
        }

        axisExpr.getArguments().set(0, rename.getArguments().get(0));
        return pass(1, axisExpr);
    }
}
