package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConvertSimpleOperandExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.QuantifiedExpression;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;

public class RuleReplaceGeneralComparisons extends AbstractTopDownRule {

    private static final Map<Operator, Pair<Operator, Operator>> m_opMap =
        new HashMap<Operator, Pair<Operator, Operator>>();
    private boolean m_partial;

    static {
        m_opMap.put(CompilerConstants.GENERAL_EQUAL,
            Pair.of(CompilerConstants.GENERAL_ATOMIC_EQUAL, CompilerConstants.VALUE_EQUAL));
        m_opMap.put(CompilerConstants.GENERAL_GREATER_EQUAL,
            Pair.of(CompilerConstants.GENERAL_ATOMIC_GREATER_EQUAL, CompilerConstants.VALUE_GREATER_EQUAL));
        m_opMap.put(CompilerConstants.GENERAL_GREATER_THEN,
            Pair.of(CompilerConstants.GENERAL_ATOMIC_GREATER_THEN, CompilerConstants.VALUE_GREATER_THEN));
        m_opMap.put(CompilerConstants.GENERAL_LESS_EQUAL,
            Pair.of(CompilerConstants.GENERAL_ATOMIC_LESS_EQUAL, CompilerConstants.VALUE_LESS_EQUAL));
        m_opMap.put(CompilerConstants.GENERAL_LESS_THEN,
            Pair.of(CompilerConstants.GENERAL_ATOMIC_LESS_THEN, CompilerConstants.VALUE_LESS_THEN));
        m_opMap.put(CompilerConstants.GENERAL_NOT_EQUAL,
            Pair.of(CompilerConstants.GENERAL_ATOMIC_NOT_EQUAL, CompilerConstants.VALUE_NOT_EQUAL));
    }
    
    public RuleReplaceGeneralComparisons() {
        this(false);
    }
    
    public RuleReplaceGeneralComparisons(boolean partial) {
        m_partial = partial;
    }

    public Expression rewritePre(OptimizerData rewriterData, Expression expr) {
        // '\u0002' is the first order expression kind
        if (expr.getExpressionKind() != Expression.FIRSTORDER)
            return fail(0);

        FirstOrderExpression firstOrderExpr = (FirstOrderExpression) expr;
        Operator op = firstOrderExpr.getOperator();
        Pair<Operator, Operator> opPair = m_opMap.get(op);

        if (opPair == null)
            return fail(1);

        Context context = firstOrderExpr.getContext();
        List<Expression> args = firstOrderExpr.getArguments();
        XQuerySourceLocation sl = firstOrderExpr.getSourceLocation();
        TypeChecker typeChecker = rewriterData.getTypeChecker();
        
        // expand first argument
        assert args.size() == 2;
        Expression arg1 = args.get(0);
        XQueryType arg1Type = typeChecker.returnType(arg1);
        ForLetVariable var1 = null;
        if (CompilerTools.canBeSequence(arg1Type)) {
            if (m_partial)
                return fail(2);
            // '\0' marks a for variable
            var1 = new ForLetVariable(context, arg1, '\0');
            var1.setSourceLocation(arg1.getSourceLocation());
        }

        Expression arg2 = args.get(1);
        XQueryType arg2Type = typeChecker.returnType(arg2);
        ForLetVariable var2 = null;
        if (CompilerTools.canBeSequence(arg2Type)) {
            if (m_partial)
                return fail(3);
            var2 = new ForLetVariable(context, arg2, '\0');
            var2.setSourceLocation(arg2.getSourceLocation());
        }

        int predicate;
        List<ForLetVariable> loopVariables;
        List<Expression> opArguments;

        if (var1 == null && var2 == null) {
            predicate = 0;
            loopVariables = Collections.emptyList();
            opArguments = CollectionTools.newList(arg1, arg2);
        }
        else if (var1 != null && var2 == null) {
            predicate = 1;
            loopVariables = CollectionTools.newList(var1);
            opArguments = CollectionTools.newList((Expression)var1.createRef(context), arg2);
        }
        else if (var1 == null && var2 != null) {
            predicate = 2;
            loopVariables = CollectionTools.newList(var2);
            opArguments = CollectionTools.newList(arg1, (Expression)var2.createRef(context));
        }
        else {
            predicate = 3;
            loopVariables = CollectionTools.newList(var1, var2);
            opArguments = CollectionTools.newList((Expression)var1.createRef(context), (Expression)var2.createRef(context));
        }

        FirstOrderExpression condition = tryValueComparison(context, opPair.second(), opArguments, typeChecker);
        if (condition == null) // could not use a value comparison as a shortcut
            condition = new FirstOrderExpression(context, opPair.first(), opArguments);
        condition.setSourceLocation(sl);

        Expression predicateExpr = new FirstOrderExpression(context, 
            CompilerConstants.BOOLEFFVALUE, CollectionTools.newList((Expression)condition));
        predicateExpr.setSourceLocation(sl);

        Expression returnExpression;

        if (loopVariables.isEmpty()) {
            // both arguments are single items
            returnExpression = predicateExpr;
        }
        else {
            returnExpression = new QuantifiedExpression(context, 
                loopVariables, predicateExpr, false);
            returnExpression.setSourceLocation(sl);
        }

        return pass(predicate, returnExpression);
    }

    private FirstOrderExpression tryValueComparison(
        Context context, Operator valueComparison, List<Expression> args, TypeChecker typeChecker) 
    {
        Expression exp1 = args.get(0);
        XQueryType fit1 = typeChecker.returnType(exp1);
        Expression exp2 = args.get(1);
        XQueryType fit2 = typeChecker.returnType(exp2);

        List<Expression> castArgs = new ArrayList<Expression>(2);

        // convert operands that may be untyped atomic
        if (fit1.intersects(XQueryType.UNTYPEDATOMIC)) {
            XQueryType type = getCSOType(fit2);
            if (type == null) return null;

            Expression cso = new ConvertSimpleOperandExpression(context, exp1, type);
            cso.setSourceLocation(exp1.getSourceLocation());
            castArgs.add(cso);
        }
        else {
            castArgs.add(exp1);
        }

        if (fit2.intersects(XQueryType.UNTYPEDATOMIC)) {
            XQueryType type = getCSOType(fit1);
            if (type == null) return null;

            Expression cso = new ConvertSimpleOperandExpression(context, exp2, type);
            cso.setSourceLocation(exp2.getSourceLocation());
            castArgs.add(cso);
        }
        else {
            castArgs.add(exp2);
        }

        // build value comparison
        return new FirstOrderExpression(context, valueComparison, castArgs);
    }

    static XQueryType getCSOType(XQueryType fit) {
        if (fit.isSubtypeOf(XQueryType.NUMERIC))
            return XQueryType.DOUBLE;
        else if (fit.isSubtypeOf(XQueryType.STRING) ||
                 fit.isSubtypeOf(XQueryType.UNTYPEDATOMIC))
            return XQueryType.STRING;
        else
            return null;
    }

}
