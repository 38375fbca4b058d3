package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.PromoteTypeExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

/**
 * Insert the explicit promotion calls for generic operators.
 *
 */
public final class RuleInsertPromotionForGenericOperators extends AbstractTopDownRule {
    @Override
    public Expression rewritePre(OptimizerData data, Expression expression) {
        // Check if we have an eligible expression
        if (expression.getExpressionKind() != Expression.FIRSTORDER) {
            return fail(0);
        }
        FirstOrderExpression foe = (FirstOrderExpression)expression;
        Operator op = foe.getOperator();
        
        // If the operator is a generic value operator
        if (!(op == CompilerConstants.VALUE_EQUAL ||
              op == CompilerConstants.VALUE_NOT_EQUAL ||
              op == CompilerConstants.VALUE_LESS_THEN ||
              op == CompilerConstants.VALUE_LESS_EQUAL ||
              op == CompilerConstants.VALUE_GREATER_THEN ||
              op == CompilerConstants.VALUE_GREATER_EQUAL ||
              op == CompilerConstants.GENERIC_ADD ||
              op == CompilerConstants.GENERIC_MINUS ||
              op == CompilerConstants.GENERIC_MULTIPLY ||
              op == CompilerConstants.GENERIC_DIVIDE ||
              op == CompilerConstants.GENERIC_IDIVIDE ||
              op == CompilerConstants.GENERIC_MOD)) {
            return fail(1);
        }
        // fail if no promotion was applied
        return applyPromotion(data, foe) ? pass(0, foe) : fail(2);
    }
    
    /**
     * Tries to wrap one of the arguments in a type promotion.
     * 
     * @param data The rewriting data
     * @param foe The generic operator
     * 
     * @return true if promotion was applied
     */
    private boolean applyPromotion(OptimizerData data, FirstOrderExpression foe) {
        List arguments = foe.getArguments();
        Expression child0 = (Expression)arguments.get(0);
        Expression child1 = (Expression)arguments.get(1);
        
        // Get the types of the arguments
        XQueryType type0 = data.getTypeChecker().returnType(child0);
        XQueryType type1 = data.getTypeChecker().returnType(child1);
        
        // Try promoting the first argument to the type of the second
        if (child0.getExpressionKind() != Expression.PROMOTE) {
            if (type1.isSubtypeOf(XQueryType.DOUBLE_QUES) && (type0.isSubtypeOf(XQueryType.DECIMAL_QUES) || type0.isSubtypeOf(XQueryType.FLOAT_QUES))) {
                promoteFirstArgument(foe, XQueryType.DOUBLE);
                return true;
            } else if (type1.isSubtypeOf(XQueryType.FLOAT_QUES) && type0.isSubtypeOf(XQueryType.DECIMAL_QUES)) {
                promoteFirstArgument(foe, XQueryType.FLOAT);
                return true;
            }
        }
        
        // Try promoting the second argument to the type of the first
        if (child1.getExpressionKind() != Expression.PROMOTE) {
            if (type0.isSubtypeOf(XQueryType.DOUBLE_QUES) && (type1.isSubtypeOf(XQueryType.DECIMAL_QUES) || type1.isSubtypeOf(XQueryType.FLOAT_QUES))) {
                promoteSecondArgument(foe, XQueryType.DOUBLE);
                return true;
            } else if (type0.isSubtypeOf(XQueryType.FLOAT_QUES) && type1.isSubtypeOf(XQueryType.DECIMAL_QUES)) {
                promoteSecondArgument(foe, XQueryType.FLOAT);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Promotes the first argument of the supplied expression.
     *
     * @param foe The binary operator
     * @param destination The type to promote to
     */
    private static void promoteFirstArgument(FirstOrderExpression foe, XQueryType destination) {
        promoteArgument(foe, 0, destination);
    }
    
    /**
     * Promotes the second argument of the supplied expression.
     *
     * @param foe The binary operator
     * @param destination The type to promote to
     */
    private static void promoteSecondArgument(FirstOrderExpression foe, XQueryType destination) {
        promoteArgument(foe, 1, destination);
    }
    
    /**
     * Promotes some argument of the supplied expression.
     *
     * @param foe The binary operator
     * @param arg The argument's position (0 or 1)
     * @param destination The type to promote to
     */
    private static void promoteArgument(FirstOrderExpression foe, int arg, XQueryType destination) {
        List arguments = foe.getArguments();
        Expression child = (Expression)arguments.get(arg);
        Expression pte = new PromoteTypeExpression(foe.getContext(), child, destination);
        pte.setSourceLocation(child.getSourceLocation());
        arguments.set(arg, pte);
    }
}
