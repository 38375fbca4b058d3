package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.QuantifiedExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

/**
 * Folds quantified expressions whose condition is a constant:
 * <ul>
 * <li>some $x in E satisfies true() -> exists(E); some ... satisfies false() -> false()</li>
 * <li>every $x in E satisfies false() -> empty(E); every ... satisfies true() -> true()</li>
 * </ul>
 * With several variables (none of whose sequences depends on another variable) the tests of the
 * sequences are combined: and(exists(E1), exists(E2)), or(empty(E1), empty(E2)).
 */
public class RuleFoldExistentialClausesOnConstants extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.QUANTIFIER) {
      return fail(0);
    }
    QuantifiedExpression q = (QuantifiedExpression) expr;
    Expression pred = CompilerTools.bypassBooleanEffValue(q.getPredicate());
    boolean isTrue = CompilerTools.isTrue(pred);
    if (!isTrue && !CompilerTools.isFalse(pred)) {
      return fail(1);
    }
    Context ctx = q.getContext();
    // True means every. Per the comment below, every with true() and some with false() fold to
    // that constant.
    boolean every = q.getQuantifierType();
    if (every == isTrue) {
      // some: false; every: true -- whatever the sequences are
      return pass(0, new FirstOrderExpression(ctx, isTrue ? CompilerConstants.TRUE : CompilerConstants.FALSE,
                                              new ArrayList<Expression>(0)));
    }
    List<ForLetVariable> vars = q.getQuantifiedVariables();
    List<Expression> tests = new ArrayList<Expression>(vars.size());
    for (ForLetVariable var : vars) {
      // Each sequence is tested on its own, so no sequence may read any quantified variable.
      for (ForLetVariable other : vars) {
        if (var.getSequence().usesVariable(other)) {
          return fail(2);
        }
      }
      // every ... satisfies false() holds only when a sequence is empty. some ... satisfies true()
      // holds only when all sequences have items.
      tests.add(new FirstOrderExpression(ctx, every ? CompilerConstants.EMPTY : CompilerConstants.EXISTS,
                                         var.getSequence()));
    }
    Expression result = tests.size() == 1 ? tests.get(0)
      : new FirstOrderExpression(ctx, every ? CompilerConstants.OR : CompilerConstants.AND, tests);
    result.setSourceLocation(q.getSourceLocation());
    return pass(1, result);
  }
}
