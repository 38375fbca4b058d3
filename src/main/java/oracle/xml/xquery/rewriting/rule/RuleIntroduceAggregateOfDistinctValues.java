package oracle.xml.xquery.rewriting.rule;

import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.util.CollectionTools;

public final class RuleIntroduceAggregateOfDistinctValues extends AbstractTopDownRule {
    private final Map<Operator, Operator> m_replacementMap = new HashMap<Operator, Operator>();
    
    public RuleIntroduceAggregateOfDistinctValues() {
        m_replacementMap.put(CompilerConstants.COUNT, CompilerConstants.COUNT_DISTINCT);
        m_replacementMap.put(CompilerConstants.MIN, CompilerConstants.MIN_DISTINCT);
        m_replacementMap.put(CompilerConstants.MAX, CompilerConstants.MAX_DISTINCT);
        m_replacementMap.put(CompilerConstants.AVG, CompilerConstants.AVG_DISTINCT);
        m_replacementMap.put(CompilerConstants.SUM, CompilerConstants.SUM_DISTINCT);
    }
    
    @Override
    public Expression rewritePre(OptimizerData optData, Expression expr) {
        if (expr.getExpressionKind() != Expression.FIRSTORDER) {
            return fail(0);
        }
        
        FirstOrderExpression agg = (FirstOrderExpression) expr;
        Operator operator = agg.getOperator();
        Operator replacement = m_replacementMap.get(operator);
        if (replacement == null) {
            return fail(1);
        }
        
        Expression aggArg = (Expression) agg.getArguments().get(0);
        if (aggArg.getExpressionKind() != Expression.FIRSTORDER) {
            return fail(2);
        }
        
        FirstOrderExpression distinctValues = (FirstOrderExpression) aggArg;
        if (distinctValues.getOperator() != CompilerConstants.DISTINCT_VALUES) {
            return fail(3);
        }
        
        Expression distinctValuesArg = (Expression) distinctValues.getArguments().get(0);
        
        FirstOrderExpression replacementAgg =
            new FirstOrderExpression(agg.getContext(), replacement, CollectionTools.newList(distinctValuesArg));
        replacementAgg.setSourceLocation(agg.getSourceLocation());
        return pass(0, replacementAgg);
    }
}
