package oracle.xml.xquery.rewriting.rule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * for $x in (for ... where C ... return R) -> where C for $x in (for ... return R)
 * <p>A deterministic where clause of the FLWGDOR a for clause iterates over, that reads none of
 * that FLWGDOR's variables, is moved out in front of the for clause: when it is false the inner
 * FLWGDOR gives nothing anyway. The outer rules can then push it further (to SQL).
 */
public class RuleMovePushableWhereClausesAsFarOutAsPossible extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    List<Clause> clauses = flwgdor.getClauses();
    boolean changed = false;
    for (int i = 0; i < clauses.size(); i++) {
      if (clauses.get(i).getKind() != Clause.FOR_CLAUSE) {
        continue;
      }
      Expression seq = ((GeneralFLWGDORExpression.ForClause) clauses.get(i)).getForVariable().getSequence();
      if (seq.getExpressionKind() != Expression.FLWGDOR) {
        continue;
      }
      List<Clause> inner = ((GeneralFLWGDORExpression) seq).getClauses();
      // bound holds the variables of the inner for and let clauses seen so far. A where before
      // them may read none of them.
      Set<Variable> bound = new HashSet<Variable>();
      for (int j = 0; j < inner.size(); j++) {
        Clause c = inner.get(j);
        char kind = c.getKind();
        if (kind != Clause.FOR_CLAUSE && kind != Clause.LET_CLAUSE && kind != Clause.WHERE_CLAUSE) {
          break; // grouping, ordering and limits see the tuples a where clause before them leaves
        }
        if (kind == Clause.WHERE_CLAUSE) {
          Expression cond = ((GeneralFLWGDORExpression.WhereClause) c).getExpression();
          // Only a condition for which isFunction holds, and which reads no inner variable bound
          // before it, is moved.
          if (cond.isFunction() && !readsAny(cond, bound)) {
            // j-- revisits the clause that slid into slot j. i++ keeps i on the for clause, which
            // moved one right. Several wheres keep their order before the for.
            inner.remove(j--);
            clauses.add(i++, c);
            changed = true;
          }
        } else {
          c.getOutputVariables(bound);
        }
      }
      // changed covers every for clause handled so far, not only this one.
      if (changed) {
        seq.resetType();
      }
    }
    if (!changed) {
      return fail(1);
    }
    // Outer clauses changed, so the outer type is reset.
    flwgdor.resetType();
    return pass(0, flwgdor);
  }

  private static boolean readsAny(Expression cond, Set<Variable> vars) {
    for (Variable v : vars) {
      if (cond.usesVariable(v)) {
        return true;
      }
    }
    return false;
  }
}
