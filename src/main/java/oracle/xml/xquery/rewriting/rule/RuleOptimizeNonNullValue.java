package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Annotations;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Does without the non-null marker column (let $n := get-non-null-value()) that turning a join
 * into an outer join adds to its branch, with the check exists($n) after it
 * ({@link Annotations#OUTERJOIN_NON_NULL_CHECK}):
 * <ul>
 * <li>when the join is an inner join (again), the check always holds: marker and check go;</li>
 * <li>when the branch has a for clause, its variable is empty exactly when the branch did not
 * match, so the check reads it instead and the marker goes.</li>
 * </ul>
 */
public class RuleOptimizeNonNullValue extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    // Join branches are handled by the recursion in optimize.
    return optimize(((GeneralFLWGDORExpression) expr).getClauses()) ? pass(0, expr) : fail(1);
  }

  private static boolean optimize(List<Clause> clauses) {
    boolean changed = false;
    for (int i = 0; i < clauses.size(); i++) {
      Clause clause = clauses.get(i);
      if (clause.getKind() == Clause.JOIN_CLAUSE) {
        // Join branches hold their own markers and checks, so they are processed first.
        changed |= optimize(((JoinClause) clause).getClauses());
        continue;
      }
      if (clause.getKind() != Clause.WHERE_CLAUSE) {
        continue;
      }
      Expression check = ((GeneralFLWGDORExpression.WhereClause) clause).getExpression();
      // Only annotated checks whose first argument is a variable reference are taken. That
      // variable is the marker.
      if (check.getAnnotation(Annotations.OUTERJOIN_NON_NULL_CHECK) == null
          || check.getExpressionKind() != Expression.FIRSTORDER
          || ((FirstOrderExpression) check).getArguments().get(0).getExpressionKind() != Expression.VARIABLE_REF) {
        continue;
      }
      Variable marker = ((VariableRef) ((FirstOrderExpression) check).getArguments().get(0)).getVariable();
      // The marker is searched for in the join clauses of this same clause list.
      for (Clause c : clauses) {
        if (c.getKind() != Clause.JOIN_CLAUSE) {
          continue;
        }
        JoinClause join = (JoinClause) c;
        int m = markerIndex(join.getClauses(), marker);
        if (m < 0) {
          continue;
        }
        if (join.getJoinKind() == JoinClause.INNER_JOIN) {
          // An inner join keeps only matching tuples, so the check always holds: the marker let
          // and the check where both go.
          join.getClauses().remove(m);
          // The where at i is removed. i-- lets the clause that moves into i be visited next.
          clauses.remove(i--);
          changed = true;
        } else if (join.getJoinKind() == JoinClause.LEFT_OUTER_JOIN) {
          ForLetVariable f = firstForVariable(join.getClauses());
          // Without a for clause in the branch, nothing stands in for the marker, so both stay.
          if (f != null) {
            join.getClauses().remove(m);
            ((FirstOrderExpression) check).setArgument(0, f.createRef(check.getContext()));
            changed = true;
          }
        }
        // Only the first join binding the marker is handled. Stopping here also ends the iteration
        // over clauses right after a removal from that list.
        break;
      }
    }
    return changed;
  }

  private static int markerIndex(List<Clause> clauses, Variable marker) {
    for (int i = 0; i < clauses.size(); i++) {
      Clause c = clauses.get(i);
      if (c.getKind() == Clause.LET_CLAUSE) {
        ForLetVariable v = ((GeneralFLWGDORExpression.LetClause) c).getLetVariable();
        // Compared by identity, and the let must bind get-non-null-value(). Another let of the
        // same variable does not count.
        if (v == marker && v.getSequence().getExpressionKind() == Expression.FIRSTORDER
            && ((FirstOrderExpression) v.getSequence()).getOperator() == CompilerConstants.GET_NON_NULL_VALUE) {
          return i;
        }
      }
    }
    return -1;
  }

  private static ForLetVariable firstForVariable(List<Clause> clauses) {
    for (Clause c : clauses) {
      if (c.getKind() == Clause.FOR_CLAUSE) {
        return ((GeneralFLWGDORExpression.ForClause) c).getForVariable();
      }
    }
    return null;
  }
}
