/*
 * Rewrites where-exists conditions of a FLWGDOR into semijoin branches. process walks the clause
 * list, descending into join branches, splits each where condition into its conjuncts and looks
 * for an existential check over a one-clause inner-join FLWGDOR. Each match moves that branch,
 * turned into a semijoin, in front of the where clause, editing the clause list in place.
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
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.CollectionTools;

/**
 * for $x in X where exists(for $y in Y where pY return R) ...
 * <p>The inner FLWGDOR, when its only clause is an inner join branch that binds every variable R
 * reads, becomes a semijoin branch placed before the where clause (the counterpart of
 * {@link RuleReplaceWhereNotExistsWithAntiSemijoin}); a possibly empty R adds where exists(R) to
 * the branch. The condition becomes true(), or the where clause goes if it was the only one.
 */
public class RuleReplaceWhereExistsWithSemijoin extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    // Changes are made in place, so a pass returns the same expression; fail(1) means no condition
    // matched.
    return process(data, ((GeneralFLWGDORExpression) expr).getClauses()) ? pass(0, expr) : fail(1);
  }

  /**
   * Returns whether any condition in clauses, or in any nested join branch, was rewritten.
   */
  private boolean process(OptimizerData data, List<Clause> clauses) {
    boolean changed = false;
    for (int i = 0; i < clauses.size(); i++) {
      Clause clause = clauses.get(i);
      if (clause.getKind() == Clause.JOIN_CLAUSE) {
        // Nested branches keep their own where clauses and are rewritten in their own lists.
        changed |= process(data, ((JoinClause) clause).getClauses());
        continue;
      }
      if (clause.getKind() != Clause.WHERE_CLAUSE) {
        continue;
      }
      Expression cond = ((GeneralFLWGDORExpression.WhereClause) clause).getExpression();
      List<Expression> conditions = CompilerTools.getConjunctiveConditionsFromExpression(cond);
      // A null result means the condition is not a conjunction, so it is handled as a one-item
      // list and its where clause can be removed outright.
      boolean single = conditions == null;
      if (single) {
        conditions = CollectionTools.newList(cond);
      }
      for (int c = 0; c < conditions.size(); c++) {
        Expression input = CompilerTools.getInputOfExistentialCheck(
            CompilerTools.bypassBooleanEffValue(conditions.get(c)));
        if (input == null || input.getExpressionKind() != Expression.FLWGDOR) {
          continue;
        }
        GeneralFLWGDORExpression inner = (GeneralFLWGDORExpression) input;
        List<Clause> innerClauses = inner.getClauses();
        if (innerClauses.size() != 1 || innerClauses.get(0).getKind() != Clause.JOIN_CLAUSE) {
          continue;
        }
        JoinClause branch = (JoinClause) innerClauses.get(0);
        // The branch must bind every free variable of R, or R would read something the semijoin
        // does not provide.
        if (branch.getJoinKind() != JoinClause.INNER_JOIN
            || !CompilerTools.getClauseListSchema(branch.getClauses())
                  .containsAll(inner.getReturn().getFreeVariables())) {
          continue;
        }
        Expression ret = inner.getReturn();
        // When the type checker's quantifier for R intersected with ? gives ?, R may be empty, so
        // the semijoin must also test exists(R).
        if (XQueryType.quantifierIntersect(data.getTypeChecker().returnType(ret).quantifier(),
                                           XQueryType.QUANT_QUES) == XQueryType.QUANT_QUES) {
          Expression exists = new FirstOrderExpression(inner.getContext(), CompilerConstants.EXISTS, ret);
          exists.setSourceLocation(ret.getSourceLocation());
          branch.getClauses().add(new GeneralFLWGDORExpression.WhereClause(exists));
        }
        branch.setJoinKind(JoinClause.SEMI_JOIN);
        // The branch goes in at i and i moves to the where clause. For [for, where] with i = 1:
        // [for, branch, where] and i = 2, then remove(2) leaves [for, branch] with i = 1, so the
        // loop continues after the branch.
        clauses.add(i++, branch);
        if (single) {
          clauses.remove(i--);
        } else {
          conditions.set(c, new FirstOrderExpression(inner.getContext(), CompilerConstants.TRUE,
                                                     new ArrayList<Expression>(0)));
        }
        changed = true;
      }
    }
    return changed;
  }
}
