package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.xdbc.Context;

public final class RuleIntroduceLimitClauses extends AbstractTopDownRule {
    @Override
    public Expression rewritePre(OptimizerData optData, Expression expr) {
        if (expr.getExpressionKind() != Expression.FIRSTORDER) {
            return fail(0);
        }
        
        FirstOrderExpression subsequence = (FirstOrderExpression) expr;
        Operator operator = subsequence.getOperator();
        
        boolean isInternal2 = operator == CompilerConstants.SUBSEQUENCE_INTERNAL2;
        boolean isInternal4 = operator == CompilerConstants.SUBSEQUENCE_INTERNAL4;
        boolean isNth = operator == CompilerConstants.NTH;
        if (!isInternal2 && !isInternal4 && !isNth) {
            return fail(1);
        }

        List subsequenceArgs = subsequence.getArguments();
        Expression flworArg = (Expression) subsequenceArgs.get(0);
        if (flworArg.getExpressionKind() != Expression.FLWGDOR) {
            return fail(2);
        }
        
        GeneralFLWGDORExpression flwor = (GeneralFLWGDORExpression) flworArg;
        
        Expression returnExpr = (Expression) flwor.getReturn();

        boolean mustFilterResults;
        switch (optData.getTypeChecker().returnType(returnExpr).quantifier()) {
        case XQueryType.QUANT_ONE:
            mustFilterResults = false;
            break;
        case XQueryType.QUANT_QUES:
            mustFilterResults = true;
            break;
        default:
            return fail(3);
        }
        
        Context context = subsequence.getContext();
        List flworClauses = flwor.getClauses();
        
        if (mustFilterResults) {
            // Modify the return expression to be a variable reference
            if (returnExpr.getExpressionKind() != Expression.VARIABLE_REF) {
                ForLetVariable flwVariable = new ForLetVariable(context, returnExpr, ForLetVariable.LET);
                flwVariable.setSourceLocation(returnExpr.getSourceLocation());
                flworClauses.add(new GeneralFLWGDORExpression.LetClause(flwVariable));
                flwor.setReturn(flwVariable.createRef(context));
                returnExpr = (Expression) flwor.getReturn();
            }
            
            // Add an exists(return-expr) where-clause predicate to filter out () from the result
            Expression existsPredicate =
                new FirstOrderExpression(context, CompilerConstants.EXISTS, CollectionTools.newList(returnExpr));
            existsPredicate.setSourceLocation(returnExpr.getSourceLocation());
            flworClauses.add(new GeneralFLWGDORExpression.WhereClause(existsPredicate));
        }
        
        GeneralFLWGDORExpression.LimitClause limitClause;
        Expression offsetMinusOne = new FirstOrderExpression(
                context, CompilerConstants.INTEGER_MINUS,
                CollectionTools.newList(((Expression) subsequenceArgs.get(1)).copy(),
                        new ConstantExpression(context,
                                context.getTokenFactory().createInteger(1L).materialize())));
        if (isInternal2) {
            limitClause = new GeneralFLWGDORExpression.LimitClause((Expression) subsequenceArgs.get(1), offsetMinusOne);
        }
        else {
            Expression length;
            Expression upTo;
            if (isInternal4) {
                length = (Expression) subsequenceArgs.get(2);
                upTo = (Expression) subsequenceArgs.get(3);
            }
            else if (isNth) {
                length = new ConstantExpression(context, context.getTokenFactory().createInteger(1L));
                length.setSourceLocation(subsequence.getSourceLocation());
                upTo = new FirstOrderExpression(context, CompilerConstants.INTEGER_ADD,
                                                CollectionTools.newList(((Expression) subsequenceArgs.get(1)).copy(), length));
            }
            else {
                throw new IllegalStateException();
            }
            limitClause = new GeneralFLWGDORExpression.LimitClause((Expression) subsequenceArgs.get(1), offsetMinusOne, length, upTo);
        }
        limitClause.setSourceLocation(subsequence.getSourceLocation());

        // Add the limit clause
        flworClauses.add(limitClause);

        return pass(0, flwor);
    }
}
