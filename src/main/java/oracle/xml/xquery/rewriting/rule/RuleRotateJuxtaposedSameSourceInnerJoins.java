package oracle.xml.xquery.rewriting.rule;

import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.tools.ExpressionComparator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Of two juxtaposed independent inner join branches, the second goes first when it reads the same
 * source as the for clause the joins follow while the first does not, so that the branches over
 * one source are next to each other (and can go to the source in one statement). Only in
 * FLWGDORs whose result order does not matter (annotated ignoresOrder), since the tuple order
 * changes.
 */
public class RuleRotateJuxtaposedSameSourceInnerJoins extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    // The annotation must be Boolean.TRUE; when it is missing or holds another value, the rule
    // does not apply.
    if (expr.getExpressionKind() != Expression.FLWGDOR || !Boolean.TRUE.equals(expr.getAnnotation("ignoresOrder"))) {
      return fail(0);
    }
    List<Clause> clauses = ((GeneralFLWGDORExpression) expr).getClauses();
    // i starts at 1 because clause i-1 must be the for clause, and i+1 must exist for the pair.
    for (int i = 1; i + 1 < clauses.size(); i++) {
      Expression source = sourceOf(clauses.get(i - 1));
      if (source == null || !areSwappable(clauses.get(i), clauses.get(i + 1))) {
        continue;
      }
      Expression s1 = firstSource(((JoinClause) clauses.get(i)).getClauses());
      Expression s2 = firstSource(((JoinClause) clauses.get(i + 1)).getClauses());
      // The first branch must not read the same source; otherwise two same-source branches would
      // be swapped back and forth on every run.
      if (s2 != null && ExpressionComparator.equal(source, s2)
          && (s1 == null || !ExpressionComparator.equal(source, s1))) {
        Clause first = clauses.get(i);
        clauses.set(i, clauses.get(i + 1));
        clauses.set(i + 1, first);
        // The clause order changed, so the cached type is dropped.
        expr.resetType();
        // At most one pair is swapped per call.
        return pass(0, expr);
      }
    }
    return fail(1);
  }

  /** Two inner join clauses neither of which reads what the other binds. */
  static boolean areSwappable(Clause a, Clause b) {
    if (a.getKind() != Clause.JOIN_CLAUSE || b.getKind() != Clause.JOIN_CLAUSE
        || ((JoinClause) a).getJoinKind() != JoinClause.INNER_JOIN
        || ((JoinClause) b).getJoinKind() != JoinClause.INNER_JOIN) {
      return false;
    }
    // Each schema is the set of variables one branch binds; if either branch reads the other's,
    // the swap would put a use before its binding.
    return !reads(b, CompilerTools.getClauseListSchema(((JoinClause) a).getClauses()))
        && !reads(a, CompilerTools.getClauseListSchema(((JoinClause) b).getClauses()));
  }

  private static boolean reads(Clause c, Set<Variable> vars) {
    for (Variable v : c.getFreeVariables()) {
      if (vars.contains(v)) {
        return true;
      }
    }
    return false;
  }

  private static Expression sourceOf(Clause c) {
    // Only a for clause has a source; any other clause gives null.
    return c.getKind() == Clause.FOR_CLAUSE
      ? ((GeneralFLWGDORExpression.ForClause) c).getForVariable().getSequence() : null;
  }

  private static Expression firstSource(List<Clause> clauses) {
    // An empty branch has no first clause and so no source.
    return clauses.isEmpty() ? null : sourceOf(clauses.get(0));
  }
}
