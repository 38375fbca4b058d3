/*
 * Distributes a match expression over the expression it filters when that expression is a sequence
 * concatenation, a FLWR, a general FLWGDOR or a map. rewritePre tests the match's item for these
 * kinds in that order. For the first kind that fits, it wraps each concatenation operand, or the
 * return expression, or the mapping function, in a fresh match built by getMatch. It then resets
 * the inner expression's type and returns that expression in place of the match. Any other item
 * kind fails.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FLWRExpression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.MapExpression;
import oracle.xml.xquery.compiler.MatchExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
  This rule moves a match expression
  through sequence concatenation (`f(), g()`),
  into the return expression of FLWR and general FLWGDOR expressions,
  and into the function of map expressions.
*/
public class RulePushMatchThruMaps extends AbstractTopDownRule {

@Override
public Expression rewritePre (OptimizerData data, Expression inExpr)
{
  if(inExpr.getExpressionKind() != Expression.MATCH)
    return fail(0);

  MatchExpression match = (MatchExpression)inExpr;
  Expression inner = match.getItem();

  // For match over (f(), g()) each operand gets its own match, giving (match(f()), match(g()));
  // with no operands the concatenation stays empty.
  if(inner.getExpressionKind() == Expression.FIRSTORDER &&
    ((FirstOrderExpression)inner).getOperator() == CompilerConstants.CONCATENATE) {
    FirstOrderExpression concatFun = (FirstOrderExpression)inner;
    List<Expression> args = concatFun.getArguments();
    List<Expression> newArgs = new ArrayList<Expression>();
    for (Expression pathOperand : args) {
      MatchExpression sequenceMatch = getMatch(match, pathOperand);
      newArgs.add(sequenceMatch);
    }
    concatFun.setArguments(newArgs);
    // The type is reset because every argument was replaced by a match.
    concatFun.resetType();
    return pass(0, concatFun);
  }

  // Only the return expression is wrapped; bindings and conditions stay as they are, and the FLWR
  // itself replaces the match.
  if(inner.getExpressionKind() == Expression.FLWR) {
    FLWRExpression flwr = (FLWRExpression)inner;
    Expression innerItem = flwr.getReturn();
    innerItem = getMatch(match, innerItem);
    flwr.setReturn(innerItem);
    flwr.resetType();
    return pass(1, flwr);
  }
  
  if(inner.getExpressionKind() == Expression.FLWGDOR) {
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression)inner;
    Expression innerItem = flwgdor.getReturn();
    innerItem = getMatch(match, innerItem);
    flwgdor.setReturn(innerItem);
    flwgdor.resetType();
    return pass(1, flwgdor);
  }

  if(inner.getExpressionKind() == Expression.MAP) {
    MapExpression map = (MapExpression)inner;
    Expression mapFun = map.getFunction();
    mapFun = getMatch(match, mapFun);
    map.setFunction(mapFun);
    map.resetType();
    return pass(2, map);
  }
  
  return fail(1);
}

// creates a match on inner with the node test and source location of orig
private MatchExpression getMatch (MatchExpression orig, Expression inner)
{
  // A new node is built on each call, so no two operands share a match node, though all share
  // orig's node test and context.
  MatchExpression match = new MatchExpression(orig.getContext(), inner, orig.getNodeTest());
  match.setSourceLocation(orig.getSourceLocation());
  return match;
}

}
