/*
 * Inlines let bindings that are trivial by RuleConservativelyInlineLetClauses.isTrivial and not
 * global. A let expression is replaced by a copy of its body with the variable substituted. In a
 * FLWGDOR, the first such let clause before any group by is inlined per call. Debug mode disables
 * the rule.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.LetExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Replaces the variable of a let expression or let clause bound to a constant or to another
 * variable by that constant or variable: let $v := E return R -> R[$v := E].
 */
public class RuleInlineTrivialLetExpressions extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    // In debug mode nothing is inlined; every expression fails with code 99.
    if (data.isDebug()) {
      return fail(99);
    }
    if (expr.getExpressionKind() == Expression.LET) {
      LetExpression let = (LetExpression) expr;
      ForLetVariable var = let.getVariable();
      if (!RuleConservativelyInlineLetClauses.isTrivial(var.getSequence()) || var.isGlobal()) {
        return fail(1);
      }
      // copy(sub) builds a new body with each reference to var replaced by its sequence, and the
      // let itself is dropped.
      Substitution sub = new Substitution();
      sub.put(var, var.getSequence());
      return pass(0, let.getExpression().copy(sub));
    }
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    List<Clause> clauses = flwgdor.getClauses();
    for (int i = 0; i < clauses.size(); i++) {
      // Let clauses after a group by are never considered.
      if (clauses.get(i).getKind() == Clause.GROUPBY_CLAUSE) {
        break;
      }
      if (clauses.get(i).getKind() == Clause.LET_CLAUSE) {
        ForLetVariable var = ((GeneralFLWGDORExpression.LetClause) clauses.get(i)).getLetVariable();
        if (!var.isGlobal() && RuleConservativelyInlineLetClauses.isTrivial(var.getSequence())) {
          // Only the first qualifying clause is inlined; the same FLWGDOR, changed in place, is
          // passed.
          RuleConservativelyInlineLetClauses.inlineLetClause(flwgdor, i);
          return pass(1, flwgdor);
        }
      }
    }
    return fail(2);
  }
}
