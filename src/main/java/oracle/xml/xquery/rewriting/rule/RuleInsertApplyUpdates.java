package oracle.xml.xquery.rewriting.rule;

import java.util.Iterator;

import oracle.xml.xquery.adapter.beabinxml.util.UnsyncStack;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

/**
 * This rule inserts an ApplyUpdates operator above an updating expression
 * if none exists.
 */
public class RuleInsertApplyUpdates extends AbstractBottomUpRule {
    public Expression rewritePost(OptimizerData data, Expression expr) throws XQueryException {
        Expression updatingExpr = data.getExpression();

        if (updatingExpr.getCategory() != ExpressionCategory.UPDATING || updatingExpr != expr) {
            return fail(0);
        } else {
            // Do not apply the rewriting if the root operator is already an apply-updates operator
            if (updatingExpr.getExpressionKind() == Expression.FIRSTORDER) {
                Operator op = ((FirstOrderExpression) expr).getOperator();
    
                if (op == CompilerConstants.APPLY_PUTS || op == CompilerConstants.APPLY_UPDATES) {
                    return fail(1);
                }
            }
    
            Context ctx = updatingExpr.getContext();
            FirstOrderExpression applyUpdates;
    
            if (ctx.isRelaxXQUFChecks() && onlyPuts(updatingExpr)) {
                applyUpdates = new FirstOrderExpression(ctx, CompilerConstants.APPLY_PUTS, updatingExpr);
            } else {
                FirstOrderExpression merge = new FirstOrderExpression(ctx, CompilerConstants.MERGE_UPDATES, updatingExpr);
                applyUpdates = new FirstOrderExpression(ctx, CompilerConstants.APPLY_UPDATES, merge);
            }
    
            return pass(0, applyUpdates);
        }
    }

    /**
     * Determines whether the expression contains no calls and no updating
     * operators other than put.
     */
    private boolean onlyPuts(Expression expr) {
        // Whenever we have to walk an expression's children, we use this stack.
        // In this way we avoid unnecessary recursion.
        boolean       retVal = true;
        UnsyncStack   stack  = new UnsyncStack();

        stack.push(expr);

        // If we find a first order expression whose updating operator is not a put or
        // an expression which is a call, we set the flag to false
        // and leave immediately. An empty stack means we have nothing to look for anymore.
        while (!stack.empty()) {
            Expression currentExpr = (Expression) stack.pop();

            if (currentExpr.getExpressionKind() == Expression.BASICUPDATING) {
                retVal = false;
                break;
            }

            if (currentExpr.getExpressionKind() == Expression.FIRSTORDER) {
                Operator op = ((FirstOrderExpression) currentExpr).getOperator();

                if (op.getCategory() == ExpressionCategory.UPDATING &&
                    op != CompilerConstants.PUT) {

                    retVal = false;
                    break;
                }
            }

            // push the children of the expression currently being investigated
            Iterator childrenIt = currentExpr.getChildren().iterator();

            while (childrenIt.hasNext()) {
                stack.add(childrenIt.next());
            }
        }

        return retVal;
    }
}
