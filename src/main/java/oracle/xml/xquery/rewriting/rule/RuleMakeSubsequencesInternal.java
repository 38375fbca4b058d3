package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CastExpression;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.CollectionTools;

public final class RuleMakeSubsequencesInternal extends AbstractTopDownRule {
    @Override
    public Expression rewritePre(OptimizerData optData, Expression expr) {
        if (expr.getExpressionKind() != Expression.FIRSTORDER) {
            return fail(0);
        }
        
        FirstOrderExpression agg = (FirstOrderExpression) expr;
        Operator operator = agg.getOperator();

        boolean isTwoArg = operator == CompilerConstants.SUBSEQUENCE;
        boolean isThreeArg = operator == CompilerConstants.SUBSEQUENCE2;
        
        if (!isTwoArg && !isThreeArg) {
            return fail(1);
        }
        
        List subsequenceArgs = agg.getArguments();
        Expression arg1 = (Expression) subsequenceArgs.get(0);

        Expression arg2 = cast(round((Expression) subsequenceArgs.get(1)));
        
        FirstOrderExpression subsequenceInternal;
        
        if (isTwoArg) {
            subsequenceInternal = new FirstOrderExpression(
                    agg.getContext(), CompilerConstants.SUBSEQUENCE_INTERNAL2, CollectionTools.newList(arg1, arg2));
        }
        else if (isThreeArg) {
            Expression arg3 = cast(round((Expression) subsequenceArgs.get(2)));
            Expression arg4 = add(arg2.copy(), arg3.copy());
            subsequenceInternal = new FirstOrderExpression(
                    agg.getContext(), CompilerConstants.SUBSEQUENCE_INTERNAL4,
                    CollectionTools.newList(arg1, arg2, arg3, arg4));
        }
        else {
            throw new IllegalStateException();
        }
        
        subsequenceInternal.setSourceLocation(agg.getSourceLocation());
        
       return pass(0, subsequenceInternal);
    }

    private Expression round(Expression expr) {
        FirstOrderExpression rounded = new FirstOrderExpression(
                expr.getContext(), CompilerConstants.ROUND, CollectionTools.newList(expr));
        rounded.setSourceLocation(expr.getSourceLocation());
        return rounded;
    }

    private Expression cast(Expression expr) {
        CastExpression cast = new CastExpression(expr.getContext(), expr, XQueryType.INTEGER);
        cast.setSourceLocation(expr.getSourceLocation());
        return cast;
    }
    
    private Expression add(Expression arg1, Expression arg2) {
        FirstOrderExpression plus = new FirstOrderExpression(
                arg1.getContext(), CompilerConstants.GENERIC_ADD, CollectionTools.newList(arg1, arg2));
        plus.setSourceLocation(arg1.getSourceLocation());
        return plus;
    }
}
