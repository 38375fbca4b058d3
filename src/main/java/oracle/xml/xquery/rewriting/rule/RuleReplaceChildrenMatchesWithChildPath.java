/*
 * Collapses a nested chain of match expressions, each of which filters a children call, into one
 * MatchChildPathExpression over the chain's innermost input. rewritePre walks inward through
 * deflate wrappers using CompilerTools.seeThroughDeflate and uses isMatchChild to recognise each
 * step. It gathers the node tests so that the first test applies nearest the input. An expression
 * that is already a child path, or that is not such a match, fails.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.MatchChildPathExpression;
import oracle.xml.xquery.compiler.MatchExpression;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
  Merges a chain of `child` `match()` operators into a single `MatchChildPathExpression`.
*/
public class RuleReplaceChildrenMatchesWithChildPath extends AbstractTopDownRule {

@Override
public Expression rewritePre (OptimizerData data, Expression inExpr)
{
  if (inExpr.getExpressionKind() == Expression.MATCHCHILDPATH) {
    return fail(0);
  }
  Expression innermost = inExpr;
  // node tests are collected from the outermost step inwards, each inserted at the front
  List<NodeTest> nodesInOrder = new ArrayList<NodeTest>();
  // Example: match(children(match(children(x), a)), b) first records b as [b], then inserts a at
  // the front as [a, b], and stops at x, the path's input.
  for (;;) {
    innermost = CompilerTools.seeThroughDeflate(innermost);
    if (!isMatchChild(innermost)) {
      break;
    }
    MatchExpression step = (MatchExpression)innermost;
    FirstOrderExpression functionCall = (FirstOrderExpression)step.getItem();
    NodeTest testHere = step.getNodeTest();
    nodesInOrder.add(0, testHere);
    innermost = functionCall.getArguments().get(0);
  }
  // An empty list means inExpr itself was not a child match, so nothing is rewritten.
  if (nodesInOrder.size() == 0) {
    return fail(1);
  }
  MatchChildPathExpression matchChildPath = new MatchChildPathExpression(
    inExpr.getContext(),
    innermost,
    nodesInOrder.toArray(new NodeTest[0]));
  matchChildPath.setSourceLocation(inExpr.getSourceLocation());
  return matchChildPath;
}

private boolean isMatchChild(Expression e) {
  if (e.getExpressionKind() != Expression.MATCH) {
    return false;
  }
  Expression item = ((MatchExpression)e).getItem();
  if (item.getExpressionKind() != Expression.FIRSTORDER) {
    return false;
  }
  FirstOrderExpression fo = (FirstOrderExpression)item;
  // Only the operator of the match's direct item is checked here; deflate wrappers are skipped by
  // the caller, not by this test.
  return fo.getOperator() == CompilerConstants.CHILDREN;
}

}
