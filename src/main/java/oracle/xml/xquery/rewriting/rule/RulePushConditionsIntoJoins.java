/*
 * Pushes where clauses of a FLWGDOR into the nearest preceding inner join. push walks the clause
 * list and recurses into the clause list of every join. For each where clause whose condition
 * passes isFunction, it scans backwards over let and where clauses, collecting the variables they
 * bind, and stops at the first clause of any other kind. Only when that clause is an inner join is
 * the condition moved: into the join's branch, or into its join condition. The FLWGDOR's type is
 * reset whenever something moved.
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
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Moves a where clause that follows an inner join branch (with only let and where clauses in
 * between that bind nothing it reads) into that join: into the branch when it reads only the
 * branch's variables, into the join condition when it also reads variables of the outer input.
 */
public class RulePushConditionsIntoJoins extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    if (!push(((GeneralFLWGDORExpression) expr).getClauses())) {
      return fail(1);
    }
    expr.resetType();
    return pass(0, expr);
  }

  private static boolean push(List<Clause> clauses) {
    boolean changed = false;
    for (int i = 0; i < clauses.size(); i++) {
      Clause clause = clauses.get(i);
      if (clause.getKind() == Clause.JOIN_CLAUSE) {
        changed |= push(((JoinClause) clause).getClauses());
        continue;
      }
      if (clause.getKind() != Clause.WHERE_CLAUSE) {
        continue;
      }
      Expression cond = ((GeneralFLWGDORExpression.WhereClause) clause).getExpression();
      // Only conditions for which isFunction holds are moved; the others stay where they are.
      if (!cond.isFunction()) {
        continue;
      }
      Set<Variable> read = cond.getFreeVariables();
      // Collects the variables bound between the join and the where clause. A condition reading
      // any of them cannot be placed before their binding.
      Set<Variable> between = new HashSet<Variable>();
      for (int k = i - 1; k >= 0; k--) {
        Clause preceder = clauses.get(k);
        if (preceder.getKind() == Clause.LET_CLAUSE || preceder.getKind() == Clause.WHERE_CLAUSE) {
          preceder.getOutputVariables(between);
          continue;
        }
        // A for, an order by, an outer join or any other clause ends the scan, and the condition
        // stays in place.
        if (preceder.getKind() != Clause.JOIN_CLAUSE
            || ((JoinClause) preceder).getJoinKind() != JoinClause.INNER_JOIN) {
          break;
        }
        JoinClause join = (JoinClause) preceder;
        Set<Variable> branch = CompilerTools.getClauseListSchema(join.getClauses());
        // At most the nearest inner join is tried: the scan breaks after it whether or not the
        // condition moves. A condition that reads none of the branch's variables is not pushed.
        if (intersects(read, between) || !intersects(read, branch)) {
          break;
        }
        // Decrementing i makes the loop visit next the clause that has moved into position i.
        clauses.remove(i);
        i--;
        // For example, with a branch binding $b, "$b > 1" becomes a where clause inside the
        // branch, while "$a = $b" with $a from the outer input goes into the join condition. The
        // branch list was already visited earlier in this loop, so the new clause is not pushed
        // further in this pass.
        if (branch.containsAll(read)) {
          join.getClauses().add(new GeneralFLWGDORExpression.WhereClause(cond));
        } else {
          join.setJoinExpression(conjoin(join.getJoinExpression(), cond));
        }
        changed = true;
        break;
      }
    }
    return changed;
  }

  private static boolean intersects(Set<Variable> a, Set<Variable> b) {
    for (Variable v : a) {
      if (b.contains(v)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Replaces an absent or true() join condition with the new condition. Otherwise it builds one
   * flat and: and(P, Q) plus R gives and(P, Q, R), and a single P plus R gives and(P, R).
   */
  private static Expression conjoin(Expression joinCond, Expression cond) {
    if (joinCond == null || CompilerTools.isTrue(joinCond)) {
      return cond;
    }
    List<Expression> args = new ArrayList<Expression>();
    List<Expression> conjuncts = CompilerTools.getConjunctiveConditionsFromExpression(joinCond);
    // When no conjunct list is returned, the whole join condition becomes a single argument.
    if (conjuncts != null) {
      args.addAll(conjuncts);
    } else {
      args.add(joinCond);
    }
    args.add(cond);
    Expression and = new FirstOrderExpression(cond.getContext(), CompilerConstants.AND, args);
    and.setSourceLocation(cond.getSourceLocation());
    return and;
  }
}
