package oracle.xml.xquery.rewriting.rule;

import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.xdbc.Context;

/**
 * Reverts agg-distinct($x) to agg(distinct-values($x)).
 */
public final class RuleRevertAggregateOfDistinctValues
  extends AbstractTopDownRule
{

  /**
   * Mapping of the distinct aggregates to the plain aggregates.
   */
  private final Map<Operator, Operator> m_replacementMap = 
    new HashMap<Operator, Operator>();
  
  /**
   * Constructor - fills map.
   */
  public RuleRevertAggregateOfDistinctValues()
  {
    // Only these five operators are rewritten. For any other operator the map lookup returns null
    // and the rule fails.
    m_replacementMap.put(CompilerConstants.COUNT_DISTINCT, CompilerConstants.COUNT);
    m_replacementMap.put(CompilerConstants.MIN_DISTINCT, CompilerConstants.MIN);
    m_replacementMap.put(CompilerConstants.MAX_DISTINCT, CompilerConstants.MAX);
    m_replacementMap.put(CompilerConstants.AVG_DISTINCT, CompilerConstants.AVG);
    m_replacementMap.put(CompilerConstants.SUM_DISTINCT, CompilerConstants.SUM);
  }
  

  /**
   * Match expressions of the pattern
   * 
   * <pre>
   *   (count|avg|sum|min|max)-distinct ($x)
   * </pre>
   * 
   * and replaces them with the plain aggregate applied to
   * distinct-values like
   * 
   * <pre>
   *   (count|avg|sum|min|max) (distinct-values ($x))
   * </pre>
   */
  @Override
  public Expression rewritePre(OptimizerData data, Expression expr)
  {
    // match first order expressions
    if (expr.getExpressionKind() != Expression.FIRSTORDER)
      return fail(0);
    
    // Kind 2 is a first-order call; only those carry an operator to look up.
    FirstOrderExpression input = (FirstOrderExpression) expr;
    
    // match the operator by hash table
    Operator op = input.getOperator();
    
    // ignore operators which are not on the match list
    Operator rewrittenOperator = m_replacementMap.get(op);
    // A null result means the operator has no plain counterpart in the map.
    if (rewrittenOperator == null)
      return fail(1);
    
    // rewrite operator arguments
    Context context = input.getContext();
    XQuerySourceLocation loc = input.getSourceLocation();
    // Only argument 0 is carried into the new distinct-values call.
    Expression arg = (Expression) input.getArguments().get(0);
    
    FirstOrderExpression distinctValuesCall = 
      new FirstOrderExpression(
        context, CompilerConstants.DISTINCT_VALUES,
        CollectionTools.newList(arg));
    // Both new calls take the source location of the original aggregate, so diagnostics still
    // point at the user's expression.
    distinctValuesCall.setSourceLocation(loc);
    
    // create rewritten operator and return
    FirstOrderExpression output = 
      new FirstOrderExpression(
        context, rewrittenOperator,
        CollectionTools.newList((Expression)distinctValuesCall));
    output.setSourceLocation(loc);
    
    // Example: count-distinct($x) becomes count(distinct-values($x)).
    return pass(0,output);
  }
}
