/*
 * Turns a let whose variable the multipath counter reports as navigated by two or more paths into
 * a MultiPathExpression over the let's sequence. Each path is split into its node tests and axis
 * operators and registered under a fresh let variable. In the body, the path is replaced by a
 * reference to that variable. Finally the variable's entry moves from the counter to the multipath
 * lookup map.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.LetExpression;
import oracle.xml.xquery.compiler.MatchExpression;
import oracle.xml.xquery.compiler.MultiPathExpression;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * let $v := E return F($v/p1, ..., $v/pn) -> multipath(E; $m1 := p1, ..., $mn := pn) return F($m1, ..., $mn)
 * <p>For a let variable that {@link RuleCountPathsPerSameInput} found navigated by two or more
 * paths (and in no other way), all the paths are evaluated in one pass over E.
 */
public class RuleReplaceMatchExpressionsWithMultiVariables extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.LET) {
      return fail(0);
    }
    LetExpression let = (LetExpression) expr;
    ForLetVariable v = let.getVariable();
    // A missing count, or a count below two, means there is nothing to share.
    Integer count = data.getMultipathCounter().get(v);
    if (count == null || count.intValue() < 2) {
      return fail(1);
    }
    Expression body = let.getExpression();
    List<MatchExpression> paths = new ArrayList<MatchExpression>();
    RuleCountPathsPerSameInput.collectPaths(body, v, paths);
    // The found paths must equal both the counter and every occurrence of the variable in the
    // body. A count of 3 with only 2 paths found fails, and so does a third use of $v outside a
    // path.
    if (paths.size() != count.intValue() || paths.size() != body.computeOccurences(v)) {
      return fail(2);
    }
    MultiPathExpression multi = new MultiPathExpression(let.getContext(), v.getSequence());
    multi.setSourceLocation(let.getSourceLocation());
    for (MatchExpression path : paths) {
      List<NodeTest> steps = new ArrayList<NodeTest>();
      List<Operator> ops = new ArrayList<Operator>();
      Expression e = path;
      // The path is unwound from its last step back to its input, inserting at the front each
      // time. For $v/a/b this gives steps [a, b] with their axis operators in the same order.
      while (e.getExpressionKind() == Expression.MATCH) {
        FirstOrderExpression axis = (FirstOrderExpression) ((MatchExpression) e).getItem();
        steps.add(0, ((MatchExpression) e).getNodeTest());
        ops.add(0, axis.getOperator());
        e = axis.getArguments().get(0);
      }
      // The new variable is bound to a copy of the whole path. The body is reassigned from
      // replaceDescendant's result after each replacement.
      ForLetVariable m = new ForLetVariable(path.getContext(), path.copy(), Variable.LET);
      m.setSourceLocation(path.getSourceLocation());
      multi.registerVariable(m, steps, ops);
      body = body.replaceDescendant(path, m.createRef(path.getContext()));
    }
    multi.setFunction(body);
    // With the counter entry removed, this rule fails at the count check for this variable from
    // now on.
    data.getMultipathCounter().remove(v);
    data.getMultiPathExprLookup().put(v, multi);
    return pass(0, multi);
  }
}
