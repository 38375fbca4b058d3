package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public class RuleMinimizeBooleanEffectiveValue extends AbstractTopDownRule {
    @Override
    public Expression rewritePre(OptimizerData optData, Expression expr) {
        if (expr.getExpressionKind() != Expression.FIRSTORDER) {
            return fail(0);
        }
        
        FirstOrderExpression op = (FirstOrderExpression) expr;

        if (op.getOperator() == CompilerConstants.BOOLEFFVALUE) {
            Expression keyExpr = (Expression) op.getArguments().get(0);
            boolean[] simplified = new boolean[1];
            Expression newKeyExpr = removeBooleanEffectiveValues(optData, keyExpr, simplified);
            if (simplified[0]) {
                op.replaceChild(keyExpr, newKeyExpr);
                return pass(0, op);
            }
        }
        else if (op.getOperator() == CompilerConstants.AND || op.getOperator() == CompilerConstants.OR) {
            Iterator itr = op.getArguments().iterator();
            List args = new ArrayList();
            while (itr.hasNext()) {
                Expression arg = (Expression) itr.next();
                if (!isRemovableBooleanEffectiveValue(optData, arg)) {
                    return fail(1);
                }
                Expression arg1 = (Expression) ((FirstOrderExpression) arg).getArguments().get(0);
                args.add(arg1);
            }
            op.setArguments(args);
            op.resetType();
            Context ctx = expr.getContext();
            args = new ArrayList();
            args.add(op);
            op = new FirstOrderExpression(ctx, CompilerConstants.BOOLEFFVALUE, args);
            return pass(1, op);
        }
        return fail(2);
    }
    
    private Expression removeBooleanEffectiveValues(OptimizerData optData, Expression expr, boolean[] simplified) {
        if (expr.getExpressionKind() == Expression.FIRSTORDER) {
            FirstOrderExpression op = (FirstOrderExpression) expr;
            
            if (isRemovableBooleanEffectiveValue(optData, op)) {
                simplified[0] = true;
                return removeBooleanEffectiveValues(optData, (Expression) op.getArguments().get(0), simplified);
            }
            else if (op.getOperator() == CompilerConstants.AND || op.getOperator() == CompilerConstants.OR) {
                Iterator itr = op.getChildren().iterator();
                while (itr.hasNext()) {
                    Expression childExpr = (Expression) itr.next();
                    op.replaceChild(childExpr, removeBooleanEffectiveValues(optData, childExpr, simplified));
                    op.resetType();
                }
                return op;
            }
        }
        return expr;
    }
    
    private boolean isRemovableBooleanEffectiveValue(OptimizerData optData, Expression expr) {
        if (expr.getExpressionKind() == Expression.FIRSTORDER) {
            FirstOrderExpression op = (FirstOrderExpression) expr;
            if (op.getOperator() == CompilerConstants.BOOLEFFVALUE) {
                Expression arg = (Expression) op.getArguments().get(0);
                if (optData.getTypeChecker().returnType(arg).isSubtypeOf(XQueryType.BOOLEAN_QUES)) {
                    return true;
                }
            }
        }
        return false;
    }
}
