/*
 * Folds constant operands out of not, and and or calls, and splits conjunctive where conditions of
 * FLWGDORs into separate where clauses. rewritePre sends a FLWGDOR to splitWhereClauses and
 * handles a first-order call by its operator; any other expression fails. A constant result is a
 * new zero-argument true() or false() call built by constant, carrying the source location of the
 * call it replaces. Reductions to and and or edit the call's argument list in place.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Simplifies boolean operators and moves conjunctions into where clauses:
 * <ul>
 * <li>and(..., true(), ...) -> and(...); and(..., false(), ...) -> false()</li>
 * <li>or(..., false(), ...) -> or(...); or(..., true(), ...) -> true()</li>
 * <li>not(true()) -> false(); not(false()) -> true(); not(not(E)) -> boolean(E)</li>
 * <li>where and(C1, ..., Cn) -> where C1 ... where Cn</li>
 * </ul>
 */
public class RuleOptimizeBooleanOperators extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() == Expression.FLWGDOR) {
      return splitWhereClauses((GeneralFLWGDORExpression) expr);
    }
    if (expr.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(0);
    }
    FirstOrderExpression call = (FirstOrderExpression) expr;
    Operator op = call.getOperator();
    if (op == CompilerConstants.NOT) {
      Expression arg = call.getArguments().get(0);
      if (CompilerTools.isTrue(arg)) {
        return pass(1, constant(call, false));
      }
      if (CompilerTools.isFalse(arg)) {
        return pass(2, constant(call, true));
      }
      // not(not(E)) becomes boolean(E) rather than E, since E itself need not be a boolean.
      if (arg.getExpressionKind() == Expression.FIRSTORDER
          && ((FirstOrderExpression) arg).getOperator() == CompilerConstants.NOT) {
        Expression inner = ((FirstOrderExpression) arg).getArguments().get(0);
        return pass(3, CompilerTools.wrapBooleanEffValue(inner, data.getTypeChecker()));
      }
      return fail(1);
    }
    if (op != CompilerConstants.AND && op != CompilerConstants.OR) {
      return fail(2);
    }
    // Here false() absorbs an and and true() absorbs an or, while the other constant is neutral
    // and is dropped.
    boolean and = op == CompilerConstants.AND;
    List<Expression> args = call.getArguments();
    List<Expression> kept = new ArrayList<Expression>(args.size());
    for (Expression arg : args) {
      // An absorbing argument decides the whole call: and yields false() and or yields true(),
      // which is what !and gives.
      if (and ? CompilerTools.isFalse(arg) : CompilerTools.isTrue(arg)) {
        return pass(4, constant(call, !and));
      }
      if (!(and ? CompilerTools.isTrue(arg) : CompilerTools.isFalse(arg))) {
        kept.add(arg);
      }
    }
    // No neutral constant was dropped, so the call is left unchanged.
    if (kept.size() == args.size()) {
      return fail(3);
    }
    // Every argument was neutral; for example, or(false(), false()) becomes false() and
    // and(true()) becomes true().
    if (kept.isEmpty()) {
      return pass(5, constant(call, and));
    }
    // For example, and(A, true(), B) keeps [A, B]; the type is reset because the arguments
    // changed.
    call.setArguments(kept);
    call.resetType();
    return pass(6, call);
  }

  private Expression splitWhereClauses(GeneralFLWGDORExpression flwgdor) {
    List<Clause> clauses = flwgdor.getClauses();
    boolean changed = false;
    for (int i = 0; i < clauses.size(); i++) {
      Clause clause = clauses.get(i);
      if (clause.getKind() != Clause.WHERE_CLAUSE) {
        continue;
      }
      Expression cond = ((GeneralFLWGDORExpression.WhereClause) clause).getExpression();
      // Only an and with at least two arguments is split. Its conjuncts are inserted as they are,
      // so a nested and inside them stays whole.
      if (cond.getExpressionKind() != Expression.FIRSTORDER
          || ((FirstOrderExpression) cond).getOperator() != CompilerConstants.AND
          || ((FirstOrderExpression) cond).getArguments().size() < 2) {
        continue;
      }
      List<Expression> conjuncts = ((FirstOrderExpression) cond).getArguments();
      // The clause at i is replaced by one where clause per conjunct, in the same order.
      clauses.remove(i);
      for (int j = 0; j < conjuncts.size(); j++) {
        clauses.add(i + j, new GeneralFLWGDORExpression.WhereClause(conjuncts.get(j)));
      }
      // Skips past the inserted clauses so they are not examined again in this pass. For example,
      // "where and(A, B, C)" at index 2 becomes where clauses at 2, 3 and 4, i is set to 4, and
      // the loop continues at 5.
      i += conjuncts.size() - 1;
      changed = true;
    }
    if (!changed) {
      return fail(10);
    }
    flwgdor.resetType();
    return pass(10, flwgdor);
  }

  /**
   * Builds a zero-argument call to the TRUE or FALSE operator, using the context and source
   * location of the expression it replaces.
   */
  private static Expression constant(Expression at, boolean value) {
    Expression c = new FirstOrderExpression(at.getContext(),
        value ? CompilerConstants.TRUE : CompilerConstants.FALSE, new ArrayList<Expression>(0));
    c.setSourceLocation(at.getSourceLocation());
    return c;
  }
}
