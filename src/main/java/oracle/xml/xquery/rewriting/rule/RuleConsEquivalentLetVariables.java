/*
 * A top-down rule over one FLWGDOR clause list. For each let whose expression builds no nodes, it
 * scans the later lets up to the first group by. At the first one with an equal expression, it
 * removes that let and redirects references to its variable onto the earlier one, in the clauses
 * that follow and in the return. Only one pair is merged per call; the iterator repeats the pass
 * until none is left.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.tools.ExpressionComparator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * let $a := E ... let $b := E -> let $a := E ... ($b replaced by $a): of two let clauses of one
 * clause list with equal expressions creating no nodes, the second goes, so a join carries one
 * column for both.
 */
public class RuleConsEquivalentLetVariables extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    List<Clause> clauses = flwgdor.getClauses();
    for (int i = 0; i < clauses.size(); i++) {
      if (clauses.get(i).getKind() != Clause.LET_CLAUSE) {
        continue;
      }
      ForLetVariable a = ((GeneralFLWGDORExpression.LetClause) clauses.get(i)).getLetVariable();
      // A node constructor gives new nodes with their own identity each time it is evaluated. Two
      // equal constructors are therefore not interchangeable.
      if (a.getSequence().createsNewNodes()) {
        continue;
      }
      for (int j = i + 1; j < clauses.size(); j++) {
        char kind = clauses.get(j).getKind();
        // Past a group by, the earlier variable stands for grouped values, so the search stops
        // there.
        if (kind == Clause.GROUPBY_CLAUSE) {
          break;
        }
        if (kind != Clause.LET_CLAUSE) {
          continue;
        }
        ForLetVariable b = ((GeneralFLWGDORExpression.LetClause) clauses.get(j)).getLetVariable();
        if (!ExpressionComparator.equal(a.getSequence(), b.getSequence())) {
          continue;
        }
        // After remove(j), index j holds the clause that followed b's let, so the substitution
        // starts there. Clauses before j cannot refer to b.
        clauses.remove(j);
        Substitution sub = new Substitution();
        sub.put(b, a);
        for (int k = j; k < clauses.size(); k++) {
          clauses.get(k).copyExpressions(sub);
        }
        flwgdor.setReturn(flwgdor.getReturn().copy(sub));
        flwgdor.resetType();
        // The rule returns after one merge because the removal has shifted the clause indexes it
        // was walking.
        return pass(0, flwgdor);
      }
    }
    return fail(1);
  }
}
