/*
 * Pulls where conditions, or single conjuncts of them, out of an exists or empty test over a
 * FLWGDOR when they use none of the variables its clauses bind. The hoisted parts are joined to
 * the test with and (for exists) or, negated, with or (for empty). rewritePre first collects the
 * bound variables and then scans the where clauses, removing the parts that use none of them into
 * a list. It then builds the combined expression from that list, and independent does the
 * per-condition check.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

/**
 * Takes the where conditions that read none of the FLWGDOR's variables out of an existence test,
 * so that they are evaluated once instead of once per tuple:
 * <ul>
 * <li>exists(for ... where C and D return R) -> C and exists(for ... where D return R)</li>
 * <li>empty(for ... where C and D return R) -> not(C) or empty(for ... where D return R)</li>
 * </ul>
 */
public class RuleHoistIndependentConditionsFromExistentialCondition extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(0);
    }
    FirstOrderExpression test = (FirstOrderExpression) expr;
    Operator op = test.getOperator();
    // Only a one-argument exists or empty whose argument is a FLWGDOR qualifies.
    if ((op != CompilerConstants.EXISTS && op != CompilerConstants.EMPTY) || test.getArguments().size() != 1
        || test.getArguments().get(0).getExpressionKind() != Expression.FLWGDOR) {
      return fail(1);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) test.getArguments().get(0);
    List<Clause> clauses = flwgdor.getClauses();
    // Variables bound by every clause are collected, not only those before a given where clause,
    // so a condition is hoisted only if no clause anywhere binds a variable it uses.
    Set<Variable> bound = new HashSet<Variable>();
    for (Clause clause : clauses) {
      clause.getOutputVariables(bound);
    }
    List<Expression> hoisted = new ArrayList<Expression>();
    // Walking backwards keeps i valid after clauses.remove(i), and adding at index 0 keeps source
    // order: with where A then where B both independent, B is added first, then A goes in front,
    // giving [A, B].
    for (int i = clauses.size() - 1; i >= 0; i--) {
      if (clauses.get(i).getKind() != Clause.WHERE_CLAUSE) {
        continue;
      }
      GeneralFLWGDORExpression.WhereClause where = (GeneralFLWGDORExpression.WhereClause) clauses.get(i);
      List<Expression> conjuncts = CompilerTools.getConjunctiveConditionsFromExpression(where.getExpression());
      // Null means the condition is not a conjunction, so it is moved whole or left.
      if (conjuncts == null) {
        if (independent(where.getExpression(), bound)) {
          hoisted.add(0, where.getExpression());
          clauses.remove(i);
        }
        continue;
      }
      for (int j = conjuncts.size() - 1; j >= 0; j--) {
        if (independent(conjuncts.get(j), bound)) {
          hoisted.add(0, conjuncts.remove(j));
        }
      }
      // A where clause with no conjuncts left is dropped.
      if (conjuncts.isEmpty()) {
        clauses.remove(i);
      }
    }
    if (hoisted.isEmpty()) {
      return fail(2);
    }
    flwgdor.resetType();
    test.resetType();
    Context ctx = test.getContext();
    List<Expression> args = new ArrayList<Expression>(hoisted.size() + 1);
    for (Expression cond : hoisted) {
      // With empty, each condition is negated, since empty(for ... where C and D ...) is not(C) or
      // empty(for ... where D ...).
      Expression c = CompilerTools.wrapBooleanEffValue(cond, data.getTypeChecker());
      args.add(op == CompilerConstants.EXISTS ? c : new FirstOrderExpression(ctx, CompilerConstants.NOT, c));
    }
    // The test goes last: exists(for $x in X where $a eq 1 and $x gt 2 return $x) becomes the
    // boolean value of $a eq 1 and exists(for $x in X where $x gt 2 return $x).
    args.add(test);
    Expression result = new FirstOrderExpression(ctx,
        op == CompilerConstants.EXISTS ? CompilerConstants.AND : CompilerConstants.OR, args);
    result.setSourceLocation(test.getSourceLocation());
    return pass(0, result);
  }

  /**
   * An empty bound set gives true.
   */
  private static boolean independent(Expression cond, Set<Variable> bound) {
    for (Variable v : bound) {
      if (cond.usesVariable(v)) {
        return false;
      }
    }
    return true;
  }
}
