package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Inserts {@link CompilerConstants#PROTOCOL_CHECKER} calls around
 * the sub-expressions
 *
 */
public class RuleInsertProtocolChecker extends AbstractTopDownRule {

    /**
     * Default constructor
     *
     */
    public RuleInsertProtocolChecker() {
        super();
    }

    @Override
    public Expression rewritePre(OptimizerData data, Expression expression) {
        if (expression.getAnnotation("protocolChecker") != null) {
            return fail(0);
        }
        if (expression == data.getExpression()) {
            // the top-level expression is not wrapped
            return fail(1);
        }
        if (expression.getExpressionKind() == Expression.FIRSTORDER &&
            ((FirstOrderExpression)expression).getOperator() == CompilerConstants.PROTOCOL_CHECKER
        ) {
            return fail(2);
        }
        expression.putAnnotation("protocolChecker", Boolean.TRUE);
        ArrayList args = new ArrayList(1);
        args.add(expression);
        return pass(0, new FirstOrderExpression(expression.getContext(), CompilerConstants.PROTOCOL_CHECKER, args));
    }

}
