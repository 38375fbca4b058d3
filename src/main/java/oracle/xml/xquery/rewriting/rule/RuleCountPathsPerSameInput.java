package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.LetExpression;
import oracle.xml.xquery.compiler.MatchExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Counts, for each let variable, the paths ($v/a/b, $v//c: child, attribute and descendant steps
 * with node tests) its body navigates from it, and records the count in the multipath counter of
 * the optimizer data when the variable is used through such paths only. Variables with several
 * paths are then evaluated in one pass by {@link RuleReplaceMatchExpressionsWithMultiVariables}.
 */
public class RuleCountPathsPerSameInput extends AbstractTopDownRule {

  static final Set<Operator> PATH_AXES = new HashSet<Operator>(Arrays.asList(new Operator[] {
    CompilerConstants.CHILDREN, CompilerConstants.ATTRIBUTES, CompilerConstants.DESCENDANT,
    CompilerConstants.DESCENDANT_OR_SELF }));

  public boolean isRunOnce() {
    return true;
  }

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.LET) {
      return fail(0);
    }
    LetExpression let = (LetExpression) expr;
    Variable v = let.getVariable();
    // A variable that was already counted keeps its first count.
    if (data.getMultipathCounter().containsKey(v)) {
      return fail(1);
    }
    List<MatchExpression> paths = new ArrayList<MatchExpression>();
    collectPaths(let.getExpression(), v, paths);
    // Every occurrence of v must be the root of a collected path. Any other use, such as
    // count($v), makes the numbers differ, and v is skipped.
    if (paths.isEmpty() || paths.size() != let.getExpression().computeOccurences(v)) {
      return fail(2);
    }
    data.getMultipathCounter().put(v, Integer.valueOf(paths.size()));
    return pass(0, let);
  }

  /** The outermost paths in expr rooted at a reference to v. */
  static void collectPaths(Expression expr, Variable v, List<MatchExpression> paths) {
    // Only outermost paths are collected, so the inner steps of $v/a/b are not counted again and
    // it counts once.
    if (expr.getExpressionKind() == Expression.MATCH && rootOf((MatchExpression) expr) == v) {
      paths.add((MatchExpression) expr);
      return;
    }
    for (Expression child : expr.getChildren()) {
      collectPaths(child, v, paths);
    }
  }

  /** The variable a path (match(axis(... $v ...), test) steps) starts from, else null. */
  static Variable rootOf(MatchExpression path) {
    Expression e = path;
    // The walk goes from the last step back to the start. For example, $v/a/b is
    // match(children(match(children($v), a)), b).
    while (e.getExpressionKind() == Expression.MATCH) {
      Expression item = ((MatchExpression) e).getItem();
      // Any other step, such as a different axis or an axis call with more arguments, means the
      // path has no root.
      if (item.getExpressionKind() != Expression.FIRSTORDER || !PATH_AXES.contains(((FirstOrderExpression) item).getOperator())
          || ((FirstOrderExpression) item).getArguments().size() != 1) {
        return null;
      }
      e = ((FirstOrderExpression) item).getArguments().get(0);
    }
    return e.getExpressionKind() == Expression.VARIABLE_REF ? ((VariableRef) e).getVariable() : null;
  }
}
