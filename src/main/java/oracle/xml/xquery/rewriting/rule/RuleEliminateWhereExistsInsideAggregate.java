/*
 * rewritePre accepts only an aggregate call whose first argument is a FLWGDOR. It compares each
 * condition of that FLWGDOR's last where clause against the return expression, using the operand
 * of data() if the return is a data() call, through existsOf. Matching exists tests are removed
 * from the clause list or from the conjunct list in place. The types of both the FLWGDOR and the
 * aggregate are then reset, and the same aggregate expression is returned.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.tools.ExpressionComparator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * agg(for ... where exists(E) return E) -> agg(for ... return E), also with return data(E): a
 * tuple for which E is empty adds nothing to the aggregated sequence anyway.
 */
public class RuleEliminateWhereExistsInsideAggregate extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (!CompilerTools.isAggregate(expr)) {
      return fail(0);
    }
    List<Expression> args = ((FirstOrderExpression) expr).getArguments();
    if (args.isEmpty() || args.get(0).getExpressionKind() != Expression.FLWGDOR) {
      return fail(1);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) args.get(0);
    Expression ret = flwgdor.getReturn();
    // With return data(E), the comparison is made against E, so where exists(E) also matches that
    // return.
    if (RulePushDataThruConcatenate.dataOperator(ret) != null) {
      ret = ((FirstOrderExpression) ret).getArguments().get(0);
    }
    List<Clause> clauses = flwgdor.getClauses();
    // only the last clause: a where clause before a for clause also filters the tuples after it
    int last = clauses.size() - 1;
    if (last < 0 || clauses.get(last).getKind() != Clause.WHERE_CLAUSE) {
      return fail(2);
    }
    GeneralFLWGDORExpression.WhereClause where = (GeneralFLWGDORExpression.WhereClause) clauses.get(last);
    List<Expression> conjuncts = CompilerTools.getConjunctiveConditionsFromExpression(where.getExpression());
    // Null means the condition is not a conjunction, so the whole condition must be the exists
    // test and the whole clause is removed.
    if (conjuncts == null) {
      if (!existsOf(where.getExpression(), ret)) {
        return fail(3);
      }
      clauses.remove(last);
    } else {
      boolean removed = false;
      // Walking backwards keeps the indexes still to visit valid after a removal: [exists(E), c,
      // exists(E)] loses index 2, keeps 1, loses 0, leaving [c].
      for (int i = conjuncts.size() - 1; i >= 0; i--) {
        if (existsOf(conjuncts.get(i), ret)) {
          conjuncts.remove(i);
          removed = true;
        }
      }
      if (!removed) {
        return fail(4);
      }
      // When every conjunct was an exists test, nothing is left to filter and the where clause
      // goes.
      if (conjuncts.isEmpty()) {
        clauses.remove(last);
      }
    }
    // The clause list changed under both expressions, so their cached types are reset before the
    // same aggregate is returned.
    flwgdor.resetType();
    expr.resetType();
    return pass(0, expr);
  }

  private static boolean existsOf(Expression cond, Expression ret) {
    // Wrappers removed by bypassBooleanEffValue do not prevent a match; only the first argument of
    // exists is compared, structurally, with ret.
    cond = CompilerTools.bypassBooleanEffValue(cond);
    return cond.getExpressionKind() == Expression.FIRSTORDER
        && ((FirstOrderExpression) cond).getOperator() == CompilerConstants.EXISTS
        && ExpressionComparator.equal(((FirstOrderExpression) cond).getArguments().get(0), ret);
  }
}
